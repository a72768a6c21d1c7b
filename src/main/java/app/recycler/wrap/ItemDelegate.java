package app.recycler.wrap;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Per-item callbacks that take the holder's item view type alongside the holder.
 */
public interface ItemDelegate<VH extends RecyclerView.ViewHolder> {
    void bindItem(VH holder, int position);

    boolean onFailedToRecycleItem(VH holder, int position);

    void unbindItem(VH holer, int position);

    void bindItemPlain(VH holder, int position);
}
