/*
 * Lists the subscribers held in AccountManager.instance.extraJson so the installer can pick one.
 * onCreate turns each JSON entry into a name, an email and a SessionStore keyed by email. It hands
 * the two string arrays to the list adapter and attaches a touch listener whose click handler
 * reads these same public fields by adapter position. So the arrays and the map must be filled
 * before any tap can arrive.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.account.AccountManager;
import app.account.SessionStore;
import app.devices2.SimpleUserListAdapter;
import app.poll.HeaderView;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectSubscriber extends ActivityPelvilorActivity {

    public RecyclerView subscribersRecycler;
    /**
     * Holds one SessionStore per distinct email, and the first JSON entry with a given email wins.
     */
    public final Map<String, SessionStore> subscribersByEmail = new HashMap<>();
    /**
     * Runs parallel to subscriberEmails: index n of both arrays is list row n.
     */
    public String[] subscriberNames;
    public String[] subscriberEmails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_subscriber);

        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);

        TextView headerTitle = headerView.titleEdit;
        headerTitle.setText(AppUtils.getLocalizedString(this, R.string.select_subscriber));

        subscribersRecycler = (RecyclerView) findViewById(R.id.subscribersRecyclerView);
        subscribersRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        subscribersRecycler.setLayoutManager(layoutManager);

        AccountManager def = AccountManager.instance;

        // extraJson is read as an array of objects with a name, an email and an optional id. An
        // empty array gives zero-length arrays and an empty list.
        int jsonLength = def.extraJson.length();
        subscriberNames = new String[jsonLength];
        subscriberEmails = new String[jsonLength];

        try {
            // The arrays are filled in reverse order of the JSON entries
            for(int i = 0; i < jsonLength; i++) {
                JSONObject obj = def.extraJson.getJSONObject(i);

                String name = obj.getString("name");
                // With three entries, i=0 writes index 2, i=1 writes index 1 and i=2 writes index
                // 0, so the last JSON entry becomes the top row.
                subscriberNames[jsonLength - i - 1] = name;

                String email = obj.getString("email");
                subscriberEmails[jsonLength - i - 1] = email;

                // A missing id becomes an empty string. A missing name or email throws and stops
                // the loop, and the array slots not yet written stay null.
                String userId = obj.optString("id");
                SessionStore account = subscribersByEmail.get(email);

                if(account == null) {
                    account = new SessionStore();
                    account.userId = userId;
                    account.userName = email;
                    subscribersByEmail.put(email, account);
                }
            }
        } catch (JSONException e) {
            e.getMessage();
        }

        SimpleUserListAdapter adapter = new SimpleUserListAdapter(subscriberNames, subscriberEmails);
        subscribersRecycler.setAdapter(adapter);

        RecyclerView recyclerView = subscribersRecycler;
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), subscribersRecycler ,new SubscriberClickListener(this)));
    }
}
