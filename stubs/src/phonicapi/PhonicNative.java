/*
 * Stand-in for the recording box vendor's API (phonicapi): no box and no native library are had
 * here. A box counts as attached unless the system property phonic.attached is false; both that
 * and phonic.offHook (see Phonic) are read at each call.
 */
package phonicapi;

public class PhonicNative {

	/** Opens the attached box: 0 and a handle when a box is attached, -1 when none is. */
	public static int ubox_open(PhonicHandler handler, int mode) {
		if (!Boolean.parseBoolean(System.getProperty("phonic.attached", "true"))) {
			return -1;
		}
		Phonic.uboxHnd = 1;
		return 0;
	}

	public static void ubox_close() {
		Phonic.uboxHnd = 0;
	}

	/** The stand-in box keeps no log file. */
	public static void ubox_open_logfile(long level) {
	}

	public static void ubox_close_logfile() {
	}

	/** Dials the digits on the box: the stand-in prints them on the console. */
	public static void ubox_send_dtmf(int uboxHnd, String digits) {
		System.out.println("ubox " + uboxHnd + " dtmf " + digits);
	}
}
