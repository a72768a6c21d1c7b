/*
 * Stand-in for ExoPlayer's TrackGroup (the library is not served here). Only the members the code names.
 */
package app.playback.source;

public class TrackGroupInfo {
    public int length;
}
