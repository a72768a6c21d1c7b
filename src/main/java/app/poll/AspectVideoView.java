/*
 * A VideoView that acts as its own video surface for the VideoPlayerControl interface; layout and
 * measuring pass straight through to VideoView, so the view keeps whatever size its parent
 * assigns.
 */
package app.poll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import app.player.VideoPlayerControl;

public class AspectVideoView extends VideoView implements VideoPlayerControl {
    @Override
    public void layout(final int l, final int t, final int r, final int b) {
        super.layout(l + 0, t + 0, r + 0, b + 0);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getVideoSurfaceView() {
        return this;
    }

    /**
     * Requested aspect ratios are ignored, and the view keeps the size VideoView measures.
     */
    @Override
    public void setViewAspectRatio(float aspectRatio) {

    }

    protected AspectVideoView() {
        super(null);
    }

    public AspectVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
