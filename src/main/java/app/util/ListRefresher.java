/*
 * Runnable that copies source into items, tells the adapter its data changed, then selects
 * position in the list and redraws it, skipping each step whose object is null. Any exception
 * thrown along the way is caught and dropped.
 */
package app.util;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListRefresher implements Runnable {
    public final ArrayList items;
    public final ListView listView;
    public final int position;
    public final ArrayList source;
    public final BaseAdapter adapter;

    public ListRefresher(ArrayList arrayList, ArrayList arrayList2, BaseAdapter arrayAdapter, ListView listView2, int i) {
        this.items = arrayList;
        this.source = arrayList2;
        this.adapter = arrayAdapter;
        this.listView = listView2;
        this.position = i;
    }

    public void run() {
        try {
            // The copy needs both lists; with a null source, items keeps its old contents.
            if (this.items != null && this.source != null) {
                this.items.clear();
                this.items.addAll(this.source);
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            if (this.listView != null) {
                // Selection comes after notifyDataSetChanged so it applies to the refreshed data.
                this.listView.setSelection(this.position);
                this.listView.invalidateViews();
                this.listView.forceLayout();
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
