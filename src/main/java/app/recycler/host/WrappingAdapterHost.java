package app.recycler.host;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.wrap.WrappingAdapter;

/**
 * Wrapping adapter that runs at most one operation over the wrapped items at a time (for example a
 * drag). A change reported by the wrapped adapter while it runs cancels it.
 */
public class WrappingAdapterHost<VH extends RecyclerView.ViewHolder> extends WrappingAdapter<VH> {
    public boolean operationActive;

    public WrappingAdapterHost(RecyclerView.Adapter<VH> wrapped) {
        super(wrapped);
    }

    public boolean isOperationActive() {
        return operationActive;
    }

    /**
     * Ends the running operation and rebinds every item, since the wrapped data changed under it.
     */
    public void cancelOperation() {
        operationActive = false;
        notifyDataSetChanged();
    }
}
