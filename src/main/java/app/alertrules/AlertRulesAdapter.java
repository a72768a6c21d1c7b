/*
 * Feeds a ListView with one row per AlertRule. Each row shows the rule's present cameras and
 * groups on one bold line and its absent ones on another. Rows are recycled through a ViewHolder
 * kept in the view's tag. Two listeners are shared by all rows and find the rule at click time: a
 * tap on the delete image passes the rule to removeRule, and a tap on the row passes it to
 * onRuleRemoved on the AlertRulesView.
 */
package app.alertrules;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.rules.AlertRule;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

public class AlertRulesAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. Counting, binding and both click listeners index into this
     * same list, so a click reads whatever rule now sits at the stored index.
     */
    public List<AlertRule> rules;
    public AlertRulesView presenter;

    public View.OnClickListener deleteClickListener = new SwitchClickListener(this, 0);
    public View.OnClickListener rowClickListener = new RowClickListener(this, 0);

    public AlertRulesAdapter(List<AlertRule> rules, AlertRulesView presenter) {
        this.rules = rules;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int i) {
        return rules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        AlertRule rule = rules.get(i);

        // Listeners and fonts are set only when a row is first inflated. The listeners read the
        // index from tags at click time, so they stay correct after the view is reused for another
        // position.
        if(convertView == null) {
            holder = new ViewHolder();

            LayoutInflater li = LayoutInflater.from(PelvilorApplication.appContext);
            convertView = li.inflate(R.layout.layout_alert_rules_item, null);
            holder.presentText = (TextView) convertView.findViewById(R.id.presentText);
            holder.absentText = (TextView) convertView.findViewById(R.id.absentText);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteScheduleImage);

            holder.presentText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
            holder.absentText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));

            holder.deleteImage.setOnClickListener(deleteClickListener);

            convertView.setOnClickListener(rowClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cameras come before groups, and null lists are skipped. For example, present cameras [A,
        // B] with null present groups give "A, B", and if all four lists are null both lines are
        // empty.
        ArrayList<String> presentStrings = new ArrayList<>();
        ArrayList<String> absentStrings = new ArrayList<>();

        if(rules.get(i).getPresentCameras() != null) {
            presentStrings.addAll(rules.get(i).getPresentCameras());
        }

        if(rules.get(i).getPresentGroups() != null) {
            presentStrings.addAll(rules.get(i).getPresentGroups());
        }

        if(rules.get(i).getAbsentCameras() != null) {
            absentStrings.addAll(rules.get(i).getAbsentCameras());
        }

        if(rules.get(i).getAbsentGroups() != null) {
            absentStrings.addAll(rules.get(i).getAbsentGroups());
        }

        holder.presentText.setText(TextUtils.join(", ", presentStrings));
        holder.absentText.setText(TextUtils.join(", ", absentStrings));

        // Refreshed on every bind so that a recycled row reports its new index. The delete
        // listener reads the image's Integer tag, and the row listener reads the holder's
        // position.
        holder.deleteImage.setTag(Integer.valueOf(i));
        holder.position = i;

        return convertView;
    }

    public class ViewHolder {
        public TextView presentText;
        public TextView absentText;
        public ImageView deleteImage;
        public int position;
    }
}
