package com.pelvilor.manythingviewer.Classes;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Custom layout for displaying a list of views horizontally.
 */
public class ClassHorizontalList extends AdapterView<ListAdapter> {
  /**
   * Left bound of the visible area; children whose right edge reaches it are recycled.
   */
  public static final int origin = 0;

  public interface ScrollCallback {
    void onScrollFinished();
  }

  public ScrollCallback scrollCallback;

  public Scroller scroller;
  public int previousScrollX;
  public int currentScrollX;
  public int pendingScroll;

  /**
   * leftIndex is the next adapter position to add on the left (-1 means none), and rightIndex is
   * the next on the right. leftEdge is the x of the first child.
   */
  public int leftIndex = -1;
  public int rightIndex = 0;
  public int leftEdge = 0;

  public boolean dataChanged = false;
  public boolean autoScroll = true;
  public boolean firstLayout = true;

  /**
   * Views removed off either side are handed back to the adapter as convertView on the next fill.
   */
  public final Queue<View> recycler = new LinkedList<>();
  public ListAdapter adapter;

  /**
   * Class constructor.
   *
   * @param context used to create this view.
   * @param attributeSet attributes this view is built from.
   */
  public ClassHorizontalList(final Context context, final AttributeSet attributeSet) {
    super(context, attributeSet);

    resetState();
  }

