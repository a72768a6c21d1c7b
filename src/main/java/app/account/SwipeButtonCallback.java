/*
 * Lets a RecyclerView row be swiped left to reveal a strip of text buttons supplied by a subclass,
 * with one row held open at a time. While a row is swiped, onChildDraw builds or reuses its
 * buttons, paints them and records each button's hit rectangle. A touch listener on the list
 * passes touches inside the open row to a gesture detector, whose single-tap handler fires the hit
 * button; touches outside close the row. Rows are closed by queuing their position and letting
 * recoverItems ask the adapter to rebind them.
 */
package app.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeButtonCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Adapter position of the row currently held open. The value -1 means none, and onChildDraw
     * may store another negative value when a holder has no position.
     */
    public int swipedPosition = -1;
    public float swipeThreshold = 0.5f;
    /**
     * Buttons per adapter position, built once by instantiateUnderlayButton and reused until an
     * outside touch clears the whole map.
     */
    public Map<Integer, List<UnderlayButton>> buttonsCache;
    public Queue<Integer> recoverQueue;
    public RecyclerView recyclerView;
    /**
     * Fallback for the tap handler when the open row has no cache entry; the constructor leaves it
     * empty.
     */
    public List<UnderlayButton> buttons;
    public GestureDetector gestureDetector;
    /**
     * Subclass hook: append the buttons for this row to the given list. The first button is drawn
     * at the row's right edge and later ones further left.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public SwipeButtonCallback(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        // Field initializers run before this constructor body, so both listener fields are already
        // set here.
        this.gestureDetector = new GestureDetector(context, this.tapListener);
        this.recyclerView.setOnTouchListener(this.touchListener);
        buttonsCache = new HashMap<>();

        // queue that ignores positions already waiting to be recovered
        recoverQueue = new LinkedList<Integer>() {
            @Override
            public boolean add(Integer pos) {
                return contains(pos) ? false:super.add(pos);
            }
        };

        // The helper registers its decoration, touch listener and child-attach listener on the
        // list; a helper already bound to another list is detached from it first.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * A swiped row stays open on its buttons; the row that was open before is queued and closed.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Example: with row 2 open, swiping row 5 queues 2, opens 5 and rebinds row 2 closed. On
        // the first swipe the queued -1 is skipped by recoverItems.
        if (swipedPosition != pos)
            recoverQueue.add(swipedPosition);
        swipedPosition = pos;
        recoverItems(false);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;

        // A holder without an adapter position returns early, without drawing or translating.
        if (pos < 0) {
            swipedPosition = pos;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            if (dX < 0) {
                List<UnderlayButton> buffer = new ArrayList<>();

                if (!buttonsCache.containsKey(pos)) {
                    instantiateUnderlayButton(viewHolder, buffer);
                    buttonsCache.put(pos, buffer);
                }
                else {
                    buffer = buttonsCache.get(pos);
                }

                // Rescales the finger offset so a full-width swipe uncovers 200 px per button.
                // With width 1000 and two buttons, dX -1000 gives -400 and dX -500 gives -200.
                // With no buttons dX becomes zero and the row does not move.
                dX = dX * buffer.size() * 200f / (float)itemView.getWidth();

                float right = itemView.getRight(), dw = -1 * dX/ (float)(buffer.size());
                for (UnderlayButton button : buffer) {
                    float left = right - dw;
                    RectF onScreenRect = new RectF(left, itemView.getTop(), right, itemView.getBottom());

                    Paint p = new Paint();

                    // Draw background
                    p.setColor(button.color);
                    c.drawRect(onScreenRect, p);
                    // Draw Text
                    p.setColor(Color.WHITE);
                    p.setTextSize(36f);
                    Rect r = new Rect();
                    float height = onScreenRect.height();
                    float width = onScreenRect.width();
                    p.setTextAlign(Paint.Align.LEFT);
                    p.getTextBounds(button.text, 0, button.text.length(), r);
                    // Centers the text bounds inside the button rectangle, correcting for the
                    // bounds' own left and bottom offsets from the drawing origin.
                    float x = (width / 2f) - (r.width() / 2f) - r.left;
                    float y = (r.height() / 2f) + (height / 2f) - r.bottom;
                    c.drawText(button.text, onScreenRect.left + x, onScreenRect.top + y, p);
                    // Stored in the list's coordinates, which match the MotionEvent x and y that
                    // the tap handler tests.
                    button.clickRegion = onScreenRect;
                    button.pos = pos;

                    right = left;

                }
            }
        }

        View v = viewHolder.itemView;
        if (Build.VERSION.SDK_INT >= 21 && isCurrentlyActive) {
            // The tag holds the pre-swipe elevation; while it is set, the raise below is not
            // repeated.
            Object originalElevation = v.getTag(R.id.item_touch_helper_previous_elevation);
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(v);
                // raise the swiped item above all other children
                final int childCount = recyclerView.getChildCount();
                float max = 0;
                for (int i = 0; i < childCount; i++) {
                    final View child = recyclerView.getChildAt(i);
                    if (child == v) {
                        continue;
                    }
                    final float elevation = ViewCompat.getElevation(child);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
                float newElevation = max + 1f;
                ViewCompat.setElevation(v, newElevation);
                v.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }

        v.setTranslationX(dX);
        v.setTranslationY(dY);

    }

    /**
     * Empties the queue and makes one adapter call per non-negative position; clearCache selects
     * which call and whether the button cache is emptied. It is synchronized on the callback, so
     * the tap and touch paths never drain the queue at the same time.
     */
    public final synchronized void recoverItems(boolean clearCache) {

        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll().intValue();
            if(pos > -1) {
                if (clearCache) {
                    // With clearCache set, every position's buttons are rebuilt on their next
                    // swipe and the whole list rebinds.
                    buttonsCache.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                else
                    recyclerView.getAdapter().notifyItemChanged(pos);

            }
        }
    }

    public GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Tests the open row's cached buttons against the tap position; a button never drawn
            // has no hit region and is skipped.
            for (UnderlayButton button : buttonsCache.containsKey(swipedPosition) ? buttonsCache.get(swipedPosition) : buttons) {
                float x = e.getX();
                float y = e.getY();
                if (button.clickRegion != null && button.clickRegion.contains(x, y)) {
                    button.listener.onClick(button.pos);
                    recoverQueue.add(swipedPosition);
                    swipedPosition = -1;
                    recoverItems(false);
                    break;
                }
            }
            return true;
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false on every path leaves the RecyclerView's own touch handling, such as
            // scrolling, in place.
            if (swipedPosition < 0)
                return false;

            Point point = new Point((int)motionEvent.getRawX(), (int)motionEvent.getRawY());

            RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition);
            // The open row is not laid out, for instance after scrolling off screen, so the touch
            // is ignored.
            if (swipedViewHolder == null)
                return false;

            View itemView = swipedViewHolder.itemView;
            Rect rect = new Rect();
            itemView.getGlobalVisibleRect(rect);

            // Actions 0, 1 and 2 are MotionEvent down, up and move.
            if (motionEvent.getAction() == 0 || motionEvent.getAction() == 1 || motionEvent.getAction() == 2) {
                // Only the vertical band is compared. A touch anywhere in the open row's height
                // goes to the gesture detector; any other touch closes the row, clears the button
                // cache and rebinds the list.
                if (rect.top < point.y && rect.bottom > point.y)
                    gestureDetector.onTouchEvent(motionEvent);
                else {
                    recoverQueue.add(swipedPosition);
                    swipedPosition = -1;
                    recoverItems(true);


                }
            }
            return false;
        }
    };

    /**
     * Text, background color and listener come from the constructor; pos and clickRegion are
     * filled in by onChildDraw.
     */
    public static class UnderlayButton {
        public String text;
        public int color, pos;
        public RectF clickRegion;
        public UnderlayButtonListener listener;
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }


    public interface UnderlayButtonListener {
        void onClick(int pos);
    }

}
