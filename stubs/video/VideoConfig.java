// Stand-in for libstreaming's video quality (net.majorkernelpanic.streaming.video.VideoQuality), as
// this app bundles it (package video): size, frame rate and bitrate of a video stream.
package video;

import android.hardware.Camera;

import java.util.List;

public class VideoConfig {
    public static final VideoConfig DEFAULT = new VideoConfig(176, 144, 20, 500000);

    public int width;
    public int height;
    public int frameRate;
    public int bitrate;

    public VideoConfig(int width, int height, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    @Override
    public VideoConfig clone() {
        return new VideoConfig(width, height, frameRate, bitrate);
    }

    /** A copy of config with the supported preview size closest in width. */
    public static VideoConfig fromParameters(Camera.Parameters parameters, VideoConfig config) {
        VideoConfig result = config.clone();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int best = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int distance = Math.abs(size.width - config.width);
                if (distance < best) {
                    best = distance;
                    result.width = size.width;
                    result.height = size.height;
                }
            }
        }
        return result;
    }

    /** The supported preview fps range with the highest maximum, {min, max} in fps * 1000. */
    public static int[] fpsRange(Camera.Parameters parameters) {
        int[] range = {0, 0};
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] option : ranges) {
                if (option[1] > range[1] || option[1] == range[1] && option[0] > range[0]) {
                    range = option;
                }
            }
        }
        return range;
    }
}
