/*
 * Runs as a thread that maps a position in the account selection list to an account choice. When
 * the choice succeeds, it closes the dialog, saves the chosen user id, stops streams and opens the
 * device list. The positions are: 0 does nothing, 1 selects all cameras, then comes a free demo
 * entry when hasFreeDemo is 1, then the groups, one more entry, then the subscribers.
 */
package app.ui;

import android.content.Intent;

import app.account.AccountManager;
import app.util.AppUtils;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;

/**
 * Applies the entry chosen in the account selection list and opens the device list.
 */
public class UserSelectionThread extends Thread {
    private final int index;
    private final ActivitySelectUser user;

    public UserSelectionThread(ActivitySelectUser user, int index) {
        this.user = user;
        this.index = index;
    }

    @Override public void run() {
        if (index == 0) {
            // Position 0 returns at once and leaves the dialog open.
            return;
        } else if (index == 1) {
            AccountManager.instance.selectAllCameras();
        } else if (user.hasFreeDemo == 1 && index == 2) {
            AccountManager.instance.setCurrentAccount(user.subscribers.get(0));
        } else if (index - 1 - 1 - user.hasFreeDemo < user.groups.length()) {
            try {
                AccountManager.instance.selectAccountFromJson(
                        user.groups.getJSONObject(index - 1 - 1 - user.hasFreeDemo));
            } catch (Exception e) {
                String tag = ActivitySelectUser.logTag;
                String tagAgain = ActivitySelectUser.logTag;
                e.getMessage();
                return;
            }
        } else {
            // Example: with hasFreeDemo 1 and three groups, the groups sit at positions 3 to 5.
            // Position 6 gives 6 - 2 - 1 - 3 - 1 = -1 and returns, while position 7 gives
            // subscriber 0.
            int subscriberIndex = index - 1 - 1 - user.hasFreeDemo - user.groups.length() - 1;
            if (subscriberIndex < 0 || subscriberIndex >= user.subscribers.size())
                return;
            AccountManager.instance.setCurrentAccount(user.subscribers.get(subscriberIndex));
        }

        user.dismissDialog();
        AppUtils.saveSelectedUserId(AccountManager.instance.currentAccount.userId);
        user.stopStreams();
        Intent intent = new Intent(user, ActivityDeviceList.class);
        user.startActivity(intent);
    }
}
