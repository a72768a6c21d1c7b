/*
 * RecyclerView counterpart of the list refresher: copies source into items, notifies the adapter
 * that all data changed and flags the view for a new layout. Each step is skipped when its object
 * is null, and any exception is caught and dropped.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerRefresher implements Runnable {
    public final RecyclerView.Adapter adapter;
    public final ArrayList items;
    public final RecyclerView view;
    public final ArrayList source;

    public RecyclerRefresher(ArrayList arrayList, ArrayList arrayList2, RecyclerView.Adapter recyclerAdapter, RecyclerView recyclerView) {
        this.items = arrayList;
        this.source = arrayList2;
        this.adapter = recyclerAdapter;
        this.view = recyclerView;
    }

    public void run() {
        try {
            // Both lists must be non-null for the copy; otherwise items is left unchanged.
            if (this.items != null && this.source != null) {
                this.items.clear();
                this.items.addAll(this.source);
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            if (this.view != null) {
                this.view.forceLayout();
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
