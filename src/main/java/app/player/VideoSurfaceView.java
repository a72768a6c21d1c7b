package app.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The surface a player view shows its video on; pinch zoom scales it between getMinScale() and
 * getMaxScale().
 */
public class VideoSurfaceView extends TextureView {
    public float minScale = 1.0f;
    public float maxScale = 5.0f;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }
}