  public final DataSetObserver dataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Uses the same lock as the synchronized onLayout, resetState and resetList.
      synchronized (ClassHorizontalList.this) {
        dataChanged = true;
      }
      invalidate();
      requestLayout();
    }

    /**
     * Observable callback for when the data set becomes invalid.
     */
    @Override
    public void onInvalidated() {
      resetList();
      invalidate();
      requestLayout();
    }
  };

  /**
   * Adds and measures a view in an appropriate location within this list.
   *
   * @param view being added to this list.
   * @param position index for where to add the view.
   */
  public final void addAndMeasure(final View view, final int position) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT
      );
    }

    // Position -1 appends on the right and 0 inserts on the left. The true flag avoids requesting
    // another layout mid-layout.
    addViewInLayout(view, position, layoutParams, true);
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        getWidth(), View.MeasureSpec.AT_MOST
    );
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        getHeight(), View.MeasureSpec.AT_MOST
    );
    view.measure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Add views for available adapter data to fill this list's width.
   *
   * @param offset amount of scrolled distance in the X-direction.
   */
  public final void fillList(final int offset) {
    // Grows rightward while the last edge, after the offset, is still inside the width: width
    // 1000, edge 700, offset -100 gives 600, so another view is added.
    int width = 0;
    View child = getChildAt(getChildCount() - 1);
    if (child != null) {
      width = child.getRight();
    }
    while (width + offset < getWidth() && rightIndex < adapter.getCount()) {
      View recycledView = recycler.poll();
      View view = adapter.getView(rightIndex, recycledView, this);
      addAndMeasure(view, -1);
      width += view.getMeasuredWidth();

      if (rightIndex == adapter.getCount() - 1) {
        final int marginWidth = getWidth();
      }

      rightIndex++;
    }

    width = 0;
    child = getChildAt(0);
    if (child != null) {
      width = child.getLeft();
    }
    while (width + offset > origin && leftIndex >= 0) {
      View recycledView = recycler.poll();
      View view = adapter.getView(leftIndex, recycledView, this);
      addAndMeasure(view, 0);
      width -= view.getMeasuredWidth();

      leftIndex--;
      // leftEdge moves left by each added width, so positionChildren starts from the new first
      // child.
      leftEdge -= view.getMeasuredWidth();
    }
  }

  /**
   * Reset this list to the origin default state.
   */
  public final synchronized void resetState() {
    // firstLayout, pendingScroll, autoScroll and dataChanged are kept; resetList sets firstLayout
    // itself.
    leftIndex = -1;
    rightIndex = 0;
    leftEdge = 0;

    previousScrollX = 0;
    currentScrollX = 0;

    scroller = new Scroller(getContext());
  }

  /**
   * Position the children of this layout based on offset.
   * On the first layout the left edge is set so that the first child is centered on the display.
   *
   * @param offset amount of scrolled distance in the X-direction.
   */
  public final void positionChildren(final int offset) {
    int childCount = getChildCount();

    if (childCount > 0) {
      // Centers the first child on the display, not on this view: display 1080 and child 300 give
      // leftEdge 390.
      if (firstLayout) {
        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
        final int childWidth = getChildAt(0).getMeasuredWidth();
        final int width = (displayWidth - childWidth) / 2;

        leftEdge = width;
        firstLayout = false;
      }

      int left = leftEdge + offset;
      // The offset is applied to leftEdge for good. onLayout then sets previousScrollX, so each
      // offset is used only once.
      leftEdge = left;

      for (int index = 0; index < childCount; index++) {
        View child = getChildAt(index);
        int width = child.getMeasuredWidth();
        child.layout(left, 0, left + width, child.getMeasuredHeight());
        left += width;
      }
    }
  }

  /**
   * Remove the views in this layout that are no longer displayed.
   *
   * @param offset amount of scrolled distance in the X-direction.
   */
  public final void removeOffscreen(final int offset) {
    View child = getChildAt(0);
    while (child != null && child.getRight() + offset <= origin) {
      // leftEdge advances by the removed width so the remaining children keep their x. That
      // position becomes the next one to re-add on the left.
      leftEdge += child.getMeasuredWidth();

      recycler.offer(child);
      removeViewInLayout(child);
      leftIndex++;

      child = getChildAt(0);
    }

    child = getChildAt(getChildCount() - 1);
    while (child != null && child.getLeft() + offset >= getWidth()) {
      recycler.offer(child);
      removeViewInLayout(child);
      // Removing on the right shifts nothing, so leftEdge stays.
      rightIndex--;

      child = getChildAt(getChildCount() - 1);
    }
  }

  /**
   * Reset this list to its default appearance and behavior.
   */
  public final synchronized void resetList() {
    firstLayout = true;
    resetState();
    removeAllViewsInLayout();
    requestLayout();
  }

  /**
   * Get the scroller object.
   *
   * @return scroller object.
   */
  public Scroller getScroller() {
    return scroller;
  }

  /**
   * Layout function for organizing how views are placed within this layout being laid out.
   *
   * @param changed whether the layout's position is changed.
   * @param left bounds of the layout.
   * @param top bounds of the layout.
   * @param right bounds of the layout.
   * @param bottom bounds of the layout.
   */
  @Override
  public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (adapter == null) {
      return;
    }

    if (dataChanged) {
      dataChanged = false;
      // Drop the stale children so fillList rebuilds them from the first visible position.
      removeAllViewsInLayout();
      rightIndex = leftIndex + 1;
    }

    invalidate();

    if (scroller.computeScrollOffset()) {
      currentScrollX = scroller.getCurrX();
    }

    // Scrolling to a larger x gives a negative delta and moves content left.
    int delta = previousScrollX - currentScrollX;

    // Removing first fills the recycler for fillList to reuse. Filling before positioning places
    // the new children in the same pass.
    removeOffscreen(delta);
    fillList(delta);
    positionChildren(delta);

    // Counts down by the distance moved in either direction.
    pendingScroll -= Math.abs(delta);

    previousScrollX = currentScrollX;

    if (scroller.computeScrollOffset()) {
      // While the scroller runs, each posted layout advances it one more step.
      post(new Runnable() {
        @Override
        public void run() {
          requestLayout();
        }
      });
    } else if (autoScroll) {
      if (pendingScroll > 0) {
        post(new Runnable() {
          @Override
          public void run() {
            getScroller().startScroll(currentScrollX, 0, -pendingScroll, 0);
            requestLayout();

            final int pixels = pendingScroll;
          }
        });
      } else {
        // autoScroll is cleared, so the callback fires once. setCallback must have been called,
        // because a null callback throws here.
        autoScroll = false;
        scrollCallback.onScrollFinished();
      }
    }
  }

  /**
   * Set a callback for being notified when the automatic scrolling has finished.
   *
   * @param callback performed when the automatic scrolling has finished.
   */
  public void setCallback(ScrollCallback callback) {
    scrollCallback = callback;
  }

  /**
   * Set the indices within this list for where to begin adding views.
   *
   * @param position currently selected position.
   */
  @Override
  public void setSelection(int position) {
    // Ends with leftIndex = position - 1 and rightIndex = position; a position of 0 or less leaves
    // -1 and 0. setAdapter resets both, so call this after it.
    leftIndex = -1;
    rightIndex = 0;
    for (int index = 0; index < position; index++) {
      leftIndex++;
      rightIndex++;
    }
  }

  /**
   * Obtain the adapter currently in use by this adapter view.
   *
   * @return the adapter of this adapter view.
   */
  @Override
  public ListAdapter getAdapter() {
    return adapter;
  }

  /**
   * Set the adapter that provides the data and the views to represent the data in this adapter view.
   *
   * @param listAdapter the adapter providing this displayed data.
   */
  @Override
  public void setAdapter(ListAdapter listAdapter) {
    // After this, the old adapter's changes no longer trigger layouts. listAdapter must be
    // non-null.
    if (adapter != null) {
      adapter.unregisterDataSetObserver(dataSetObserver);
    }
    adapter = listAdapter;
    adapter.registerDataSetObserver(dataSetObserver);
    resetList();
  }

  /**
   * Get the view that is currently selected as part of this adapter view.
   *
   * @return the currently selected view, or null if no selection exists.
   */
  @Override
  public View getSelectedView() {
    return null;
  }
}
