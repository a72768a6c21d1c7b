/*
 * Mutable adapter-and-position pair filled by bindWrapperPosition, where -1 means no position has
 * been set yet.
 */
package app.recycler.wrap;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterPointer {
    public RecyclerView.Adapter adapter;
    public int position = -1;
}
