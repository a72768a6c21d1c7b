/*
 * Stand-in for ExoPlayer's MediaItem (the library is not served here). Only the members the code names.
 */
package media;

public class SessionState implements Bundleable {
    public SessionState(String mediaId, SegmentState clipping, Object playbackProperties, Settings liveConfiguration, MediaMetadata metadata, Extras requestMetadata) {
    }

    public static String keyFor(int field) {
        return Integer.toString(field, 36);
    }

    public static class Settings {
        public static final Settings UNSET = new Settings();
        public static final Object CREATOR = new bundling.CreatorSwitch();
    }

    public static class Segment {
        public static final Object CREATOR = new app.cache.events.SegmentCreators();
    }

    public static class SegmentState extends Segment {
        public static final SegmentState UNSET = new SegmentState();
    }

    public static class Extras {
        public static final Extras EMPTY = new Extras();
    }
}
