/*
 * Hosts either the alert-rules list or the alert-trigger screen inside one activity, and picks
 * between them by the integer "RootScreen" extra of the launching intent. onCreate builds the
 * header bar, sets its title, and hands the chosen fragment the shared current device from
 * BaseCameraActivity. For the rules screen, it also passes the rule list carried in the intent.
 */
package com.pelvilor.manythingviewer.Activities.AlertRules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.alertrules.AlertRulesFragment;

import alerttrigger.AlertTriggerFragment;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import base.FragmentHostActivity;

import app.poll.HeaderView;

import app.rules.AlertRulesNavigator;

import app.ui.BaseCameraActivity;

import app.util.AppUtils;

import java.util.ArrayList;

public class AlertRulesActivity extends FragmentHostActivity implements AlertRulesNavigator {

    //region Variables

    public HeaderView headerBar;

    /**
     * Read from the "RootScreen" extra in onCreate, defaulting to 0. Any value other than 0 or 1
     * leaves the alert-rules title in place and adds no fragment.
     */
    public int rootScreen = 0; //0:Alert Rules, 1:Alert Trigger

    //endregion

    //region Events

    @Override
    public void openCoverFlowStream() {
        Intent intent = new Intent(this, ActivityCoverFlowStream.class);
        startActivity(intent);

        // Finishing right after the start takes this screen off the back stack, so Back from the
        // cover-flow stream does not return here.
        finish();
    }

    //endregion

    //region App

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_alert_rules);

        rootScreen = getIntent().getIntExtra("RootScreen", 0);

        // Header Bar
        headerBar = new HeaderView((RelativeLayout)findViewById(R.id.header), this);
        headerBar.setTitleVisibility(View.VISIBLE);
        // Default title, which the branches below overwrite for screens 0 and 1.
        headerBar.titleEdit.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.alert_rules));

        if (rootScreen == 0) {
            // Set Title
            headerBar.titleEdit.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.alert_rules));
            AlertRulesFragment fragment = new AlertRulesFragment();
            ArrayList cams = getIntent().getParcelableArrayListExtra("RuleList");
            // The fragment's list is emptied before the intent's rules are copied in, so it shows
            // only the rules passed in this launch.
            fragment.rules.clear();
            fragment.rules.addAll(cams);
            // Both screens read the same static BaseCameraActivity.currentDevice, so whatever
            // device was current when this activity started is the one they act on.
            fragment.selectedRule = BaseCameraActivity.currentDevice;
            replaceFragment(fragment);
        }
        else if (rootScreen == 1)
        {
            // Set Title
            headerBar.titleEdit.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.alert_trigger));
            AlertTriggerFragment fragment = new AlertTriggerFragment();
            fragment.currentDevice = BaseCameraActivity.currentDevice;
            replaceFragment(fragment);
        }
    }

    //endregion
}
