package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the view that createView built, which the fragment stores in view, and the events target
 * it was created for. The base class builds no view.
 */
public class BaseViewHolder<V> implements ViewHolder {
    public V events;
    public View view;

    public BaseViewHolder() {
    }

    public BaseViewHolder(V events) {
        this.events = events;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
