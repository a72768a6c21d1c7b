package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a fragment's view. The fragment attaches the returned view, so implementations inflate
 * without attaching it to the container.
 */
public interface ViewHolder {
    View createView(LayoutInflater inflater, ViewGroup container);
}
