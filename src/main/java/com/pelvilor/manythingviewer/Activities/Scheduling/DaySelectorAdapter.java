/*
 * Supplies seven weekday rows, Monday to Sunday, to a list widget. The row whose index equals
 * selectedDay lists the time and the action of every entry in two stacked layouts and hides its
 * checkbox. Every other row hides those layouts and shows a checkbox set from its DayItem. Row
 * views are recycled through a holder stored in the view tag, so each pass through getView must
 * set every widget's state again.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;
import app.schedule.model.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

public class DaySelectorAdapter extends BaseAdapter {
    /**
     * Shown in full on the selected row; nothing here filters these entries by their day.
     */
    public final List<ScheduleEntry> entries;
    /**
     * Zero-based row index that matches the order of items, so 0 is Monday and 6 is Sunday; a
     * value outside 0..6 puts every row in the checkbox state.
     */
    public final int selectedDay;
    public final List<DayItem> items;

    public DaySelectorAdapter(List<ScheduleEntry> entries, int selectedDay) {
        this.entries = entries;
        this.selectedDay = selectedDay;
        items = new ArrayList<>();
        // The order of these adds fixes the position-to-day mapping that selectedDay relies on,
        // and each day starts unchecked.
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.monday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tuesday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.wednesday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.thursday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.friday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.saturday), false));
        items.add(new DayItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.sunday), false));
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        // DayItem does not override hashCode, so the id is the object's identity hash, which stays
        // fixed because items are built once in the constructor.
        return items.get(position).hashCode();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder;
        View row;

        // Views and the holder are built only when there is no recycled row; findViewById and the
        // bold typeface then run once per row view, not on every bind.
        if (convertView == null) {
            holder = new DayViewHolder();
            LayoutInflater inflater = LayoutInflater.from(PelvilorApplication.appContext);
            // Inflating with a null parent drops the layout parameters of the XML root view.
            row = inflater.inflate(R.layout.layout_day_selector_item, null);
            holder.dayView = row.findViewById(R.id.dayText);
            holder.checkBox = row.findViewById(R.id.checkBox);
            holder.timeLayout = row.findViewById(R.id.timeText);
            holder.actionLayout = row.findViewById(R.id.actionText);
            holder.dayView.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (DayViewHolder) row.getTag();
        }

        DayItem item = items.get(position);
        holder.dayView.setText(item.text);

        // A recycled row may come from either state, so both branches set the visibility of all
        // three widgets.
        if (position == selectedDay) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);

            LinearLayout timeLayout = holder.timeLayout;
            List<ScheduleEntry> scheduleEntries = entries;
            // Clearing first stops a rebound row from piling up text views each time getView runs.
            timeLayout.removeAllViews();
            for (int i = 0; i < scheduleEntries.size(); ++i) {
                timeLayout.addView(createTextView(scheduleEntries.get(i).getTime()));
            }
            LinearLayout actionLayout = holder.actionLayout;
            // Both loops walk the same list in the same order, so the nth time line lines up with
            // the nth action line.
            List<ScheduleEntry> actionEntries = entries;
            actionLayout.removeAllViews();
            for (int i = 0; i < actionEntries.size(); ++i) {
                actionLayout.addView(createTextView(actionEntries.get(i).getAction()));
            }
        } else {
            // INVISIBLE keeps the layouts' space in the row, while GONE, used for the checkbox on
            // the selected row, removes it.
            holder.timeLayout.setVisibility(View.INVISIBLE);
            holder.actionLayout.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.checked);
        }
        return row;
    }

    /**
     * Builds a bold black line from the application context; appending to a new, empty TextView
     * gives the same text as setting it.
     */
    public final TextView createTextView(String zone) {
        TextView textView = new TextView(PelvilorApplication.appContext);
        textView.append(zone);
        textView.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    public class DayViewHolder {
        public TextView dayView;
        public CheckBox checkBox;
        public LinearLayout timeLayout;
        public LinearLayout actionLayout;
    }

    public class DayItem {
        public String text;
        public boolean checked;

        public DayItem(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }
    }
}
