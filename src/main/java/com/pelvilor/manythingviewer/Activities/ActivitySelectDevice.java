/*
 * Shows the account's visible devices as a vertical list of usernames and opens the cover-flow
 * stream for the one the user taps. onCreate copies each entry of
 * AccountManager.instance.visibleDevices, in order, into deviceNames for SubscriberAdapter. The
 * click listener then reads visibleDevices at the tapped position, so the two line up only while
 * that list stays unchanged. The chosen device goes into the shared static
 * BaseCameraActivity.currentDevice before ActivityCoverFlowStream starts.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.devices2.SubscriberAdapter;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerItemClickListener;
import com.pelvilor.manythingviewer.R;

public class ActivitySelectDevice extends ActivityPelvilorActivity {
	public RecyclerView subscriberList;
	public String[] deviceNames;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, and clears the saved selected user id by passing
		// null.
		AppUtils.saveSelectedUserId(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_subscriber);

		RelativeLayout headerContainer = (RelativeLayout) findViewById(R.id.header);
		final HeaderView header = new HeaderView(headerContainer, this);
		header.setTitleVisibility(View.VISIBLE);
		header.titleEdit.setText(getString(R.string.select_device));

		// get a reference to the recycler view in the layout
		subscriberList = (RecyclerView) findViewById(R.id.subscribersRecyclerView);
		subscriberList.setHasFixedSize(true);

		// set the layout manager for the recycler view
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		subscriberList.setLayoutManager(mLayoutManager);

		// initialize device names array and set up the adapter for the recycler view
		deviceNames = new String[AccountManager.instance.visibleDevices.size()];
		for(int i = 0; i < deviceNames.length; i++) {
			// Index i here matches position i in visibleDevices, and the click handler below
			// relies on that to map a tapped row back to its device.
			deviceNames[i] = AccountManager.instance.visibleDevices.get(i).username;
		}
		SubscriberAdapter subscriberAdapter = new SubscriberAdapter(deviceNames);
		subscriberList.setAdapter(subscriberAdapter);

		// listen for clicks on the items in the recycler view
		subscriberList.addOnItemTouchListener(
			new RecyclerItemClickListener(getBaseContext(), subscriberList, new RecyclerItemClickListener.ItemClickListener() {
				@Override public void onItemClick(View view, int position) {
					// The position comes from the adapter built over deviceNames, so it indexes
					// visibleDevices directly. currentDevice is set before the launch of the
					// stream activity is requested.
					BaseCameraActivity.currentDevice = AccountManager.instance.visibleDevices.get(position);
					Intent intent = new Intent(ActivitySelectDevice.this, ActivityCoverFlowStream.class);
					startActivity(intent);
				}
				// Only a plain tap acts. Press, release and long press are ignored.
				@Override public void onItemPress(View view, int position) { }
				@Override public void onItemRelease(View view, int position) { }
				@Override public void onItemLongPress(View view, int position) { }
			})
		);

		// Called last, after the list and its click handling are in place.
		redirectForPush();
	}


}
