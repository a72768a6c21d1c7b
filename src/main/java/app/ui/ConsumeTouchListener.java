/*
 * Shared stateless instance; returning true keeps the view's own touch handling from ever seeing
 * the events.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch event it receives.
public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
