/*
 * Builds a picker screen from the shared AccountManager state. It gathers the subscriber sessions,
 * putting the signed-in user's own account first and sorting the rest. It then builds group rows
 * from the stored groups JSON, headed by an all-cameras row and, when present, a free-demo row.
 * Parallel name and count arrays feed a UserListAdapter, and a tap or long press starts a
 * UserSelectionThread with the row position. A stored "selectedUserId" triggers automatic
 * selection of the matching subscriber. If there is no match while an alert is pending, an error
 * dialog is shown instead.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.SessionStore;
import app.devices2.UserListAdapter;
import app.poll.HeaderView;
import app.ui.UserSelectionThread;
import app.util.AppUtils;
import sorting.SubscriberComparator;

import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerItemClickListener;
import com.pelvilor.manythingviewer.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to select a specific user from the user/view list
 */
public class ActivitySelectUser extends ActivityPelvilorActivity {

    public static final String logTag = AccountManager.class.getSimpleName();

    /**
     * Row currently drawn as pressed; onItemPress sets it and onItemRelease clears it, so at most
     * one row stays highlighted.
     */
    public View pressedView;

    public RecyclerView recyclerView;

    public String[] subscriberNames;
    public String[] groupNames;

    public List<SessionStore> subscribers;

    public JSONArray groups;

    /**
     * Either 0 or 1, used as an offset into the group arrays; when 1, slot 1 holds the free-demo
     * row and real groups start at slot 2.
     */
    public int hasFreeDemo;

