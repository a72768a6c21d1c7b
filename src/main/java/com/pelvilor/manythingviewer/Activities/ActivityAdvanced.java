/*
 * Shows a screen whose list holds a single option, and tapping that option starts
 * ActivityNonCloudAdapterInstall. onCreate builds the header, the list and its colours. onResume
 * repaints the visible rows grey, and a back press is logged to analytics after the default back
 * handling.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.account.AnalyticsLogger;
import app.devices2.CustomListAdapter;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

/**
 * Activity to show advanced options
 *
 */
public class ActivityAdvanced extends BaseCameraActivity
{
	/**
	 * Stays null when onCreate returns early, which is why onResume checks it before use.
	 */
	public ListView optionList;

	/**
	 * Option for installing a non-cloud-adapter
	 */
	public CustomListAdapter.ListItem advancedOption = new CustomListAdapter.ListItem(
		AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.non_cloud_adapter_install), new Runnable()
	{
		// The label is resolved through the application instance when the activity object is
		// constructed, before onCreate runs; the Runnable opens the install screen from this
		// activity.
		@Override
		public void run()
		{
			startActivity(new Intent(ActivityAdvanced.this, ActivityNonCloudAdapterInstall.class));
		}
	});

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		AnalyticsLogger.logButtonClick("menu_back_b");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// When lockPortrait returns true the superclass is still created, but the method returns
		// before setContentView, so no views are bound and optionList stays null.
		boolean wasRotated = lockPortrait();
		super.onCreate(savedInstanceState);

		if (wasRotated)
		{
			return;
		}

		setContentView(R.layout.activity_sub_menu);

		AnalyticsLogger.logPageView("advanced_v");

		HeaderView headerView = new HeaderView((RelativeLayout)findViewById(R.id.header), this);
		headerView.setTitleVisibility(View.VISIBLE);
		headerView.setTitle(getString(R.string.advanced));

		optionList = (ListView)findViewById(R.id.optionList);
		final ArrayList<CustomListAdapter.ListItem> optionListItems = new ArrayList<CustomListAdapter.ListItem>();
		//Add option to advanced menu
		optionListItems.add(advancedOption);

		final CustomListAdapter optionListAdapter = new CustomListAdapter(ActivityAdvanced.this, optionListItems);
		optionList.setAdapter(optionListAdapter);

		RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.background);
		backgroundLayout.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));
		optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
		optionList.setDividerHeight(2);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (optionList != null)
		{
			// getCount is the adapter's item count, while getChildAt only returns rows currently
			// attached to the list, so indexes without a view give null and are skipped.
			for (int i = 0; i < optionList.getCount(); i++)
			{
				if (optionList.getChildAt(i) != null)
				{
					optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey_background));
				}
			}
		}
	}
}
