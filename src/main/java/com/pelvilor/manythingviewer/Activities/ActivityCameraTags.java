/*
 * Lists the current camera's tags, read from BaseCameraActivity.currentDevice.extras, in a
 * RecyclerView, and lets full accounts add, edit or delete them. The header plus button and, when
 * the device's shared flag is true, swipe buttons on each row open input dialogs whose
 * TagEditCallback or TagDeleteCallback receives the adapter position. uploadTags sends the
 * device's whole tag array to its server in one PUT on the IO scheduler. A touch listener keeps at
 * most one row shown as pressed, and back navigates to ActivityCoverFlowStream.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.SwipeButtonCallback;
import app.devices2.TagListAdapter;
import app.service.ServiceLocator;
import app.poll.HeaderView;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;
import app.ui.TagDeleteCallback;
import app.ui.TagEditCallback;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerItemClickListener;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the tags of the current camera
 */
public class ActivityCameraTags extends ActivityPelvilorActivity
{
	public View pressedView;
	public TagListAdapter tagAdapter;

	public static final String simpleName = AccountManager.class.getSimpleName();

	public RecyclerView subscribersRecyclerView;

	/**
	 * Demo accounts get the demo dialog and return early; full accounts get the tag dialog at
	 * position 0, which showTagDialog treats as a new tag.
	 */
	public HeaderView.RightButtonListener headerActionListener = new HeaderView.RightButtonListener()
	{
		@Override
		public void onAction()

		{
			AccountInfo currentAccount = (AccountInfo)ServiceLocator.get();
			if (!currentAccount.isFullAccount())
			{
				AppUtils.showDemoAccountDialog(ActivityCameraTags.this);
				return;
			}

			showTagDialog(ActivityCameraTags.this, 0);
		}
	};

	/**
	 * Any position above 0 is an edit: the header button passes 0 and gets the new-tag title,
	 * while a swipe on adapter row 3 passes 3 and gets the edit title. The position is handed
	 * unchanged to TagEditCallback.
	 */
	public static void showTagDialog(ActivityCameraTags popup, int position)
	{
		String title = position > 0
			? AppUtils.getLocalizedString(popup, R.string.edit_camera_tag)
			: AppUtils.getLocalizedString(popup, R.string.new_camera_tag);

		String inputHint = AppUtils.getLocalizedString(popup, R.string.enter_tag_name);
		popup.showDialogWithListener(title, inputHint, 30, new TagEditCallback(popup, position));
	}

