package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

/**
 * Device rows take one grid cell; the footer row (retryCount 1) spans the whole width.
 */
public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final ActivityDeviceList activity;
    public final GridLayoutManager layoutManager;

    public GridSpanLookup(ActivityDeviceList activity, GridLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return activity.deviceAdapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
    }
}
