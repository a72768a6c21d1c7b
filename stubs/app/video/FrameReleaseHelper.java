/*
 * Stand-in for ExoPlayer's VideoFrameReleaseHelper (the library is not served here). Only the members the code names.
 */
package app.video;

public class FrameReleaseHelper {
    public long frameIntervalNs;
    public long adjustedIntervalNs;

    public static class DisplayHelper {
        public interface Listener {
            void onDisplayChanged(android.view.Display display);
        }
    }
}
