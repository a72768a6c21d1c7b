/*
 * Shows the account submenu as a ListView of two entries, each a localized label paired with a
 * Runnable handed to CustomListAdapter. One entry opens the plan screen. The other opens a web
 * screen for additional users or, without a stored password, shows a dialog instead. Both entries
 * are built in field initializers, which run at construction before onCreate, so
 * PelvilorApplication.appContext must already be set by then.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.devices2.CustomListAdapter;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import app.poll.HeaderView;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class ActivityAccountMenu extends BaseCameraActivity {
    public ListView optionList = null;
    public CustomListAdapter.ListItem myPlanItem = new CustomListAdapter.ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.my_plan), new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            // Sets the static ActivitySiteSurvey.fromTools flag before opening ActivityAccount,
            // and the flag stays set after this screen closes.
            ActivitySiteSurvey.fromTools = true;
            ActivityAccountMenu.this.startActivity(new Intent(ActivityAccountMenu.this, ActivityAccount.class));
        }
    });
    public CustomListAdapter.ListItem additionalUsersItem = new CustomListAdapter.ListItem(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.additional_users), new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            AccountManager accountManager = AccountManager.instance;
            // A null or empty stored password stops the launch: a dialog points the user to the
            // website, and the method returns without opening ActivityWebScreens.
            if (accountManager.password == null || accountManager.password.isEmpty()) {
                ActivityAccountMenu.this.showDialog(ActivityAccountMenu.this.getString(R.string.not_available_in_app), ActivityAccountMenu.this.getString(R.string.please_login_website_feature), 10);
                return;
            }
            Intent intent = new Intent(ActivityAccountMenu.this, ActivityWebScreens.class).putExtra("type", 49);
            ActivityAccountMenu.this.startActivity(intent);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When lockPortrait returns true nothing is built, so optionList stays null, which
        // onResume checks for.
        boolean locked = lockPortrait();
        super.onCreate(savedInstanceState);
        if (!locked) {
            setContentView(R.layout.activity_sub_menu);
            HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
            header.setTitleVisibility(0);
            header.setTitle(getString(R.string.account));
            this.optionList = (ListView) findViewById(R.id.optionList);
            // Insertion order is menu order: the plan entry first, then additional users.
            ArrayList<CustomListAdapter.ListItem> items = new ArrayList<>();
            items.add(this.myPlanItem);
            items.add(this.additionalUsersItem);
            CustomListAdapter ad = new CustomListAdapter(this, items);
            this.optionList.setAdapter(ad);
            RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
            background.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));
            this.optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
            this.optionList.setDividerHeight(2);
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
        // The click is logged after super.onBackPressed has started finishing the activity.
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        if (this.optionList != null) {
            // getCount counts adapter items, but getChildAt only reaches row views currently
            // attached, so it can return null for higher indexes; those are skipped. Each attached
            // row gets its background reset to the grey colour.
            for (int i = 0; i < this.optionList.getCount(); i++) {
                if (this.optionList.getChildAt(i) != null) {
                    this.optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
