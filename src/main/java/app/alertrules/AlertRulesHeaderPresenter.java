/*
 * Builds the alert-rules screen's view. It inflates the main layout, appends a footer row labelled
 * for creating a rule, looks up the empty-list text and the italic hint, and sends footer clicks
 * to a ClickDispatcher.
 */
package app.alertrules;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import views.BaseViewHolder;
import app.ui.ClickDispatcher;
import app.ui.DrmFactory;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class AlertRulesHeaderPresenter<V extends AlertRulesView> extends BaseViewHolder<V> {
    /**
     * Holds the view with id noRulesText from rootView, not the footer's own text view.
     */
    public TextView footerText;

    public View.OnClickListener clickListener = new ClickDispatcher(this, 1);

    public AlertRulesHeaderPresenter(V view) {
        super(view);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(R.layout.fragment_alert_rules, viewGroup, false);

        // The footer is inflated with no parent and added below the list.
        View footerView = inflater.inflate(R.layout.layout_add_time_scheduling_item, null, false);
        ((ViewGroup) rootView).addView(footerView);
        TextView title = (TextView) footerView.findViewById(R.id.footerText);
        title.setText("Create analytics alert rule");

        // Each call styles the given text view and returns the view found by id in rootView
        footerText = (TextView) DrmFactory.setFontAndFind(0, (TextView) footerView.findViewById(R.id.footerText), rootView, R.id.noRulesText);
        // This second call styles footerText again, this time with 2, and returns the hint view.
        TextView hint = (TextView) DrmFactory.setFontAndFind(2, footerText, rootView, R.id.alertRulesHint);

        hint.setTypeface(AppUtils.getTypefaceForStyle(Typeface.ITALIC));

        footerView.setOnClickListener(clickListener);

        return rootView;
    }
}
