/*
 * Shows community clips, filtered by an optional category and sorted by likes or by time. Category
 * tiles are built from AccountManager.instance.extraData; tapping a tile toggles selectedPosition,
 * the segmented control sets sortOrder, and swipe-to-refresh clears the clip cache. Each of these
 * starts a LoadClipsTask, which calls loadCommunityClips in the background, then queries clipCache
 * on the main thread and merges the result into chartItems. sortOrder and selectedPosition are
 * static, so the chosen sort and category carry over to later instances of this activity.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.AccountManager;
import app.account.CameraStream;
import app.account.ImageLoaderHolder;
import app.account.ItemCache;
import app.devices2.ClipListAdapter;
import app.poll.HeaderView;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityClipChart extends ActivityPelvilorActivity
{
	/**
	 * Only the two sort buttons change sortOrder; any other id leaves it as it was, but a reload
	 * still starts.
	 */
	public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i)
		{
			switch (i)
			{
				case R.id.likedButton:
				{
					sortOrder = "likes";
					break;
				}

				case R.id.recentButton:
				{
					sortOrder = "time";
					break;
				}
			}
			new LoadClipsTask(sortOrder, selectedPosition, false).execute();
		}
	};

	public View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Tile indexes come from each tile's tag; -1 means no tile has been tapped yet.
			// Tapping tile 2 while tile 0 is highlighted moves the highlight and selects 2.
			// Tapping tile 2 again while it is selected resets selectedPosition to -1. Tapping it
			// once more, while selectedPosition is -1 and selectedView is still tile 2, selects it
			// again.
			int currentPosition = selectedView != null ? AppUtils.toInt(selectedView.getTag()) : -1;
			int newPosition = AppUtils.toInt(v.getTag());
			if(currentPosition != newPosition)
			{
				if(selectedView != null)
				{
					selectedView.setBackgroundColor(0);
				}
				selectedPosition = AppUtils.toInt(v.getTag());
				v.setBackgroundColor(greyColor);
			}
			else
			{
				if(selectedPosition == -1)
				{
					//Selected a previously selected category
					selectedPosition = AppUtils.toInt(v.getTag());
					v.setBackgroundColor(greyColor);
				}
				else
				{
					selectedPosition = -1;
					v.setBackgroundColor(0);

					//refresh after we come back to all categories
					if(pendingRefresh)
					{
						// pendingRefresh is set only by a refresh made while a category was
						// selected, so the cached items are cleared once, when the view returns to
						// all categories.
						pendingRefresh = false;
						ItemCache clipCache = AccountManager.instance.clipCache;
						if (clipCache.itemsByKey != null)
						{
							clipCache.itemsByKey.clear();
						}
					}
				}
			}

			// Updated on every tap, even a deselect, so the next tap on the same tile is
			// recognised as a reselect.
			selectedView = v;

			new LoadClipsTask(sortOrder, selectedPosition, false).execute();
		}
	};


	/**
	 * Sort mode, category and silent flag are copied when the task is built, so later changes to
	 * the static fields do not affect a task that is already running.
	 */
	public class LoadClipsTask extends AsyncTask
	{
		public String sortMode;
		public int    selectedId;
		public boolean silent;

		public LoadClipsTask(String sortMode, int selectedId, boolean silent)
		{
			super();
			this.sortMode = sortMode;
			this.selectedId = selectedId;
			this.silent = silent;
		}

		@Override
		public void onPostExecute(Object o)
		{
			super.onPostExecute(o);

			// -1 queries with a null category id; any other tile index is passed to
			// clipCache.getItemId first.
			String selectedCategoryId = selectedId != -1 ? AccountManager.instance.clipCache.getItemId(selectedId) : null;
			ArrayList<CameraStream> newStreams = AccountManager.instance.clipCache.query(selectedCategoryId, sortMode);
			if (newStreams != null)
			{
				//a silent reload keeps the current adapter
				if (!silent)
				{
					// A non-silent load attaches a fresh adapter over chartItems; a silent load
					// keeps the current adapter. If the query returns null, chartItems is left as
					// it was.
					adapter = new ClipListAdapter(ActivityClipChart.this, chartItems);
					if (listView != null)
					{
						listView.setAdapter(adapter);
					}
				}
				AppUtils.refreshListAdapter(
					ActivityClipChart.this,
					chartItems,
					newStreams,
					adapter,
					listView);
			}

			// The spinner is turned off whether or not the query returned items, matching the
			// non-silent check in onPreExecute.
			if (refreshLayout != null && !silent)
			{
				refreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onPreExecute()
		{
			if (refreshLayout != null && !silent)
			{
				refreshLayout.setRefreshing(true);
			}
		}

		@Override
		public Object doInBackground(Object[] objects)
		{
			try
			{
				// A JSONException is ignored; onPostExecute still runs and shows whatever the
				// cache then holds.
				AccountManager.instance.loadCommunityClips(sortMode, selectedId, silent);
			}
			catch (JSONException e)
			{

			}

			return null;
		}
	}

	public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			//clear the cache again once the selected category is deselected
			if(selectedPosition != -1)
			{
				// Remembers to clear the cache again once the category is deselected, since this
				// reload covers only the selected category.
				pendingRefresh = true;
			}
			ItemCache clipCache = AccountManager.instance.clipCache;
			if (clipCache.itemsByKey != null)
			{
				clipCache.itemsByKey.clear();
			}
			new LoadClipsTask(sortOrder, selectedPosition, false).execute();
		}
	};

	/**
	 * Static, so the sort chosen here is restored the next time the activity is created.
	 */
	public static String sortOrder = "time";

	public SwipeRefreshLayout refreshLayout;
	public ListView listView;
	public SegmentedGroup segmentedGroup;
	public static int selectedPosition = -1;
	public View selectedView;
	/**
	 * Resolved once, when the class is first loaded, through the application instance.
	 */
	public static final int greyColor = PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey);
	public ArrayList<CameraStream> chartItems;
	public Typeface typeface;
	public ClipListAdapter adapter;

	public boolean pendingRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_chart);
		RelativeLayout holdingLayout = (RelativeLayout) findViewById(R.id.header);
		if (holdingLayout != null)
		{
			HeaderView headerView = new HeaderView(holdingLayout, this);
			headerView.setTitleVisibility(View.VISIBLE);
			headerView.titleEdit.setText(R.string.clip_chart);
		}
		typeface = AppUtils.getTypefaceForStyle(Typeface.BOLD);
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.categoryScrollView);

		listView = (ListView) findViewById(R.id.listView);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		segmentedGroup.setTintColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_dark_grey));

		// "time" checks the recent button and any other value checks the liked button; this runs
		// before the checked-change listener is attached, so it does not start an extra load.
		RadioButton sortButton = (RadioButton) findViewById(sortOrder.equals("time") ? R.id.recentButton : R.id.likedButton);
		sortButton.setChecked(true);

		refreshLayout.setOnRefreshListener(refreshListener);
		// Created before any LoadClipsTask, since onPostExecute wraps and refills this list.
		chartItems = new ArrayList<CameraStream>();
		segmentedGroup.setOnCheckedChangeListener(checkedChangeListener);


		LinearLayout categoryContainer = (LinearLayout)findViewById(R.id.categoryContainer);

		JSONArray categoryArray = AccountManager.instance.extraData;
		// Each category tile is 80dp by 80dp at minimum and holds a 65dp image with the name below
		// it; applyDimension converts dp to pixels, so 80dp at density 2.0 becomes 160 pixels.
		for(int i = 0; i < categoryArray.length(); i++)
		{
			RelativeLayout categoryLayout = new RelativeLayout(this);
			categoryLayout.setId(i + 1);
			categoryLayout.setMinimumWidth((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics()
			));
			categoryLayout.setMinimumHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics()
			));

			ImageView categoryImage = new ImageView(getApplicationContext());

			categoryImage.setPadding((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics()
			),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics()
			),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics()
			),
			0);
			categoryImage.setId(i + 1);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65,
				getResources().getDisplayMetrics()
			),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65,
				getResources().getDisplayMetrics()
			));
			imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			categoryImage.setLayoutParams(imageParams);

			TextView categoryText = new TextView(getApplicationContext());
			categoryText.setTextColor(Color.BLACK);
			categoryText.setPadding(0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics()
			),
			0,
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics()
			));
			categoryText.setTypeface(typeface);
			categoryText.setTextSize(16);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The text is positioned below the image by referring to the image's id, i + 1.
			textParams.addRule(RelativeLayout.BELOW, categoryImage.getId());
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			try
			{
				// If name or icon is missing, the stack trace is printed and the tile is still
				// added, without that text or image.
				categoryText.setText(categoryArray.getJSONObject(i).getString("name"));
				ImageLoaderHolder.getImageLoader().displayImage(
					categoryArray.getJSONObject(i).getString("icon"),
					categoryImage);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}



			categoryLayout.addView(categoryImage);
			categoryLayout.addView(categoryText, textParams);
			// The tag holds the tile index that itemClickListener reads back through
			// AppUtils.toInt.
			categoryLayout.setTag(i);
			categoryLayout.setOnClickListener(itemClickListener);
			categoryContainer.addView(categoryLayout);
			// Restores the highlight for a category that was selected in an earlier instance,
			// through the static selectedPosition.
			if(i == selectedPosition)
			{
				categoryLayout.setBackgroundColor(greyColor);
				selectedView = categoryLayout;
			}
		}

		// The first load uses the remembered sort and category, with the spinner shown.
		new LoadClipsTask(sortOrder, selectedPosition, false).execute();
	}
}
