/*
 * Builds the first installer-tools screen from the shared AccountManager.instance singleton and
 * sends each of its two row buttons to a further screen. onCreate must run first: it inflates the
 * layout, creates the header and styles both buttons. After that, each View-argument press handler
 * only starts one activity, and none of them reads or changes any state except the static survey
 * flag.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.account.AccountManager;
import app.poll.HeaderView;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.R;

/**
 * First installer screen, offering a network speed test or a skip to the subscriber/account
 * choice. The header title depends only on AccountManager.installingDvr.
 */
public class ActivityInstallerManagerMenu1 extends ActivityPelvilorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_installer_manager_menu1);

        // HeaderView wraps the header container from the inflated layout, so this lookup only
        // works after setContentView above.
        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);

        TextView headerTitle = headerView.titleEdit;
        AccountManager def = AccountManager.instance;

        // installingDvr selects the DVR title. Any other account gets the camera-management title.
        if(!def.installingDvr) {
            headerTitle.setText(AppUtils.getLocalizedString(this, R.string.manage_cameras));
        } else {
            headerTitle.setText(AppUtils.getLocalizedString(this, R.string.install_dvr));
        }

        RelativeLayout testNetworkSpeedButton = (RelativeLayout) findViewById(R.id.testNetworkSpeedButton);
        AppUtils.applyThemeToGroup(testNetworkSpeedButton, Typeface.NORMAL);

        RelativeLayout skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        AppUtils.applyThemeToGroup(skipButton, Typeface.NORMAL);
    }

    public void testNetworkSpeedButtonPressed(View view) {
        // This static flag is set before the survey screen starts, and nothing in this class
        // resets it.
        ActivitySiteSurvey.fromTools = true;
        Intent intent = new Intent(ActivityInstallerManagerMenu1.this, ActivitySiteSurvey.class);
        startActivity(intent);
    }

    public void skipButtonPressed(View view) {
        // Skipping the speed test goes straight to the choice between a subscriber and the
        // installer's own account.
        Intent intent = new Intent(ActivityInstallerManagerMenu1.this, ActivityInstallerManagerMenu2.class);
        startActivity(intent);
    }
}
