/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * picture books, stories and songs, parenting knowledge, videos screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Library {

	private Library() {
	}

	static void add(PssServer s) {
	}
}
