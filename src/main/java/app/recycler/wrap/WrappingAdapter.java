/*
 * Presents one wrapped adapter as its own, passing item count, ids, view types, holder creation
 * and attach, detach and recycle events through to it. The wrapped adapter's change events return
 * through a weak observer and are re-announced by this adapter. Those relays, apart from payload
 * changes, cast this adapter to WrappingAdapterHost, so they only work when the runtime object is
 * also a host. While the host reports an active operation, a relay cancels that operation instead
 * of notifying. Lifecycle callbacks pass the holder's item view type where ItemDelegate expects a
 * position.
 */
package app.recycler.wrap;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.host.WrappingAdapterHost;

import java.util.Collections;
import java.util.List;

public class WrappingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements WrapperDelegate<VH>,
        WeakAdapterObserver.ChangeListener {
    /**
     * A shared immutable empty list, used by the two-argument onBindViewHolder.
     */
    public static final List<Object> EMPTY_PAYLOADS = Collections.emptyList();

    public RecyclerView.Adapter<VH> wrapped;

    public WrappingAdapter(RecyclerView.Adapter<VH> wrapped) {
        this.wrapped = wrapped;

        // The observer holds this adapter only weakly, so registering on the wrapped adapter does
        // not keep the wrapper alive. Its payload is null because every event comes from the
        // single wrapped adapter.
        WeakAdapterObserver observer = new WeakAdapterObserver(this, wrapped, null);
        wrapped.registerAdapterDataObserver(observer);

        // Stable ids mirror the wrapped adapter's. The call works here because RecyclerView
        // rejects setHasStableIds once observers are registered, and none are registered on this
        // adapter yet during construction.
        this.setHasStableIds(wrapped.hasStableIds());
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        // The holder's view type, not its adapter position, goes into the position argument.
        this.unbindItem(holder, holder.getItemViewType());
    }

    @Override
    public void onViewRecycled(VH holder) {
        this.bindItemPlain(holder, holder.getItemViewType());
    }

    public boolean hasWrapped() {
        return wrapped != null;
    }

    @Override
    public void bindItem(VH holder, int position) {
        // A wrapped adapter that implements ItemDelegate gets bindItem; any other adapter gets its
        // plain attach callback.
        if (hasWrapped()) {
            if (wrapped instanceof ItemDelegate) {
                ((ItemDelegate<VH>) wrapped).bindItem(holder, position);
            } else {
                wrapped.onViewAttachedToWindow(holder);
            }
        }
    }

    @Override
    public void bindItemPlain(VH holder, int position) {
        throw null;
    }

    @Override
    public final void onRangeChangedWithPayload(RecyclerView.Adapter adapter, Object payload, int start, int count, Object somePayload) {
        // Unlike the other relays, this one notifies immediately without checking the host for an
        // active operation, and it passes the adapter's own payload through.
        notifyItemRangeChanged(start, count, somePayload);
    }

    @Override
    public void unbindItem(VH holder, int position) {
        if (hasWrapped()) {
            if (wrapped instanceof ItemDelegate) {
                ((ItemDelegate<VH>) wrapped).unbindItem(holder, position);
            } else {
                wrapped.onViewDetachedFromWindow(holder);
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike the other delegations, this does not check hasWrapped, so wrapped must be set
        // before holders are created.
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // With no wrapped adapter, the list is empty, ids are NO_ID and every view type is 0.
        return hasWrapped() ? wrapped.getItemCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return hasWrapped() ? wrapped.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        return hasWrapped() ? wrapped.getItemViewType(position) : 0;
    }

    @Override
    public void bindWrapperPosition(AdapterPointer pointer, int position) {
        // Positions map one to one, so the pointer receives the wrapped adapter and the same
        // position.
        pointer.adapter = wrapped;
        pointer.position = position;
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        throw null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, EMPTY_PAYLOADS);
    }

    @Override
    public final void onAdapterChanged(RecyclerView.Adapter adapter, Object payload) {
        WrappingAdapterHost hosts = (WrappingAdapterHost) this;
        // An active host operation is cancelled rather than interrupted with a full refresh.
        if (hosts.isOperationActive()) {
            hosts.cancelOperation();
        } else {
            hosts.notifyDataSetChanged();
        }
    }

    @Override
    public final void onRangeInserted(RecyclerView.Adapter adapter, Object payload, int start, int count) {
        WrappingAdapterHost hosts = (WrappingAdapterHost) this;
        if (hosts.isOperationActive()) {
            hosts.cancelOperation();
        } else {
            // The start and count are re-announced unchanged, since positions in the wrapper and
            // the wrapped adapter coincide.
            hosts.notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public final void onRangeRemoved(RecyclerView.Adapter adapter, Object payload, int start, int count) {
        WrappingAdapterHost hosts = (WrappingAdapterHost) this;
        if (hosts.isOperationActive()) {
            hosts.cancelOperation();
        } else {
            hosts.notifyItemRangeRemoved(start, count);
        }
    }

    @Override
    public boolean onFailedToRecycleItem(VH holder, int position) {
        boolean ret = false;
        if (hasWrapped()) {
            // ItemDelegate adapters decide through onFailedToRecycleItem, and others through
            // onFailedToRecycleView. With nothing wrapped, the result is false.
            ret = wrapped instanceof ItemDelegate
                    ? ((ItemDelegate<VH>) wrapped).onFailedToRecycleItem(holder, position)
                    : wrapped.onFailedToRecycleView(holder);
        }
        return ret;
    }

    @Override
    public int findWrappedPosition(AdapterItem item, int defaultPosition) {
        // Returns the given position unchanged only when the item belongs to this wrapped adapter
        // by identity, and -1 for any other adapter.
        return item.adapter == wrapped ? defaultPosition : -1;
    }

    @Override
    public final void onRangeMoved(RecyclerView.Adapter adapter, Object payload, int fromPosition, int toPosition, int itemCount) {
        WrappingAdapterHost hosts = (WrappingAdapterHost) this;
        if (hosts.isOperationActive()) {
            hosts.cancelOperation();
        } else if (itemCount == 1) {
            hosts.notifyItemMoved(fromPosition, toPosition);
        } else {
            throw new IllegalStateException(
                    "itemCount should be always 1  (actual: " + itemCount + ")");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (hasWrapped()) {
            // Attach and detach pass through only when an adapter is wrapped.
            wrapped.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (hasWrapped()) {
            wrapped.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        // The view type again stands in for the position argument.
        return onFailedToRecycleItem(holder, holder.getItemViewType());
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        // Despite its name, this variable holds the holder's view type.
        int position = holder.getItemViewType();
        bindItem(holder, position);
    }
}
