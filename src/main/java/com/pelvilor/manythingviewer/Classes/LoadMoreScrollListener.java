package com.pelvilor.manythingviewer.Classes;

import android.app.Activity;
import android.widget.AbsListView;

/**
 * Runs the load action once the list is scrolled near the end of the first itemLimit items. After
 * a load is started, it waits until the list has grown before loading again.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    public final Activity activity;
    public final Runnable loadAction;
    public int itemLimit;
    public int lastLoadedCount = 0;

    public LoadMoreScrollListener(Activity activity, Runnable loadAction, int itemLimit) {
        this.activity = activity;
        this.loadAction = loadAction;
        this.itemLimit = itemLimit;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list must hold at least itemLimit items, and its last item must be in view.
        if (totalItemCount >= itemLimit && totalItemCount > lastLoadedCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            lastLoadedCount = totalItemCount;
            activity.runOnUiThread(loadAction);
        }
    }
}
