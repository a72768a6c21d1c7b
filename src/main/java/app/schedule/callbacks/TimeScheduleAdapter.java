/*
 * List adapter for one day's entries. Each row shows an entry's action and time. Tapping a row
 * starts editing that entry and opens a settings dialog, and the delete icon opens a confirmation
 * dialog carrying the row index. Both click handlers cast the host to TimeSchedulingActivity. Rows
 * are recycled through a holder in the tag: the shared listeners are attached once per inflated
 * view, and the row position is refreshed on every bind.
 */
package app.schedule.callbacks;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.schedule.dialogs.DeleteScheduleDialog;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Objects;

import app.schedule.model.ScheduleEntry;

public class TimeScheduleAdapter extends BaseAdapter
{
    /**
     * The selected day's list, read live, so changes appear after notifyDataSetChanged.
     */
    public final List<ScheduleEntry> schedules;
    /**
     * This must be a TimeSchedulingActivity when a click arrives, or the casts in both click
     * handlers throw ClassCastException.
     */
    public final ScheduleDataListener host;

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int schedulePosition)
    {
        return schedules.get(schedulePosition);
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so it changes when entries are inserted or removed before
        // this row.
        return position;
    }

    @Override
    public View getView(int position, View scheduleView, ViewGroup parent)
    {
        TimeItemHolder holder = null;

        ScheduleEntry schedule = schedules.get(position);

        // A new view gets inflated, its views are cached in a holder, and the bold typeface and
        // both listeners are set once. A recycled view reuses the holder from its tag.
        if (scheduleView == null)
        {
            holder = new TimeItemHolder();
            LayoutInflater inflater = LayoutInflater.from(PelvilorApplication.appContext);
            scheduleView = inflater.inflate(R.layout.layout_time_scheduling_item, null);
            holder.actionText = scheduleView.findViewById(R.id.actionText);
            holder.timeText = scheduleView.findViewById(R.id.timeText);
            holder.deleteButton = scheduleView.findViewById(R.id.deleteScheduleImage);

            holder.actionText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            holder.timeText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));

            // Every row shares these two listener objects, and they find their row through the
            // tags set on each bind.
            holder.deleteButton.setOnClickListener(deleteClickListener);
            scheduleView.setOnClickListener(rowClickListener);

            scheduleView.setTag(holder);
        }
        else
        {
            holder = (TimeItemHolder) scheduleView.getTag();
        }

        holder.actionText.setText(schedule.getAction());
        holder.timeText.setText(schedule.getTime());
        // The color is reset to black on every bind, replacing any color a recycled view still
        // had.
        int color = holder.actionText.getContext().getResources().getColor(R.color.black);
        holder.actionText.setTextColor(color);
        color = holder.timeText.getContext().getResources().getColor(R.color.black);
        holder.timeText.setTextColor(color);
        // These are refreshed on every bind because a recycled view may now show a different row.
        // The delete handler reads the button tag, and the row handler reads the holder position.
        holder.deleteButton.setTag(position);
        holder.position = position;

        return scheduleView;
    }

    public TimeScheduleAdapter(List<ScheduleEntry> schedulesForSelectedDay, ScheduleDataListener host) {
        this.schedules = schedulesForSelectedDay;
        this.host = host;
    }

    /**
    * One row in time list
     */
    public class TimeItemHolder
    {
        public TextView actionText;
        public TextView timeText;
        public ImageView deleteButton;
        /**
         * The position last bound to this view, read by the row click handler.
         */
        public int position;
    }

    /**
     * Click handler for delete button
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This is the list position stored by getView. It is handed to the dialog under the
            // key "id".
            int id = (Integer) view.getTag();
            TimeSchedulingActivity timeMan = (TimeSchedulingActivity) host;
            Objects.requireNonNull(timeMan);
            DeleteScheduleDialog newFragment = new DeleteScheduleDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            newFragment.setArguments(bundle);
            // The dialog is shown through the activity's fragment manager with the tag
            // "deleteSchedule".
            newFragment.show(timeMan.getFragmentManager(), "deleteSchedule");
        }
    };

    /**
     * Click handler for row
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row view's tag is its holder, so this is the position last bound to that row.
            int cellPosition = ((TimeScheduleAdapter.TimeItemHolder) view.getTag()).position;
            TimeScheduleAdapter adapter = TimeScheduleAdapter.this;
            TimeSchedulingActivity timeMan = (TimeSchedulingActivity) adapter.host;
            EditableScheduleManager editableScheduleManager = (EditableScheduleManager) timeMan.presenter;
            ScheduleEntry entry = (ScheduleEntry) adapter.getItem(cellPosition);
            // The check below reads presenter.original only after beginEdit has run for the tapped
            // entry.
            editableScheduleManager.beginEdit(entry);
            // An original entry whose category is exactly "trigger_type" gets the alternate
            // dialog. Every other category gets the standard settings dialog.
            if (!((EditableScheduleManager) timeMan.presenter).original.getCategory().contentEquals("trigger_type")) {
                timeMan.showSettingsDialog();
            }
            else
            {
                timeMan.showAlternateSettingsDialog();
            }
        }
    };
}
