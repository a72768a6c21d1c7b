package app.account;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the first visible item comes within VISIBLE_WINDOW items of the end
 * of the list.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public Activity activity;
    public Runnable loadAction;
    public boolean loadEnabled = true;

    // number of items to keep ahead of current position
    private static final int VISIBLE_WINDOW = 10;

    public RecyclerView.LayoutManager layoutManager;

    public int currentPage = 0;
    public int previousTotal = 0;
    public boolean loading = true;

    public EndlessScrollListener(
            final Activity activity,
            final Runnable loadAction,
            final RecyclerView.LayoutManager layoutManager
    ) {
        this.activity = activity;
        this.loadAction = loadAction;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        // number of items in the list
        final int totalItemCount = layoutManager.getItemCount();

        // position of the first item on the screen
        final int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        // fired for a reset event, or false trigger
        if (totalItemCount < previousTotal) {

            // A shrinking count means the list was reset, so paging starts over. An empty list
            // stays in the loading state until items arrive.
            currentPage = 0;
            previousTotal = totalItemCount;

            if (totalItemCount == 0)
                loading = true;
        }

        // 'loading' prevents multiple events from firing a load
        // new items successfully added
        if (loading && totalItemCount > previousTotal) {

            // Any growth in the count is taken as the previous load finishing.
            loading = false;
            previousTotal = totalItemCount;
        }
        // load additional items
        if (!loading && (VISIBLE_WINDOW + firstVisibleItem) > totalItemCount) {

            // Example: with 30 items and item 21 first on screen, 10 + 21 > 30, so the next page
            // is requested.
            currentPage++;

            // With loads disabled the page count still advances, and loading stays set until the
            // count grows.
            if (loadEnabled)
                activity.runOnUiThread(loadAction);

            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }
}
