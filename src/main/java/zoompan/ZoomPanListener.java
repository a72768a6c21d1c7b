/*
 * Turns touch gestures on a TextureView into a zoom and pan matrix, and into taps and swipes sent
 * to the host activity. Each event goes first to a ScaleGestureDetector, whose ScaleListener
 * changes scale within minScale..maxScale, updates maxPanX and maxPanY, and scales the matrix.
 * onTouch then pans with the translation held within [-maxPan, 0] and sorts each release into a
 * tap, double tap or edge swipe. Both paths share matrix, scale and touchMode, and the matrix is
 * pushed to textureView after every event. flowHost is cast to ActivityEventFlow wherever it is
 * used.
 */
package zoompan;

import app.ui.HideControlsTask;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

public class ZoomPanListener implements View.OnTouchListener {
    public PointF lastTouch = new PointF();
    public Matrix matrix = new Matrix();
    public FlowHost flowHost;
    public final Context context;
    public TextureView textureView = null;
    public float minScale = 1.0f;
    public float maxScale = 5.0f;
    public float scale = 1.0f;
    public ScaleGestureDetector scaleDetector;
    /**
     * 0 means idle, 1 means one finger is down, and 2 means a second finger or a scale gesture;
     * only mode 1 at ACTION_UP can count as a tap or swipe.
     */
    public int touchMode = 0;
    public PointF downPoint = new PointF();//To allow very small dx/dy values for triggering video control tap
    /**
     * Index 2 holds the x translation and index 5 the y translation of the matrix.
     */
    public float[] matrixValues;
    /**
     * How far the content may move up or left: the scaled view size minus the view size, set in
     * onScale and zeroed by resetTransform.
     */
    public float maxPanY;
    public float maxPanX;
    /**
     * These are set during a one-finger drag at minimum scale and read at ACTION_UP to pick the
     * swipe direction.
     */
    public boolean pastRightEdge = false;
    public boolean pastLeftEdge = false;
    /**
     * It starts at construction time, so a tap within 400 ms of construction also resets the zoom.
     */
    public long lastTapTime = System.currentTimeMillis();



    public ZoomPanListener(Context context) {
        this.context = context;
        // context must be assigned first, because resetTransform builds the ScaleGestureDetector
        // from it, and onTouch needs that detector.
        resetTransform();
    }

    public static int getTextureWidth(ZoomPanListener listener) {
        TextureView textureView = listener.textureView;
        return textureView != null ? textureView.getWidth() : 0;
    }

    public static int getTextureHeight(ZoomPanListener listener) {
        TextureView textureView = listener.textureView;
        return textureView != null ? textureView.getHeight() : 0;
    }

