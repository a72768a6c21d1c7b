/*
 * Stand-in for ExoPlayer's loader callback flag holder (the library is not served here). Only the members the code names.
 */
package playback.source;

public class SubscriptionCallback {
    public boolean done;
}
