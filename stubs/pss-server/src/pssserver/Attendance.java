/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * attendance and leave, children's and the teacher's own, and the attendance announcer screens.
 */
package pssserver;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Attendance {

	private Attendance() {
	}

	static void add(PssServer s) {
	}
}
