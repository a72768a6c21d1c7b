/*
 * Handles a tap on a subscriber row. It copies that row's name and email into AccountManager as
 * ssoProvider and ssoRedirect. It then registers the matching SessionStore in accountsByUid by
 * userId, makes it the current account and opens the password screen. Press, release and
 * long-press do nothing.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.account.AccountManager;
import app.account.SessionStore;

import android.content.Intent;
import android.view.View;

public class SubscriberClickListener implements RecyclerItemClickListener.ItemClickListener {
    public final ActivitySelectSubscriber activity;

    public SubscriberClickListener(ActivitySelectSubscriber activity) {
        this.activity = activity;
    }

    @Override public void onItemRelease(View v, int position) {
    }

    @Override public void onItemPress(View v, int position) {
    }

    @Override
    public void onItemClick(View view, int position) {
        AccountManager def = AccountManager.instance;
        def.ssoProvider = activity.subscriberNames[position];
        def.ssoRedirect = activity.subscriberEmails[position];

        // The lookup is by email, so rows with the same email resolve to the first entry's id.
        SessionStore account = activity.subscribersByEmail.get(activity.subscriberEmails[position]);
        def.accountsByUid.put(account.userId, account);
        def.setCurrentAccount(account);

        Intent intent = new Intent(activity, ActivitySelectSubscriberEnterPassword.class);
        activity.startActivity(intent);
    }

    @Override
    public void onItemLongPress(View view, int position) {
    }
}
