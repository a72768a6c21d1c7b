/*
 * Turns raw touches on a RecyclerView into item callbacks on an ItemClickListener, passing the
 * touched child view and its adapter position. Events under a child go first to a GestureDetector.
 * A completed single tap is reported as a click and consumes the event, and a long press is
 * reported from the detector's own callback. Every other event becomes release or press
 * notifications. Events not over a child are ignored and never reach the detector.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public ItemClickListener listener;
    public GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true on the
                // finger-up of a tap, which is what triggers onItemClick below.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    ItemClickListener currentListener = RecyclerItemClickListener.this.listener;
                    if (currentListener != null) {
                        currentListener.onItemLongPress(childView, recyclerView.getChildAdapterPosition(childView));
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A single tap on an item counts as a click
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            return true;
        }

        // For other events, ACTION_UP sends only a release. Any other action, such as down, move
        // or cancel, sends a release followed by a press.
        if (childView != null && listener != null) {
            e.getAction();
            final int action = MotionEvent.ACTION_UP;
            if (e.getAction() == action) {
                listener.onItemRelease(childView, recyclerView.getChildAdapterPosition(childView));
            } else {
                listener.onItemRelease(childView, recyclerView.getChildAdapterPosition(childView));
                listener.onItemPress(childView, recyclerView.getChildAdapterPosition(childView));
            }
        }

        // Returning false leaves scrolling and child touch handling to the RecyclerView.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongPress(View v, int position);
        void onItemRelease(View v, int position);
        void onItemPress(View v, int position);
    }
}
