/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * notices: inbox, sent box, read, send, forward, to-do resend, push screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Notices {

	private Notices() {
	}

	static void add(PssServer s) {
	}
}
