/*
 * Stand-in for ExoPlayer's VideoSize (the library is not served here). Only the members the code names.
 */
package video;

public class VideoSize {
    public int width;
    public int height;
    public int rotation;
    public float pixelRatio = 1f;
}
