/*
 * Click handler for a text span that copies the device fields and the fields of the current
 * event's parent clip into an Intent and opens ActivityPublicClipCreation for a result. It sends
 * the same extras under the same keys as ClipDetailsEditSpan, so a single creation screen serves
 * both. Only the source of the fields and the request code differ.
 */
package app.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import app.account.AnalyticsLogger;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

/**
 * Opens the clip editing screen for the clip of the current event.
 */
public class EventDetailsEditSpan extends ClickableSpan {

    public final ActivityEventFlow activity;

    public EventDetailsEditSpan(ActivityEventFlow pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View textView) {
        AnalyticsLogger.logButtonClick("event_details_edit_b");
        // Reads static state on ActivityEventFlow; currentDevice and currentChannel.parent must be
        // set before the span is clicked.
        String deviceLogger = ActivityEventFlow.currentDevice.serverAddress;
        String deviceId = ActivityEventFlow.currentDevice.deviceId;
        String clipId = ActivityEventFlow.currentChannel.parent.clipId;
        long startTime = ActivityEventFlow.currentChannel.parent.startTime;
        long endTime = ActivityEventFlow.currentChannel.parent.endTime;
        int allowPelvilor = ActivityEventFlow.currentChannel.parent.allowPelvilor;
        int isShared = ActivityEventFlow.currentChannel.parent.shared;
        String title = ActivityEventFlow.currentChannel.parent.title;
        // A null title and the literal text "null" both become an empty string; description and
        // categoryId are passed on unchanged, even when null.
        if (title == null || title.equals("null")) {
            title = "";
        }
        String description = ActivityEventFlow.currentChannel.parent.description;
        String categoryId = ActivityEventFlow.currentChannel.parent.categoryId;
        int isFavourite = ActivityEventFlow.currentChannel.parent.favourite;
        // The still image address is the fixed prefix, the parent clip id and the fixed suffix
        // joined together, so clip id abc gives .../clips/abc/splash.jpg.
        String stillUrl = "https://cdn.example/clips/" + ActivityEventFlow.currentChannel.parent.clipId + "/splash.jpg";
        Intent resultIntent = new Intent(activity, ActivityPublicClipCreation.class);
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
        // Request code 2, rather than the 1 used by the public clip span, marks the result as
        // coming from this launch; the call after it replaces the default animation with a slide
        // up while the current screen stays.
        activity.startActivityForResult(resultIntent, 2);
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

}
