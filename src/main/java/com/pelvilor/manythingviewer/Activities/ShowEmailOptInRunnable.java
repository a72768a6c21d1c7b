/*
 * Shows the marketing-email opt-in on the registration screen reached through the CheckRegionTask
 * holder. It sets AccountManager's marketingEmails flag to true, reveals the checkbox and its
 * label, and gives the label localized text.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.account.AccountManager;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class ShowEmailOptInRunnable implements Runnable {
    public final ActivityRegister.CheckRegionTask holder;

    public ShowEmailOptInRunnable(ActivityRegister.CheckRegionTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ActivityRegister level10 = holder.activity;
        // The account flag is set to true here, while the checkbox's checked state is not set in
        // this method.
        AccountManager.instance.marketingEmails = true;
        level10.marketingEmailsCheckBox.setVisibility(View.VISIBLE);
        level10.marketingEmailsTextView.setVisibility(View.VISIBLE);
        level10.marketingEmailsTextView.setText(AppUtils.getLocalizedString(level10, R.string.please_send_me_emails));
    }
}
