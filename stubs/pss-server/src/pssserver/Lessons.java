/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * menus, courses, lesson plans and daily evaluations screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Lessons {

	private Lessons() {
	}

	static void add(PssServer s) {
	}
}
