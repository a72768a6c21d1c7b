/*
 * Toggles the checked flag of the tapped day in the day selector list, then tells the adapter to
 * redraw. The list's adapter must return DaySelectorAdapter.DayItem objects and extend
 * BaseAdapter, or the casts throw.
 */
package app.schedule.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorAdapter;

/**
* Listener for day item click
*/
public final class DaySelectorItemClickListener implements AdapterView.OnItemClickListener {
    public final DaySelectorActivity ego;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        DaySelectorActivity daySel = ego;
        DaySelectorAdapter.DayItem item = (DaySelectorAdapter.DayItem) daySel.dayListView.getAdapter().getItem(index);
        // The flag lives on the adapter's item object, so the change stays in the adapter's data
        // and not only in the row view.
        item.checked = !item.checked;
        ((BaseAdapter) daySel.dayListView.getAdapter()).notifyDataSetChanged();
    }

    public DaySelectorItemClickListener(DaySelectorActivity daySelectorActivity) {
        this.ego = daySelectorActivity;
    }
}
