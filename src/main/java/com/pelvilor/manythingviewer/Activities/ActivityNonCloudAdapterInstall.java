/*
 * Menu screen for legacy installs that lists two options, IP cameras and DVR/NVR, in a custom
 * list. Each option logs a button click, re-selects the current account and then routes on the
 * account's management type. Installer accounts ("i") go to the installer manager menu with
 * install flags set for the chosen option, and other accounts go to IP camera discovery or the DVR
 * introduction. onCreate builds the header, hint and list, and onResume repaints the backgrounds
 * of the visible rows.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.account.AccountManager;
import app.devices2.CustomListAdapter;
import app.devices2.CustomListAdapter.ListItem;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class ActivityNonCloudAdapterInstall extends BaseCameraActivity {
    /**
     * The label is resolved when the activity object is constructed, before onCreate runs, so it
     * uses PelvilorApplication.appContext, which must already be set at that point.
     */
    public ListItem cameraOption = new ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_ip_cameras), new Runnable() {
        @Override
        public void run() {
            AnalyticsLogger.logButtonClick("tools_manage_cameras");

            AccountManager accountManager = AccountManager.instance;

            // The account returned by findCurrentAccount is set as current before managementType
            // is read, so the routing below uses that account's value.
            accountManager.setCurrentAccount(accountManager.findCurrentAccount());
            String subscriptionLevel = accountManager.managementType;

            // "i": installer accounts go to the installer menu
            if (subscriptionLevel != null && subscriptionLevel.equals("i")) {
                // This path clears both the cloud adapter and the DVR install marks. The DVR option
                // clears only the cloud adapter one.
                accountManager.installingCloudAdapter = accountManager.installingDvr = false;

                Intent intent = new Intent(ActivityNonCloudAdapterInstall.this,
                        ActivityInstallerManagerMenu2.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ActivityNonCloudAdapterInstall.this, ActivityIPCameraDiscovery.class);
                startActivity(intent);
            }
        }
    });

    public ListItem dvrOption = new ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_dvr_nvr), new Runnable() {
        @Override
        public void run() {
            AnalyticsLogger.logButtonClick("tools_install_dvr");

            AccountManager accountManager = AccountManager.instance;
            accountManager.setCurrentAccount(accountManager.findCurrentAccount());
            String subscriptionLevel = accountManager.managementType;

            if (subscriptionLevel != null && subscriptionLevel.equals("i")) {
                // Unlike the camera option, this path marks a DVR install.
                accountManager.installingDvr = true;
                accountManager.installingCloudAdapter = false;
                Intent intent = new Intent(ActivityNonCloudAdapterInstall.this,
                        ActivityInstallerManagerMenu2.class);
                startActivity(intent);
            } else {
                // Accounts that are not installers, including a null management type, go straight
                // to the DVR introduction and no install flags change.
                Intent intent = new Intent(ActivityNonCloudAdapterInstall.this, ActivityAddDVRIntro.class);
                startActivity(intent);
            }
        }
    });

    public ListView optionList;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The click is logged after super.onBackPressed, which normally starts finishing the
        // activity.
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // lockPortrait must run before super.onCreate; a true result leaves the activity without
        // its layout.
        boolean isTablet = lockPortrait();

        super.onCreate(savedInstanceState);
        if (isTablet) {
            return;
        }

        setContentView(R.layout.activity_sub_menu);

        RelativeLayout layout = findViewById(R.id.header);
        HeaderView headerBar = new HeaderView(layout, this);
        headerBar.setTitleVisibility(View.VISIBLE);
        headerBar.setTitle(AppUtils.getLocalizedString(this, R.string.non_cloud_adapter_install));

        optionList = findViewById(R.id.optionList);

        TextView hint = findViewById(R.id.sub_menu_hint);
        hint.setVisibility(View.VISIBLE);
        hint.setTypeface(AppUtils.getTypefaceForStyle(3));
        hint.setText(AppUtils.getLocalizedString(this, R.string.only_for_legacy_installs));

        ArrayList<ListItem> optionItems = new ArrayList<>();
        // The order in which the items are added is the order the two options appear in the list.
        optionItems.add(cameraOption);
        optionItems.add(dvrOption);
        CustomListAdapter customOptionListAdapter = new CustomListAdapter(this, optionItems);
        optionList.setAdapter(customOptionListAdapter);

        RelativeLayout mainBackground = findViewById(R.id.background);
        mainBackground.setBackgroundColor(ActivityNonCloudAdapterInstall.this.getResources().getColor(R.color.pelvilor_grey_background));

        // The rows are separated by a divider 2 pixels high in dark grey.
        ColorDrawable sage = new ColorDrawable(ActivityNonCloudAdapterInstall.this.getResources().getColor(R.color.pelvilor_dark_grey));
        optionList.setDivider(sage);
        optionList.setDividerHeight(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (optionList != null) {
            // getCount counts adapter items, but getChildAt indexes only the row views that exist,
            // so rows not currently laid out return null and are skipped.
            for (int i = 0; i < optionList.getCount(); i++) {
                if (optionList.getChildAt(i) != null) {
                    optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
