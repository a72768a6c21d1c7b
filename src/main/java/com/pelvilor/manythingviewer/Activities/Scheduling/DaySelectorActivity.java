/*
 * Screen, titled with the apply-to-other-days string, that lists days through a
 * DaySelectorAdapter. The adapter is built from a list passed in the intent and a starting day.
 * Row taps go to a DaySelectorItemClickListener and the apply button to a ClickHandler, and both
 * receive this activity.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.poll.HeaderView;
import app.schedule.callbacks.DaySelectorItemClickListener;
import app.ui.ClickHandler;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

public class DaySelectorActivity extends ActivityPelvilorActivity {

    /**
     * Used as the day when the intent has no day extra.
     */
    public static final int INITIAL_DAY = 0;

    public View.OnClickListener applyClickListener = new ClickHandler(this, 12);
    public AdapterView.OnItemClickListener dayItemClickListener = new DaySelectorItemClickListener(this);

    public ListView dayListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_selector);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        HeaderView headerView = new HeaderView(header, this);

        TextView applyText = (TextView) findViewById(R.id.apply);
        applyText.setTypeface(AppUtils.getTypefaceForStyle(0));

        headerView.titleEdit.setVisibility(View.VISIBLE);
        headerView.titleEdit.setText(getString(R.string.apply_to_other_days));

        dayListView = (ListView) findViewById(R.id.listView);
        dayListView.setOnItemClickListener(dayItemClickListener);

        // Read the list passed in the intent bundle
        List bundleList;
        Bundle extras = getIntent().getExtras();
        // Inside the condition, extras is reassigned to the nested bundle stored under the key
        // bundle, so the next line reads bundleList from that inner bundle.
        if (extras != null && (extras = extras.getBundle("bundle")) != null &&
                (extras.getSerializable("bundleList") != null)) {
            bundleList = (List) extras.getSerializable("bundleList");
        } else {
            // A missing level (extras, the nested bundle or the list) gives an empty list, so the
            // adapter never receives null here.
            bundleList = new ArrayList<>();
        }
        int day = getIntent().getIntExtra("day", INITIAL_DAY);
        dayListView.setAdapter(new DaySelectorAdapter(bundleList, day));

        View applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(applyClickListener);
        // Looks up the applyButton view again and casts it to RelativeLayout; a layout that uses
        // another view type there would throw ClassCastException.
        AppUtils.applyThemeToGroup((RelativeLayout) findViewById(R.id.applyButton), 0);
    }
}
