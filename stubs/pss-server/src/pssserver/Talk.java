/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * home-school talk: topics and replies, parent chat, IM chat, phone books screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Talk {

	private Talk() {
	}

	static void add(PssServer s) {
	}
}
