/*
 * Adds to the item callbacks a mapping between wrapper positions and positions in the wrapped
 * adapter.
 */
package app.recycler.wrap;

import androidx.recyclerview.widget.RecyclerView;

public interface WrapperDelegate<VH extends RecyclerView.ViewHolder> extends ItemDelegate<VH> {
    void bindWrapperPosition(AdapterPointer pointer, int position);

    int findWrappedPosition(AdapterItem item, int defaultPosition);
}
