/*
 * Click handler for a text span that copies the current device and public clip fields from static
 * state on ActivityPublicClipFlow into an Intent and opens ActivityPublicClipCreation for a
 * result. Every field is read from the static currentDevice and currentUser, so both must be set
 * before the span is clicked. The activity passed in only launches the screen and plays the
 * transition.
 */
package app.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import app.account.AnalyticsLogger;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Opens the clip editing screen for the current public clip.
 */
public class ClipDetailsEditSpan extends ClickableSpan {

    public final ActivityPublicClipFlow activity;

    public ClipDetailsEditSpan(ActivityPublicClipFlow pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View textView) {
        AnalyticsLogger.logButtonClick("clip_details_edit_b");
        String deviceLogger = ActivityPublicClipFlow.currentDevice.serverAddress;
        String deviceId = ActivityPublicClipFlow.currentDevice.deviceId;
        String clipId = ActivityPublicClipFlow.currentUser.clipId;
        long startTime = ActivityPublicClipFlow.currentUser.startTime;
        long endTime = ActivityPublicClipFlow.currentUser.endTime;
        int allowPelvilor = ActivityPublicClipFlow.currentUser.allowPelvilor;
        int isShared = ActivityPublicClipFlow.currentUser.shared;
        String title = ActivityPublicClipFlow.currentUser.title;
        // A null title and the literal text "null" both become an empty string; description and
        // categoryId are passed on unchanged, even when null.
        if (title == null || title.equals("null")) {
            title = "";
        }
        String description = ActivityPublicClipFlow.currentUser.description;
        String categoryId = ActivityPublicClipFlow.currentUser.categoryId;
        int isFavourite = ActivityPublicClipFlow.currentUser.favourite;
        // The still image address is the fixed prefix, the clip id and the fixed suffix joined
        // together, so clip id abc gives .../clips/abc/splash.jpg.
        String stillUrl = "https://cdn.example/clips/" + ActivityPublicClipFlow.currentUser.clipId + "/splash.jpg";
        Intent resultIntent = new Intent(activity, ActivityPublicClipCreation.class);
        // The creation screen has to read these values under the same short keys, such as "uid",
        // "logger", "startt" and "endt".
        resultIntent.putExtra("uid", deviceId);
        resultIntent.putExtra("logger", deviceLogger);
        resultIntent.putExtra("clipId", clipId);
        resultIntent.putExtra("startt", startTime);
        resultIntent.putExtra("endt", endTime);
        resultIntent.putExtra("stillUrl", stillUrl);
        resultIntent.putExtra("allowPelvilor", allowPelvilor);
        resultIntent.putExtra("shared", isShared);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("description", description);
        resultIntent.putExtra("categoryId", categoryId);
        resultIntent.putExtra("favourite", isFavourite);
        // Request code 1 comes back with the result, which tells this launch apart from others;
        // the call after it swaps the default animation for a slide up while the current screen
        // stays put.
        activity.startActivityForResult(resultIntent, 1);
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

}