    /**
     * Each object is replaced rather than cleared; the new detector drops any half-done scale
     * gesture, and the identity matrix puts scale back at minScale with no translation.
     */
    public void resetTransform(){
        matrixValues = new float[9];
        touchMode=0;
        lastTouch = new PointF();
        downPoint = new PointF();
        matrix = new Matrix();
        matrix.getValues(matrixValues);
        maxPanX = 0; //Just initializing the value to 0
        maxPanY = 0; //Just initializing the value to 0
        scale = minScale;
        scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector runs first so that onScaleBegin can set touchMode to 2, and so the
        // translation read below already includes this event's scaling.
        scaleDetector.onTouchEvent(motionEvent);

        matrix.getValues(matrixValues);
        float tY = matrixValues[5];
        float tX = matrixValues[2];
        final PointF nowTouch = new PointF(motionEvent.getX(), motionEvent.getY());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                downPoint.set(lastTouch);
                touchMode = 1;
                pastLeftEdge = false;
                pastRightEdge = false;
                break; //When 1st finger is inserted.

            // getX() reports the first pointer, so lastTouch is reset here to stop the next move
            // from jumping by the distance between fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                downPoint.set(lastTouch);
                touchMode = 2;
                hideControls();
                break; //When 2nd finger (and further) is inserted.

            case MotionEvent.ACTION_MOVE:
                //Pan feature


                float mDx = nowTouch.x - lastTouch.x;
                // Deltas are taken from lastTouch, which only the panning branch advances; at
                // minimum scale they add up from the touch-down point.
                float mDy = nowTouch.y - lastTouch.y;


                // Panning condition - pan with two fingers, or with one finger while zoomed in
                if (touchMode==2 || (touchMode == 1 && scale > minScale)) {
                    // If tY is -50, maxPanY is 300 and mDy is 80, then pY is 30, so mDy becomes 50
                    // and tY ends at 0. If mDy is -300, pY is -350, so mDy becomes -250 and tY
                    // stops at -300.
                    float pY = mDy + tY;


                    if (pY>0){
                        mDy=-tY;
                    }
                    else if (pY<(-1f*maxPanY)){
                        mDy=-tY-maxPanY;
                    }

                    float pX = mDx + tX;

                    if (pX>0){
                        mDx=-tX;
                    }
                    else if (pX<(-1f*maxPanX)){
                        mDx=-tX-maxPanX;
                    }



                    matrix.postTranslate(mDx, mDy);
                    lastTouch.set(nowTouch.x, nowTouch.y);
                }
                else if (touchMode == 1 && scale <= minScale){
                    float pX = mDx + tX;

                    if (pX>0){
                        pastLeftEdge = true;
                        pastRightEdge = false;

                    }
                    else if (pX < (-1f*maxPanX)){
                        pastRightEdge = true;
                        pastLeftEdge = false;
                    }
                }
                else{
                    // This is reached in mode 0 after a finger lifts, so no swipe can be reported.
                    pastLeftEdge=false;
                    pastRightEdge=false;
                }



                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Mode 0 means the remaining finger neither pans nor counts as a tap or swipe when
                // it lifts.
                touchMode = 0;

                break; //When one of finger (and further) is released.

            case MotionEvent.ACTION_UP:
                if (touchMode == 1) { //If the user hasn't zoomed or panned...
                    float dX = Math.abs(nowTouch.x - downPoint.x);
                    float dY = Math.abs(nowTouch.y - downPoint.y);

                    // A release within 30 px of the down point on both axes is a tap; any larger
                    // move is checked for an edge swipe instead.
                    if (dX <= 30.0f && dY <= 30.0f) {
                        //If it isn't a drag, let's call it a tap, and trigger video controls.
                        if (flowHost != null) {
                            ((ActivityEventFlow) flowHost).lastStartTime = System.currentTimeMillis();
                            // Exceptions from the videoView calls are swallowed, so the hide task
                            // and the double-tap check below still run.
                            try {
                                if (((ActivityEventFlow) flowHost).videoView.isPlaying()) {
                                    if (!((ActivityEventFlow) flowHost).paused) {
                                        ((ActivityEventFlow) flowHost).pauseButton.setVisibility(View.VISIBLE);
                                        ((ActivityEventFlow) flowHost).replayButton.setVisibility(View.VISIBLE);
                                        ((ActivityEventFlow) flowHost).seekBarController.show();
                                    } else if (((ActivityEventFlow) flowHost).paused) {
                                        ((ActivityEventFlow) flowHost).playButton.setVisibility(View.VISIBLE);
                                        ((ActivityEventFlow) flowHost).pauseButton.setVisibility(View.GONE);
                                        ((ActivityEventFlow) flowHost).replayButton.setVisibility(View.GONE);
                                        ((ActivityEventFlow) flowHost).seekBarController.hide();
                                    }

                                }
                            }
                            catch (Exception e){
                                e.toString();
                            }
                            // Controls shown by the tap are hidden by HideControlsTask 3000 ms
                            // later.
                            if (((ActivityEventFlow) flowHost).videoView.getVideoSurfaceView() != null) {
                                ((ActivityEventFlow) flowHost).videoView.getVideoSurfaceView().postDelayed(new HideControlsTask(((ActivityEventFlow) flowHost)), 3000);
                            }
                        }
                        //A second tap within 400 ms resets the zoom
                        long difference = System.currentTimeMillis() - lastTapTime;
                        // Taps at 1000 ms and 1300 ms give a difference of 300, which resets the
                        // zoom; lastTapTime is updated only after the comparison.
                        if (difference <= 400){
                            resetTransform();
                        }
                        lastTapTime = System.currentTimeMillis();
                    } else {
                        // A drag past the left edge calls swipeToEvent(0), and one past the right
                        // edge calls swipeToEvent(1).
                        if (pastLeftEdge){
                            if (flowHost !=null){
                                ((ActivityEventFlow) flowHost).swipeToEvent(0);
                            }
                        }
                        else if (pastRightEdge){
                            if (flowHost !=null){
                                ((ActivityEventFlow) flowHost).swipeToEvent(1);
                            }
                        }
                    }
                }
                touchMode = 0;
                break; //When the last finger (or the one and only finger) is released.
        }

