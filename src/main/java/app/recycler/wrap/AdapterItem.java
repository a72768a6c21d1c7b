/*
 * Pairs an item with the adapter it belongs to, and findWrappedPosition compares that adapter by
 * identity.
 */
package app.recycler.wrap;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterItem {
    public final RecyclerView.Adapter adapter;
    public final Object item;

    public AdapterItem(RecyclerView.Adapter adapter, Object item) {
        this.adapter = adapter;
        this.item = item;
    }
}
