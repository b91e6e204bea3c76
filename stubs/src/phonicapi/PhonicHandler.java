/*
 * Stand-in for the recording box vendor's API (phonicapi): the handler that the box's events go to.
 * The stand-in box sends no events.
 */
package phonicapi;

public class PhonicHandler {
}
