/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (video track choice) (the library is not served here). Only the members the code names.
 */
package selection;

public class QualitySelector {
    public static class Parameters {
        public int viewWidth = Integer.MAX_VALUE;
        public int viewHeight = Integer.MAX_VALUE;
        public boolean swapForOrientation = true;
    }

    public static class Option {
        public Option(int rendererIndex, source.FormatGroup group, int index, Parameters parameters, int support, int minSize, boolean fits) {
        }
    }

    public static class Choice {
        public interface Factory {
            java.util.List createChildren(int rendererIndex, source.FormatGroup group, int[] support);
        }
    }
}