    /**
     * The view argument is unused, which lets onBackPressed pass null; this activity is not
     * finished here.
     */
    public void logOut(View v)
    {
        AnalyticsLogger.logButtonClick("menu_log_out_b");
        AppUtils.resetAppData(getApplicationContext());
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    /******************************************************************************
     * Method   : onBackPressed
     *
     * Purpose  : Function called when the android back button is pressed
     ******************************************************************************/
    @Override
    public void onBackPressed()
    {
        // With an active subscription, back logs the user out instead of returning to function
        // selection.
        if ( AppUtils.isSubscriptionActive()) {
            logOut(null);
        }
        else {
            startActivity(new Intent(this, ActivitySelectFunction.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            // Finishing removes this screen so back from the function screen does not land here
            // again.
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_subscriber);

        // Set the header view
        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        header.titleEdit.setText(getString(R.string.select_cameras));

        // Get reference to the camera grid layout
        recyclerView = findViewById(R.id.subscribersRecyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);

        // Get all subscribers, with the current user's account first
        int totalCameras = 0;
        subscribers = new ArrayList<>();
        SessionStore myAccount = null;
        // Each key is a uid; the entry whose key equals the current userId is held aside so it can
        // be placed at index 0 after sorting.
        for (String key : AccountManager.instance.accountsByUid.keySet()) {
            if (key.equals(AccountManager.instance.userId))
                myAccount = AccountManager.instance.accountsByUid.get(key);
            else
                subscribers.add(AccountManager.instance.accountsByUid.get(key));
        }
        Collections.sort(subscribers, SubscriberComparator.comparator);
        // If no key matched userId, the list is just the sorted subscribers.
        if (myAccount != null)
            subscribers.add(0,myAccount);

        int i = 0;
        // subscriberNames and subscriberCountIcons are parallel to subscribers: index i names and
        // counts the same session.
        subscriberNames = new String[subscribers.size()];
        int[] subscriberCountIcons = new int[subscribers.size()];

        int count;
        int freePartnerDemoCameraCount = 0;
        for (Iterator<SessionStore> it = subscribers.iterator(); it.hasNext(); i++) {

            SessionStore subscriber = it.next();

            // A session counts as the free demo when its userName equals the account email and
            // managementType is "i"; its name is replaced by a localized label and its item count
            // is kept for the demo group row.
            if ( subscriber.userName.contentEquals(AccountManager.instance.email) && AccountManager.instance.managementType != null && AccountManager.instance.managementType.contentEquals("i")) {
                hasFreeDemo = 1; // i.e. yes
                subscriberNames[i] = AppUtils.getLocalizedString(getBaseContext(),R.string.free_partner_demo);
                freePartnerDemoCameraCount = subscriber.items.size();
            }
            else
                subscriberNames[i] = subscriber.userName;


            count = subscriber.items.size();
            subscriberCountIcons[i] = count;

            // Sums item counts over every subscriber, own account included, for the all-cameras
            // row at group slot 0.
            totalCameras += count;
        }

        int [] groupCountIcons = new int[0];


        try {

            groups = AccountManager.instance.groupsJson;

            // Sized as groups + 1 + hasFreeDemo; for example, 3 groups with a free demo give 5
            // slots: 0 all, 1 demo, 2 to 4 groups.
            groupNames = new String[groups.length()+1+hasFreeDemo];
            groupCountIcons = new int[groups.length()+1+hasFreeDemo];

            JSONObject group;

            if ( groups != null && groups.length()> 0) {
                for (int j = 0; j < groups.length(); j++) {
                    group = groups.getJSONObject(j);
                    groupNames[j + 1+ hasFreeDemo] = group.getString("name");
                    // Each group's count is the number of entries in its "uidds" array.
                    JSONArray uids = group.getJSONArray("uidds");

                    // Number of users in the group
                    count = uids.length();
                    groupCountIcons[j + 1+ hasFreeDemo] = count;
                }
            }

        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // On any failure while reading groups, the group rows are dropped and only the fixed
            // rows are shown.
            groups = new JSONArray();
            // Shrunk to just the fixed rows, so slots 0 and 1 written below still fit.
            groupNames = new String[1+hasFreeDemo];
            groupCountIcons = new int[1+hasFreeDemo];
        }

        // Slot 1 is written only when the demo exists; otherwise the first group, if any, already
        // occupies it.
        if (hasFreeDemo == 1 ) {
            groupNames[1] = AppUtils.getLocalizedString(getBaseContext(),R.string.free_partner_demo);
            groupCountIcons[1] = freePartnerDemoCameraCount;
        }

        groupNames[0] = AppUtils.getLocalizedString(getBaseContext(),R.string.all_cameras);
        groupCountIcons[0] = totalCameras;

        // Specify an adapter
        UserListAdapter mAdapter = new UserListAdapter(groupNames, subscriberNames, groupCountIcons, subscriberCountIcons);
        // The adapter receives group arrays and subscriber arrays separately, so how a position
        // maps to a row is decided there.
        recyclerView.setAdapter(mAdapter);


        // Set item click listener
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), recyclerView, new RecyclerItemClickListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        view.setPressed(true);
                        // Click and long press both start the same selection thread with the
                        // adapter position.
                        new UserSelectionThread(ActivitySelectUser.this, position).start();
                    }

                    @Override
                    public void onItemLongPress(View view, int position) {
                        view.setPressed(true);
                        new UserSelectionThread(ActivitySelectUser.this, position).start();
                    }

                    @Override
                    public void onItemRelease(View view, int position) {
                        // Both the remembered view and the released one are unpressed, covering a
                        // release on a different row than the press.
                        if (pressedView != null)
                            pressedView.setPressed(false);
                        view.setPressed(false);
                        pressedView = null;
                    }

                    @Override
                    public void onItemPress(View view, int position) {
                        // The previous row is unpressed first so only the newest press shows.
                        if (pressedView != null)
                            pressedView.setPressed(false);
                        view.setPressed(true);
                        pressedView = view;

                    }
                })
        );

        // Get the stored userId
        String userId = AccountManager.instance.prefs.getString("selectedUserId",null);

        // A null value means no earlier selection is stored, so nothing is auto-selected.
        if (userId != null) {

            boolean found = false;

            // Iterate through all subscribers trying to find a match
            for (int ii = 0; ii < subscribers.size(); ii++) {

                if ( subscribers.get(ii).userId.equals( userId) ) {
                    final int index = ii;
                    // Here the index is the position in the subscribers list of the first session
                    // whose userId matches.
                    new UserSelectionThread(ActivitySelectUser.this, index).start();
                    found = true;
                    break;
                }
            }

            // If the user wasn't found
            if ( !found && ActivityMainActivity.pendingAlertId != null) {
                AnalyticsLogger.logPopup("login_no_longer_valid_p");
                showDialog( AppUtils.getLocalizedString(this,R.string.error), AppUtils.getLocalizedString(this,R.string.alert_for_different_user), 0);
                ActivityMainActivity.pendingAlertId = null;
                ActivityMainActivity.pushLaunched = false;
            }
        }
    }
}
