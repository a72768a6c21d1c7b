// Stand-in for libstreaming's session builder (net.majorkernelpanic.streaming.SessionBuilder), as this
// app bundles it (package media): the shared settings from which the camera screen builds its streams.
package media;

import android.app.Activity;
import android.content.Context;

import app.stats.StreamStats;
import audio.AudioConfig;
import net.majorkernelpanic.streaming.gl.SurfaceView;
import video.VideoConfig;

public class MediaConfig {
    private static MediaConfig instance;

    public Context context;
    public Activity activity;
    public StreamStats.StreamListener callback;
    public SurfaceView surfaceView;
    public VideoConfig videoConfig = VideoConfig.DEFAULT.clone();
    public AudioConfig audioConfig;
    public int audioEncoder;
    public int videoEncoder;
    /** The camera facing the video stream opens. */
    public int videoOwner;
    public int width;
    public int height;
    public int rotation;
    public int videoBitrate;
    public int audioBitrate;
    public int frameRate;

    public static synchronized MediaConfig getInstance() {
        if (instance == null) {
            instance = new MediaConfig();
        }
        return instance;
    }
}
