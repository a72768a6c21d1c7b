/*
 * Stand-in for ExoPlayer's Timeline (its Period) (the library is not served here). Only the members the code names.
 */
package media;

public class TrackOptions {
    public static class Period implements Bundleable {
        public static String keyFor(int field) {
            return Integer.toString(field, 36);
        }

        public Period set(Object id, Object uid, int windowIndex, long durationUs, long positionInWindowUs, ads.AdState adPlaybackState, boolean isPlaceholder) {
            return this;
        }
    }
}
