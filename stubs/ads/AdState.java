/*
 * Stand-in for ExoPlayer's AdPlaybackState (the library is not served here). Only the members the code names.
 */
package ads;

public class AdState {
    public static final AdState NONE = new AdState();
    public static final Object CREATOR = new bundling.CreatorSwitch();
}
