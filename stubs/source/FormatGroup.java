/*
 * Stand-in for ExoPlayer's TrackGroup (the library is not served here). Only the members the code names.
 */
package source;

public class FormatGroup {
    public int length;
    public media.ResponseContext[] formats = new media.ResponseContext[0];
}
