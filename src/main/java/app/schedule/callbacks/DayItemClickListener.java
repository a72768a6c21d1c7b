/*
 * Opens the time scheduling screen for the tapped day row. It passes the row index as
 * "schedulePosition" and carries over the category filter from the day activity's own launch
 * intent when one is active.
 */
package app.schedule.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;

/**
* Click handler for days in day list
 */
public final class DayItemClickListener implements AdapterView.OnItemClickListener {
    public final DaySchedulingActivity ego;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        DaySchedulingActivity daySel = ego;
        int i = DaySchedulingActivity.INITIAL_INDEX;

        Intent sched = new Intent(daySel, TimeSchedulingActivity.class);
        sched.putExtra("schedulePosition", index);
        if (daySel.hasCategoryFilter())
        {
            // getExtras returns null for an intent without extras. So whenever hasCategoryFilter
            // is true, the launch intent must carry "categoryFilterKey".
            sched.putExtra("categoryFilterKey", daySel.getIntent().getExtras().getInt("categoryFilterKey"));

        }
        daySel.startActivity(sched);
    }

    public DayItemClickListener(DaySchedulingActivity daySchedulingActivity) {
        this.ego = daySchedulingActivity;
    }
}
