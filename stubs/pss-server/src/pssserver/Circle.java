/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * class circle, homework, class management and short videos screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Circle {

	private Circle() {
	}

	static void add(PssServer s) {
	}
}
