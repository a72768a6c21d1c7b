/*
 * Stand-in for ExoPlayer's TrackGroup (the library is not served here). Only the members the code names.
 */
package tracks;

public class Item {
    public static final media.Bundleable.Creator CREATOR = new bundling.CreatorSwitch();
}
