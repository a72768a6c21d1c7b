/*
 * Shows a tools menu built from ListItem entries whose runnables start other screens. The
 * constructor creates both entries, so their titles come from the application context, and
 * onCreate lists the speed test for every account and the subscriber entry only for installer
 * accounts. The speed test entry sets ActivitySiteSurvey.fromTools before starting the survey,
 * which makes that screen offer Cancel and Back and return here.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.devices2.CustomListAdapter;
import app.devices2.CustomListAdapter.ListItem;
import app.poll.HeaderView;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class ActivityTools extends BaseCameraActivity {

    public ListView optionList;
    public ListItem speedTestOption;
    public ListItem addSubscriberOption;

    public ActivityTools() {
        AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_ip_cameras);
        AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_dvr_nvr);
        // The runnables capture ActivityTools.this; startActivity needs the activity to be
        // attached by the time they run.
        speedTestOption = new ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.speed_test),
                new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsLogger.logButtonClick("tools_speed_test");
                        // Set before the survey starts, because its onCreate reads the flag to
                        // pick button labels and its buttons read it to choose where to go.
                        ActivitySiteSurvey.fromTools = true;
                        startActivity(new Intent(ActivityTools.this, ActivitySiteSurvey.class));
                    }
                });
        addSubscriberOption = new ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.add_subscriber),
                new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(ActivityTools.this, ActivityWebScreens.class).putExtra("type", 35));
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean locked = lockPortrait();
        super.onCreate(savedInstanceState);
        if (locked) return;

        setContentView(R.layout.activity_sub_menu);

        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header),this);
        header.setTitleVisibility(View.VISIBLE);
        header.setTitle(getString(R.string.tools));

        optionList = (ListView) findViewById(R.id.optionList);

        // add list items to get made appropriately
        ArrayList<ListItem> options = new ArrayList<ListItem>();
        options.add(speedTestOption);
        // add the option to subscribe new customers
        AccountManager accountManager = AccountManager.instance;
        // Both the management type "i" and the stored ACCOUNT_IS_INSTALLER flag, default false,
        // are required; calling equals on the literal keeps a null managementType from throwing.
        boolean accountIsInstaller = "i".equals(accountManager.managementType)
                && accountManager.prefs.getBoolean("ACCOUNT_IS_INSTALLER", false);
        if(accountIsInstaller) {
            options.add(addSubscriberOption);
        }

        CustomListAdapter adapter = new CustomListAdapter(this, options);
        optionList.setAdapter(adapter);

        // Set up background & list layout params.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.background);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));

        optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
        // The divider height is in pixels.
        optionList.setDividerHeight(2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset the colors in the list to grey.
        if (optionList != null) {
            // getChildAt returns only laid-out rows, so higher indexes give null and are skipped.
            for (int i = 0; i < optionList.getCount(); i++) {
                if (optionList.getChildAt(i) != null) {
                    optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
