/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (its Parameters, TrackInfo and the per-group track list factory) (the library is not served here). Only the members the code names.
 */
package app.playback.tracks;

public class TrackSelector {
    public static final app.collect.Order<Integer> ordering = new app.collect.Order<>();

    public static class Parameters {
    }

    public static class TrackInfo {
        public TrackInfo(int rendererIndex, app.playback.source.TrackGroupInfo group, int index, Parameters parameters, int support, String language) {
        }
    }

    public static class TrackList {
        public interface Factory {
            java.util.List createChildren(int rendererIndex, app.playback.source.TrackGroupInfo group, int[] support);
        }
    }
}