        // The matrix is applied after every event, even when this event left it unchanged.
        if (textureView != null)
            textureView.setTransform(matrix);
        if (textureView != null)
            textureView.invalidate();
        // Returning true for ACTION_DOWN is what makes the view deliver the rest of the gesture to
        // this listener.
        return true; // indicate event was handled


    }

    /**
     * Does nothing while the event's still is shown (no playback yet), leaving the play button as
     * it is.
     */
    public final void hideControls(){
        // Play, pause and replay are hidden but the seek bar is shown; onTouch and onScaleBegin
        // call this when a second finger or a scale starts.
        if (this.flowHost!=null) {
            if (((ActivityEventFlow) flowHost).thumbnailImage.getVisibility() != View.VISIBLE) {
                ((ActivityEventFlow) flowHost).playButton.setVisibility(View.GONE);
                ((ActivityEventFlow) flowHost).pauseButton.setVisibility(View.GONE);
                ((ActivityEventFlow) flowHost).replayButton.setVisibility(View.GONE);
                ((ActivityEventFlow) flowHost).seekBarController.show();
            }
        }

    }
    /**
     * Changes the outer listener's scale, maxPanX, maxPanY and matrix in place.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode=2;
            hideControls();
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            // If scale is 4.5 and the factor is 1.2, scale would be 5.4, so it is capped at 5 and
            // the factor becomes 5/4.5, about 1.11, so the matrix lands on exactly maxScale.
            final float prevScale = scale;
            scale = scale*mScaleFactor;
            if(scale > maxScale){
                scale = maxScale;
                mScaleFactor = maxScale/prevScale;
            } else if(scale < minScale){
                scale = minScale;
                mScaleFactor = minScale/prevScale;
            }

            // getTextureWidth returns the same width, so this is width times (scale - 1); a width
            // of 1000 at scale 2 gives 1000.
            float maxPanX = ((getTextureWidth(ZoomPanListener.this ) * scale) - (textureView != null ? textureView.getWidth():0));

            float maxPanY = ((getTextureHeight(ZoomPanListener.this) * scale) - (textureView != null? textureView.getHeight() : 0));

            // Updating the moved pixels value for checking the condition while MoveEvent
            ZoomPanListener.this.maxPanX = maxPanX;
            ZoomPanListener.this.maxPanY = maxPanY;

            if (getTextureWidth(ZoomPanListener.this) < 0 && getTextureHeight(ZoomPanListener.this) < 0) {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float tY = matrixValues[5];
                float tX = matrixValues[2];
                if (mScaleFactor < 1){
                    if (tX < -1 * maxPanX)
                        matrix.postTranslate(-(tX + maxPanX), 0);
                    else if (tX > 0)
                        matrix.postTranslate(-tX, 0);
                    if (tY < -1 * maxPanY)
                        matrix.postTranslate(0, -(tY + maxPanY));
                    else if (tY > 0)
                        matrix.postTranslate(0, -tY);
                }
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                // Only zooming out pulls the translation back into [-maxPan, 0]. For example, with
                // width 1000 and scale 1.5, maxPanX is 500; a tX of -600 after postScale is moved
                // by 100 to -500.
                if (mScaleFactor < 1){
                    matrix.getValues(matrixValues);
                    float tY = matrixValues[5];
                    float tX = matrixValues[2];

                    if (mScaleFactor < 1) {
                        if ((textureView != null ? textureView.getWidth() : 0) > 0) { //ENSURING THAT THERE IS SOME IMAGE TO BE VIEWED

                            if (tY < -1 * maxPanY)
                                matrix.postTranslate(0, -(tY + maxPanY));
                            else if (tY > 0)
                                matrix.postTranslate(0, -tY);
                            if (tX < -1 * maxPanX)
                                matrix.postTranslate(-(tX + maxPanX), 0);
                            else if (tX > 0)
                                matrix.postTranslate(-tX, 0);
                        }


                        else {
                            if (tX < -1 * maxPanX)
                                matrix.postTranslate(-(tX + maxPanX), 0);
                            else if (tX > 0)
                                matrix.postTranslate(-tX, 0);
                        }

                    }
                }
            }
            // Returning true makes the detector measure the next factor from this event, so
            // factors multiply step by step into scale.
            return true;
        }
    }

}
