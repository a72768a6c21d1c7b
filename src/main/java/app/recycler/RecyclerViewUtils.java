/*
 * Static helpers for reading a RecyclerView's layout. They classify its layout manager into a
 * layout-type code and an orientation, and find which child lies under a point or is first
 * visible. They also read span, margin and decoration data off item views. Methods that take an
 * outRect fill and return that same Rect. Managers other than the three stock ones yield -1, 1 or
 * NO_POSITION.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.core.view.ViewCompat;

public class RecyclerViewUtils {

    // Layout types: -1 unknown, 0/1 linear, 2/3 grid, 4/5 staggered grid (horizontal/vertical)
    public static int toOrientation(int layoutType) {
        // Maps the codes from getLayoutType back to an orientation; for example, 3 (vertical grid)
        // gives RecyclerView.VERTICAL. -1 passes through, and any other code throws
        // IllegalArgumentException.
        switch (layoutType) {
            case -1:
                return -1;

            case 0:
            case 2:
            case 4:
                return RecyclerView.HORIZONTAL;

            case 1:
            case 3:
            case 5:
                return RecyclerView.VERTICAL;

            default: throw new IllegalArgumentException("Unknown layout type (= " + layoutType + ")");
        }

    }


    //---------------------------------------------------------------
    // === RecyclerView ===
    //---------------------------------------------------------------

    public static RecyclerView.ViewHolder findViewHolderUnder(RecyclerView view, float x, float y) {
        View itemView = null;
        // Scans children from the last index down, so where children overlap, the one at the
        // higher index wins. Edges are inclusive, and x and y are compared with each child's
        // getLeft/getTop bounds, which ignore translation. Returns null when no child contains the
        // point.
        for (int i = view.getChildCount() -1; i>=0 && itemView==null; --i) {
            View child = view.getChildAt(i);
            if (    (x >= child.getLeft()) &&
                    (x <= child.getRight()) &&
                    (y >= child.getTop()) &&
                    (y <= child.getBottom()) ) itemView = child;
        }
        return itemView != null ? view.getChildViewHolder(itemView) : null;
    }


    /**
     * GridLayoutManager extends LinearLayoutManager, so grids are handled here too; a staggered
     * grid or a missing manager gives -1. With completelyVisible set, partial children are not
     * accepted, so -1 also means no child is wholly on screen.
     */
    public static int findFirstVisiblePosition(RecyclerView view, boolean completelyVisible) {
        final RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof LinearLayoutManager)  {
            final LinearLayoutManager linear = (LinearLayoutManager)manager;
            if (!completelyVisible) return linear.findFirstVisibleItemPosition();

            View child = findOneVisibleChild(linear, 0, linear.getChildCount(), true, false);
            return (child != null) ? linear.getPosition(child) : -1;
        }

        return -1;
    }


    //---------------------------------------------------------------
    // === LinearLayoutManager ===
    //---------------------------------------------------------------

    public static View findOneVisibleChild(
            LinearLayoutManager layoutManager,
            int fromIndex,
            int toIndex,
            boolean completelyVisible,
            boolean acceptPartiallyVisible )
    {
        // The visible range runs from 0 to the manager's height or width along the scroll axis.
        // Example, vertical with height 1000: a child spanning -50..200 overlaps, so it is
        // returned at once when completelyVisible is false. Otherwise it is only remembered, and
        // only if acceptPartiallyVisible is set. A later child spanning 200..400 lies fully inside
        // and is returned instead.
        final boolean isVertical = (layoutManager.getOrientation() == RecyclerView.VERTICAL);
        final int totalMin = 0;
        final int totalMax = (isVertical ? layoutManager.getHeight() : layoutManager.getWidth());

        // toIndex is exclusive, and fromIndex may be the larger value to scan backwards. When the
        // two are equal, no child is checked and null is returned.
        int direction = (toIndex > fromIndex) ? 1 : -1;
        View ret = null;
        for (int i = fromIndex; i != toIndex; i += direction) {
            View child = layoutManager.getChildAt(i);
            final int childMin = (isVertical ? child.getTop() : child.getLeft());
            final int childMax = (isVertical ? child.getBottom() : child.getRight());
            if (childMin < totalMax && childMax > totalMin) {
                // At least *something* is showing
                if (!completelyVisible) return child;

                if (childMin >= totalMin && childMax <= totalMax) {
                    // It's all showing
                    return child;
                } else if (acceptPartiallyVisible && ret == null) {
                    ret = child;
                }
            }
        }
        return ret;
    }


    //---------------------------------------------------------------
    // === View ===
    //---------------------------------------------------------------

    public static Rect getItemDecorInsets(RecyclerView.LayoutManager manager, View view, Rect outRect) {
        // Fills outRect with the decoration space the manager has recorded for this view.
        outRect.left = manager.getLeftDecorationWidth(view);
        outRect.right = manager.getRightDecorationWidth(view);
        outRect.top = manager.getTopDecorationHeight(view);
        outRect.bottom = manager.getBottomDecorationHeight(view);
        return outRect;
    }

    /**
     * A view whose layout params carry no margins gets all four sides set to 0, so nothing stale
     * is left in outRect.
     */
    public static Rect getMarginInsets(View view, Rect outRect) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            outRect.left = mlp.leftMargin;
            outRect.right = mlp.rightMargin;
            outRect.top = mlp.topMargin;
            outRect.bottom = mlp.bottomMargin;
        }
        else {
            outRect.left = outRect.right = outRect.top = outRect.bottom = 0;
        }

        return outRect;
    }


    //---------------------------------------------------------------
    // === Layout Manager ===
    //---------------------------------------------------------------

    public static boolean isValidOrientation(int orientation) {
        // Only the two RecyclerView constants pass; the -1 from getOrientation does not.
        return orientation == RecyclerView.VERTICAL || orientation == RecyclerView.HORIZONTAL;
    }

    /**
     * GridLayoutManager is tested before LinearLayoutManager because it is a subclass. In the
     * other order, a horizontal grid would report 0 instead of 2.
     */
    public static int getLayoutType(RecyclerView view) {
        final RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager)
            return (((GridLayoutManager)manager).getOrientation() == RecyclerView.HORIZONTAL) ? 2 : 3;

        if (manager instanceof LinearLayoutManager)
            return (((LinearLayoutManager)manager).getOrientation() == RecyclerView.HORIZONTAL) ? 0 : 1;

        if (manager instanceof StaggeredGridLayoutManager)
            return (((StaggeredGridLayoutManager)manager).getOrientation() == RecyclerView.HORIZONTAL) ? 4 : 5;

        return -1;
    }

    /**
     * Uses the same subclass order as getLayoutType and returns -1 when no supported manager is
     * set.
     */
    public static int getOrientation(RecyclerView view) {
        final RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager) return ((GridLayoutManager)manager).getOrientation();
        if (manager instanceof LinearLayoutManager) return ((LinearLayoutManager)manager).getOrientation();
        if (manager instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager)manager).getOrientation();
        return -1;
    }

    /**
     * Linear and other layouts count as a single span.
     */
    public static int getSpanCount(RecyclerView view) {
        final RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager)manager).getSpanCount();
        }
        else if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)manager).getSpanCount();
        }
        else {
            return 1;
        }
    }

    //---------------------------------------------------------------
    // === Layout Params ===
    //---------------------------------------------------------------

    public static int getSpanIndex(RecyclerView.ViewHolder holder) {
        // A holder whose view has not been laid out yet gives NO_POSITION. The grid params types
        // are checked before RecyclerView.LayoutParams, their shared superclass, so plain linear
        // params report span 0.
        View itemView = holder.itemView;
        if (!ViewCompat.isLaidOut(itemView)) itemView = null;
        if (itemView == null) return RecyclerView.NO_POSITION;

        final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams)lp).getSpanIndex();
        }
        else if (lp instanceof GridLayoutManager.LayoutParams) {
            return ((GridLayoutManager.LayoutParams)lp).getSpanIndex();
        }
        else if (lp instanceof RecyclerView.LayoutParams){
            return 0;
        }
        else {
            return RecyclerView.NO_POSITION;
        }
    }

}
