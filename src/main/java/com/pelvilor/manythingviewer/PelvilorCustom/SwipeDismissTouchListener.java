package com.pelvilor.manythingviewer.PelvilorCustom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a list be swiped sideways. A finished swipe is handed to the listener's
 * onSwipeDismiss, which either confirms it (confirmDismiss) or animates the row out itself and
 * calls performDismiss. Dismissed rows collapse, and once none is pending their positions go to
 * deleteEvents, highest first.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface SwipeDismissListener {
        boolean isSwipeEnabled();

        void deleteEvents(int[] positions);

        void openClipEditor(int position);

        void onSwipeDismiss(SwipeDismissTouchListener listener, int position);
    }

    public final ListView listView;
    public final SwipeDismissListener listener;
    public final int slop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final long animDuration;
    public int swipeDistance = 1;
    public final List<PendingDismiss> pendingDismisses = new ArrayList<>();
    public int pendingCount = 0;
    public float downX;
    public boolean swiping;
    public boolean swipeLeft;
    public VelocityTracker velocityTracker;
    public int downPosition = ListView.INVALID_POSITION;
    public View downView;

    public static class PendingDismiss implements Comparable<PendingDismiss> {
        public final int position;
        public final View view;

        public PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // Reverse order, so removing one position does not shift the next.
            return other.position - position;
        }
    }

    public SwipeDismissTouchListener(ListView listView, SwipeDismissListener listener) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (swipeDistance < 2) {
            swipeDistance = listView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!listener.isSwipeEnabled()) {
                    return false;
                }
                // Find the row that was touched.
                Rect rect = new Rect();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downPosition = listView.getPositionForView(downView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                if (Math.abs(deltaX) > swipeDistance / 2) {
                    dismiss = true;
                    swipeLeft = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX && swiping) {
                    dismiss = true;
                    swipeLeft = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    listener.onSwipeDismiss(this, downPosition);
                } else {
                    restoreDownView();
                    resetSwipe();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own handling of the gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / swipeDistance)));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                restoreDownView();
                resetSwipe();
                break;
            }
        }
        return false;
    }

    /**
     * Called with the button that the confirmation dialog (of type expectedCode) reported: the row
     * goes on its confirming button, which reports 0; otherwise it slides back.
     */
    public void confirmDismiss(int requestCode, int expectedCode) {
        if (downView == null) {
            return;
        }
        if (requestCode == 0) {
            final View dismissView = downView;
            final int dismissPosition = downPosition;
            ++pendingCount;
            dismissView.animate()
                    .translationX(swipeLeft ? swipeDistance : -swipeDistance)
                    .alpha(0f)
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            performDismiss(dismissView, dismissPosition);
                        }
                    });
        } else {
            restoreDownView();
        }
        resetSwipe();
    }

    /**
     * Collapses a row that has been swiped away. When the last pending row has collapsed, the
     * listener deletes them all.
     */
    public void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --pendingCount;
                if (pendingCount <= 0) {
                    pendingCount = 0;
                    Collections.sort(pendingDismisses);
                    int[] dismissPositions = new int[pendingDismisses.size()];
                    for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = pendingDismisses.get(i).position;
                    }
                    listener.deleteEvents(dismissPositions);
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                        params.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(params);
                    }
                    pendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }

    public void restoreDownView() {
        if (downView != null && swiping) {
            downView.animate().translationX(0).alpha(1).setDuration(animDuration).setListener(null);
        }
    }

    public void resetSwipe() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
