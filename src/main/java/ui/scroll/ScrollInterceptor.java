/*
 * Holds the touch state for a RecyclerView item-touch listener. ACTION_DOWN records the rounded
 * start Y and clears intercepting, each ACTION_MOVE compares the current Y with that start, and UP
 * or CANCEL calls reset(). Once intercepting becomes true it stays true, and every later MOVE in
 * the gesture returns true until the next reset. The owner sets enabled, checkSlop and touchSlop,
 * and adds touchListener to the RecyclerView.
 */
package ui.scroll;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Claims a drag from RecyclerView children once vertical movement passes touchSlop. This needs
 * enabled and checkSlop set, and an item animator that is running.
 */
public class ScrollInterceptor
{
    public RecyclerView recyclerView;
    public int startY;
    public boolean intercepting;
    public boolean checkSlop;
    public int touchSlop;
    public boolean enabled;

        public RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (!enabled) return false;
                switch (motionEvent.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Adding 0.5 before the int cast rounds a non-negative Y to the nearest
                        // pixel: 12.6 becomes 13 and 12.4 becomes 12.
                        startY = (int) (motionEvent.getY() + .5f);
                        intercepting = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (!intercepting)
                        {
                            int deltaY = (int) (motionEvent.getY() + .5f) - startY;
                            // Movement in either direction counts because of Math.abs. With
                            // touchSlop 8 and start 100, a move to 109 gives 9, which is greater
                            // than 8, so the animator is checked; a move to 108 gives 8, which is
                            // not strictly greater, so nothing happens.
                            if (checkSlop && Math.abs(deltaY)>touchSlop)
                            {
                                // Intercepts only while an item animation is running. With no
                                // animator or an idle one, the move goes on to the children and is
                                // checked again on the next MOVE.
                                RecyclerView.ItemAnimator adapter = recyclerView.getItemAnimator();
                                boolean scroll = adapter != null && adapter.isRunning();
                                if (scroll)
                                {
                                    intercepting = true;
                                }
                            }
                        }
                        return intercepting;
                    // There is no break or return here: after reset() control falls out of the
                    // switch to the final return false.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        reset();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (!enabled) return;
                switch (motionEvent.getActionMasked())
                {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        reset();
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        };
    public final void reset() {
        intercepting = false;
        startY = 0;
    }
}
