/*
 * Walks chains of wrapping adapters, where each WrapperDelegate maps a position in itself to a
 * wrapped adapter and a position there through an AdapterPointer. findAncestorOfType and buildPath
 * go inward from an outer adapter, resetting the pointer before each step so that an unfilled
 * pointer reads as no mapping. dispatchAlongPath goes back outward along a path recorded by
 * buildPath. A position of -1 ends a walk and is reported as failure.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.wrap.AdapterItem;
import app.recycler.wrap.AdapterPointer;
import app.recycler.wrap.ItemBucket;
import app.recycler.wrap.WrapperDelegate;

import java.util.ArrayList;
import java.util.List;

public class ViewParentWalker {

    //---------------------------------------------------------------
    // === Helper methods to walk the ancestors of an adapter ===
    //---------------------------------------------------------------

    public static <T> T findAncestorOfType(RecyclerView.Adapter adapter, Class<T> adapterType, int position) {
        // Returns the first adapter of the wanted type, checking the starting adapter and then
        // each wrapped adapter reached, outermost first. Returns null if the type is absent or the
        // position maps to -1 on the way. Example: an outer wrapper maps position 4 to 1 in a
        // non-wrapper inner adapter, giving [outer, inner].
        ArrayList<AdapterItem> validAdapters = new ArrayList<>();
        AdapterPointer pointer = new AdapterPointer();
        validAdapters.clear();
        validAdapters.add(new AdapterItem(adapter, null));
        while (position != -1 && adapter instanceof WrapperDelegate) {
            WrapperDelegate wrapper = (WrapperDelegate)adapter;
            pointer.adapter = null;
            pointer.position = -1;
            wrapper.bindWrapperPosition(pointer, position);
            position = pointer.position;
            final RecyclerView.Adapter xadapter;
            if ((xadapter = pointer.adapter) != null && position != -1) {
                validAdapters.add(new AdapterItem(xadapter, null));
            }
            adapter = pointer.adapter;
            if (adapter == null) break;
        }
        if (position == -1) validAdapters.clear();
        if (position == -1) return null;

        for (AdapterItem item : validAdapters) {
            if (adapterType.isInstance(item.adapter)) {
                return adapterType.cast(item.adapter);
            }
        }
        return null;
    }


    /**
     * Follows positions from sink inward until source is reached and returns the position within
     * source, recording each adapter passed in outPath from sink to source. With source null, the
     * walk runs until an adapter is not a wrapper, and that last position is returned. A null
     * sink, a -1 mapping, or stopping short of a non-null source gives -1 and an empty outPath.
     */
    public static int buildPath(RecyclerView.Adapter sink, RecyclerView.Adapter source, Object item, int position, ItemBucket outPath) {
        AdapterPointer pointer = new AdapterPointer();
        if (outPath != null) outPath.items.clear();
        RecyclerView.Adapter adapter;

        if (sink == null) position = -1;
        else {
            if (outPath != null) {
                AdapterItem pathItem = new AdapterItem(sink, null);
                outPath.items.add(pathItem);
            }

            adapter = sink;
            while (position != -1 && adapter != source) {
                if (!(adapter instanceof WrapperDelegate)) {
                    if (source != null) position = -1;
                    break;
                }

                WrapperDelegate wrapper = (WrapperDelegate)adapter;
                pointer.adapter = null;
                pointer.position = -1;
                wrapper.bindWrapperPosition(pointer, position);
                position = pointer.position;
                RecyclerView.Adapter xadapter;
                if ((xadapter = pointer.adapter) != null && position != -1 && outPath != null) {
                    AdapterItem pathItem = new AdapterItem(xadapter, null);
                    outPath.items.add(pathItem);
                }
                adapter = pointer.adapter;
                if (adapter == null) break;
            }
            if (source != null && adapter != source) position = -1;
        }


        if (item != null) position = -1;
        if (position == -1 && outPath != null)outPath.items.clear();

        return position;
    }

    /**
     * Path entries run from the sink at index 0 inward; a null startAt means the last entry, and a
     * null stopAt the first. Each step casts the previous entry to WrapperDelegate to map the
     * position outward, which holds for buildPath paths. Example with [sink, A, B]: A maps B's
     * position, then sink maps A's result. An adapter not on the path gives -1.
     */
    public static int dispatchAlongPath(ItemBucket path, RecyclerView.Adapter startAt, RecyclerView.Adapter stopAt, int position) {
        // Dispatch in reverse direction, towards the sink
        final List<AdapterItem> items = path.items;
        final int n = items.size();
        int iStart = -1;
        int iStop = -1;
        if (startAt == null) iStart = n - 1;
        if (stopAt == null) iStop = 0;
        if (startAt != null || stopAt != null) {
            for (int i = 0; i < n; i++) {
                AdapterItem pathItem = items.get(i);
                if (startAt != null && pathItem.adapter == startAt) iStart = i;
                if (stopAt != null && pathItem.adapter == stopAt) iStop = i;
            }
        }
        if (iStart != -1 && iStop != -1 && iStop <= iStart) {
            // ...dispatch along the chain
            for (int i = iStart; i > iStop; --i) {
                AdapterItem startItem = items.get(i);
                AdapterItem receiver = items.get(i - 1);
                WrapperDelegate wrapper = (WrapperDelegate) receiver.adapter;
                position = wrapper.findWrappedPosition(startItem, position);
                if (position == -1) break;
            }
        } else position = -1;
        return position;
    }
}