	/**
	 * Sends {"uidd":[deviceId],"changes":[{"tags":extras,"uidd":deviceId}]}, so the full current
	 * tag array replaces the tags for that single device id. Any exception while building the JSON
	 * or the request ends the method before anything is sent.
	 */
	public static void uploadTags(ActivityCameraTags popup)
	{
		try
		{
			JSONObject updateJsonItem = new JSONObject();
			updateJsonItem.put("tags", BaseCameraActivity.currentDevice.extras);
			updateJsonItem.put("uidd", BaseCameraActivity.currentDevice.deviceId);
			JSONArray updateJsonArray = new JSONArray().put(updateJsonItem);

			JSONObject updateJson = new JSONObject();
			updateJson.put("uidd", new JSONArray().put(BaseCameraActivity.currentDevice.deviceId));
			updateJson.put("changes", updateJsonArray);

			AccountManager accountManager = AccountManager.instance;
			String body = updateJson.toString();
			String url = String.format("%s/cameras/tags", BaseCameraActivity.currentDevice.serverAddress);
			HashMap headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			// Content-Length is the byte length of the serialised body in the default charset, not
			// its character count.
			headers.put("Content-Length", Integer.toString(body.getBytes().length));
			headers.put("Authorization", "PelvilorToken " + accountManager.authToken);
			Observable<ApiClient.Response> request = new ApiClient.Request("PUT", url, null, body, headers).toFuture();
			Scheduler scheduler = Schedulers.io();
			// Both subscribeOn and observeOn use the IO scheduler, so the request never runs on
			// the main thread; subscribe() takes no handlers, so the response is not read here.
			Disposable disposable = request
				.subscribeOn(scheduler)
				.observeOn(scheduler)
				.subscribe();

			// Kept in the activity's disposables so the subscription is tracked with the activity.
			popup.disposables.add(disposable);
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Replaces the default back behaviour: it opens the stream screen with a left slide, then
		// finish removes this activity from the stack.
		Intent intent = new Intent(this, ActivityCoverFlowStream.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_subscriber);

		RelativeLayout headerLayout = ((RelativeLayout)findViewById(R.id.header));
		HeaderView headerView = new HeaderView(headerLayout, this);
		headerView.setTitleVisibility(View.VISIBLE);
		headerView.setRightIconVisibility(View.VISIBLE);

		CameraDevice.applyVisibility(BaseCameraActivity.currentDevice.shared, headerView.rightButtonHolder, View.VISIBLE);

		headerView.setRightIcon(R.drawable.plus_icon_white);
		headerView.rightButtonListener = headerActionListener;
		headerView.titleEdit.setText(AppUtils.getLocalizedString(getBaseContext(), R.string.camera_tags));

		subscribersRecyclerView = (RecyclerView)findViewById(R.id.subscribersRecyclerView);
		subscribersRecyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		subscribersRecyclerView.setLayoutManager(layoutManager);

		//swipe buttons to delete or edit a tag
		if (BaseCameraActivity.currentDevice.shared)
		{
			// Swipe buttons exist only for devices whose shared flag is true; the callback is
			// built against the RecyclerView and not kept in a field.
			new SwipeButtonCallback(this, subscribersRecyclerView)
			{
				@Override
				public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons)
				{
					underlayButtons.add(new UnderlayButton(
						AppUtils.getLocalizedString(getBaseContext(), R.string.delete),
						0,
						Color.parseColor("#FF3C30"),
						new UnderlayButtonListener()
					{
						@Override
						public void onClick(final int position)
						{
							AccountInfo currentAccount = (AccountInfo)ServiceLocator.get();
							if (!currentAccount.isFullAccount())
							{
								AppUtils.showDemoAccountDialog(ActivityCameraTags.this);
								return;
							}

							String tagToDelete;
							try
							{
								// Adapter positions are one ahead of tag indexes, so swiping row 2
								// reads extras[1]. If that index is missing, the JSON read throws
								// and the handler returns without a dialog.
								tagToDelete = BaseCameraActivity.currentDevice.extras.getString(position - 1);
							}
							catch (Exception ex)
							{
								ex.getMessage();
								return;
							}
							String header = AppUtils.getLocalizedString(ActivityCameraTags.this, R.string.delete_this_tag);
							// The tag text becomes the dialog title and the delete prompt its
							// hint; TagDeleteCallback receives the adapter position, not the tag
							// index.
							showDialogWithListener(tagToDelete, header, 24,
								new TagDeleteCallback(ActivityCameraTags.this, position));
						}
					}));

					underlayButtons.add(new UnderlayButton(
						AppUtils.getLocalizedString(getBaseContext(), R.string.edit),
						0,
						Color.parseColor("#178AF1"),
						new UnderlayButtonListener()
					{
						@Override
						public void onClick(final int position)
						{
							try
							{
								// Same full-account check as the header button; any exception from
								// it or from the dialog is swallowed.
								AccountInfo currentAccount = (AccountInfo)ServiceLocator.get();
								if (!currentAccount.isFullAccount())
								{
									AppUtils.showDemoAccountDialog(ActivityCameraTags.this);
									return;
								}

								showTagDialog(ActivityCameraTags.this, position);
							}
							catch (Exception ex)
							{
							}
						}
					}));
				}
			};
		}

		// The adapter reads the same extras array that uploadTags sends; the create hint is shown
		// only for shared devices, matching when the plus button's swipe actions are offered.
		tagAdapter = new TagListAdapter();
		tagAdapter.setTags(BaseCameraActivity.currentDevice.extras);
		tagAdapter.showCreateHint = BaseCameraActivity.currentDevice.shared;
		subscribersRecyclerView.setAdapter(tagAdapter);

		//our own listener that lets us highlight cells when tapped
		subscribersRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), subscribersRecyclerView, new RecyclerItemClickListener.ItemClickListener()
		{
			// Unpresses the previously pressed row first, so only the row under the finger shows
			// as pressed.
			@Override
			public void onItemPress(View view, int position)
			{
				//unselect the previous view unless there is no previous view
				if (pressedView != null)
				{
					pressedView.setPressed(false);
				}
				view.setPressed(true);
				pressedView = view;
			}

			@Override
			public void onItemRelease(View view, int position)
			{
				// Clears both the stored view and the released one, so the next press starts from
				// no pressed row.
				if (pressedView != null)
				{
					pressedView.setPressed(false);
				}
				view.setPressed(false);
				pressedView = null;
			}

			@Override
			public void onItemClick(View view, int position)
			{
				//you can tap, but it won't do anything
				view.setPressed(true);
			}

			@Override
			public void onItemLongPress(View view, int position)
			{
				//long-tap has the same effect as just tapping once
				view.setPressed(true);
			}
		}));
	}
}
