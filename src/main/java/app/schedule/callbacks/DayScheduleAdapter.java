/*
 * List adapter for the day overview. Each row is one key of the day map and shows the day name,
 * with that day's times and actions stacked one per line. Rows are recycled through a holder
 * stored in the view tag, so inflation and typeface setup run only for new views. The row position
 * is used directly as the map key, so keys are expected to run from 0 to size minus 1.
 */
package app.schedule.callbacks;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Map;

import app.schedule.model.ScheduleEntry;

public class DayScheduleAdapter extends BaseAdapter
{
    /**
     * Shared map from day index to that day's entries. It is read live, so changes appear after
     * notifyDataSetChanged.
     */
    public final Map<Integer, List<ScheduleEntry>> schedulesByDay;

    @Override
    public int getCount()
    {
        // There is one row per key, including days whose list is empty.
        return schedulesByDay.size();
    }

    @Override
    public Object getItem(int schedulePosition)
    {
        // Returns the whole list for that day, or null when the position is not a key.
        return schedulesByDay.get(schedulePosition);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View scheduleView = convertView;
        DayViewHolder holder = null;

        // The position must be a key in the map, because both loops below call size on this list.
        List<ScheduleEntry> schedulesForThisDay = schedulesByDay.get(position);

        // A new view gets inflated, its three text views are cached in a holder, and they are set
        // bold once. A recycled view reuses the holder from its tag instead.
        if (scheduleView == null)
        {
            holder = new DayViewHolder();
            LayoutInflater inflater = LayoutInflater.from(PelvilorApplication.appContext);
            // With a null parent, the layout params of the layout's root are not applied.
            scheduleView = inflater.inflate(R.layout.layout_day_scheduling_item, null);
            holder.dayText = scheduleView.findViewById(R.id.dayText);
            holder.timeText = scheduleView.findViewById(R.id.timeText);
            holder.actionText = scheduleView.findViewById(R.id.actionText);
            holder.dayText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            holder.timeText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            holder.actionText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            scheduleView.setTag(holder);
        }
        else
        {
            holder = (DayViewHolder) scheduleView.getTag();
        }

        // The day label comes from the row position, not from the entries.
        String labelToDisplay = ScheduleEntry.getDayName(position);
        holder.dayText.setText(labelToDisplay);

        // The text is cleared first because a recycled view still holds the previous day's text.
        holder.actionText.setText("");
        // Each action is appended in black with a newline before every item but the first. For
        // example, actions A and B give "A\nB".
        for (int i = 0; i < schedulesForThisDay.size(); i++)
        {
            labelToDisplay = schedulesForThisDay.get(i).getAction();
            SpannableString text = new SpannableString(labelToDisplay);
            int color = holder.actionText.getContext().getResources().getColor(R.color.black);
            text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (i > 0)
            {
                holder.actionText.append("\n");
            }
            holder.actionText.append(text);
        }

        // Times use the same pattern, so line i of the time column lines up with line i of the
        // action column.
        holder.timeText.setText("");
        for (int i = 0; i < schedulesForThisDay.size(); i++)
        {
            labelToDisplay = schedulesForThisDay.get(i).getTime();
            SpannableString text = new SpannableString(labelToDisplay);
            int color = holder.timeText.getContext().getResources().getColor(R.color.black);
            text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (i > 0)
            {
                holder.timeText.append("\n");
            }
            holder.timeText.append(text);
        }

        return scheduleView;
    }

    public DayScheduleAdapter(Map<Integer, List<ScheduleEntry>> schedulesByDay)
    {
        this.schedulesByDay = schedulesByDay;
    }


    /**
     * Caches a row's text views so that findViewById runs only once per inflated view.
     */
    public class DayViewHolder
    {
        public TextView dayText;
        public TextView timeText;
        public TextView actionText;
    }
}
