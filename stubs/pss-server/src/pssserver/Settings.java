/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * settings and account: profile, avatar, phone, password, about, feedback, update, points, log upload screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Settings {

	private Settings() {
	}

	static void add(PssServer s) {
	}
}
