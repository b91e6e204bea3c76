/*
 * Stand-in for the recording box vendor's API (phonicapi): no box and no native library are had
 * here. See PhonicNative for the system properties that play the box.
 */
package phonicapi;

public class Phonic {

	static int uboxHnd = 0;

	/** The handle of the open box, 0 while no box is open. */
	public static int getUboxHnd() {
		return uboxHnd;
	}

	/** 0 while the handset is on hook, 1 when it is off hook (system property phonic.offHook=true). */
	public static int getState() {
		return Boolean.getBoolean("phonic.offHook") ? 1 : 0;
	}
}
