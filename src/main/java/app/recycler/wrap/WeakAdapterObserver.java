/*
 * Relays a RecyclerView adapter's data-change events to a ChangeListener, adding the source
 * adapter and the payload given at construction to each event. The listener and adapter are held
 * only through weak references, so this registration does not keep them reachable. Once either has
 * been collected, events are silently dropped.
 */
package app.recycler.wrap;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class WeakAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final WeakReference<ChangeListener> itemsRef;
    public final WeakReference<RecyclerView.Adapter> adapterRef;
    public final Object payload;

    public WeakAdapterObserver(ChangeListener listener, RecyclerView.Adapter adapter, Object payload) {
        this.itemsRef = new WeakReference<>(listener);
        this.adapterRef = new WeakReference<>(adapter);
        // the payload identifies this registration in every forwarded event
        this.payload = payload;
    }

    @Override
    public void onChanged() {
        // Each reference is read once into a local, so it cannot be cleared between the null check
        // and the call.
        ChangeListener listener = itemsRef.get();
        RecyclerView.Adapter adapterObj = adapterRef.get();

        if (listener != null && adapterObj != null) {
            listener.onAdapterChanged(adapterObj, payload);
        }
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        ChangeListener listener = itemsRef.get();
        RecyclerView.Adapter adapterObj = adapterRef.get();

        if (listener != null && adapterObj != null) {
            listener.onRangeInserted(adapterObj, payload, start, count);
        }
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        ChangeListener listener = itemsRef.get();
        RecyclerView.Adapter adapterObj = adapterRef.get();

        if (listener != null && adapterObj != null) {
            listener.onRangeRemoved(adapterObj, payload, start, count);
        }
    }

    /**
     * The adapter's own change payload arrives as somePayload. The payload forwarded alongside it
     * is the one given to the constructor.
     */
    @Override
    public void onItemRangeChanged(int start, int count, Object somePayload) {
        // Changes that were notified without a payload also arrive here, with somePayload set to
        // null.
        ChangeListener listener = itemsRef.get();
        RecyclerView.Adapter adapterObj = adapterRef.get();

        if (listener != null && adapterObj != null) {
            listener.onRangeChangedWithPayload(adapterObj, payload, start, count, somePayload);
        }
    }

    @Override
    public void onItemRangeMoved(int from, int to, int count) {
        // from, to and count are forwarded unchanged, and it is the listener that decides what a
        // count other than one means.
        ChangeListener listener = itemsRef.get();
        RecyclerView.Adapter adapterObj = adapterRef.get();

        if (listener != null && adapterObj != null) {
            listener.onRangeMoved(adapterObj, payload, from, to, count);
        }
    }

    /**
     * Each callback receives the source adapter and the registration payload ahead of the event's
     * own arguments.
     */
    public interface ChangeListener {
        void onRangeChangedWithPayload(RecyclerView.Adapter adapter, Object payload, int start, int count,
                                                   Object somePayload);

        void onRangeInserted(RecyclerView.Adapter adapter, Object payload, int start, int count);

        void onRangeRemoved(RecyclerView.Adapter adapter, Object payload, int start, int count);

        void onAdapterChanged(RecyclerView.Adapter adapter, Object payload);

        void onRangeMoved(RecyclerView.Adapter adapter, Object payload, int from, int to, int count);
    }
}
