/*
 * One-shot layout listener for the detection-zones screen. On the first layout pass it resizes the
 * views to 4:3, then fills the preview. For a loaded device it shows the last frame, rotated and
 * scaled to 480x360, if frameState is 1, and clears the preview otherwise. For a device not loaded
 * it posts a ThumbnailLoader for the stored thumbnail and starts a StillCaptureTask.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import app.account.AccountManager;
import app.ui.BaseCameraActivity;
import app.ui.ThumbnailLoader;

import com.pelvilor.manythingrecorder.Classes.ClassImageManager;

public class ZonesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ActivitySetDetectionZones activity;
    /**
     * False until the first layout pass runs, after which it stays true.
     */
    public boolean laidOut;

    public ZonesLayoutListener(ActivitySetDetectionZones activity) {
        this.activity = activity;
        laidOut = false;
    }


    @Override
    public void onGlobalLayout() {
        // Later layout passes return here, so resizing and image loading happen once per listener.
        if (laidOut)
            return;

        // 4:3 aspect ratio
        ActivitySetDetectionZones.resizeViews(activity, 1.3333334f);
        laidOut = true;

        if (BaseCameraActivity.currentDevice.loaded) {
            Bitmap thumbnail;
            if (ClassImageManager.frameState == 1) {
                thumbnail = ClassImageManager.lastFrame;
            } else {
                System.currentTimeMillis();
                thumbnail = null;
            }
            // 480x360 keeps the same 4:3 ratio applied to the views above.
            activity.previewImage.setImageBitmap(thumbnail != null
                    ? Bitmap.createScaledBitmap(ClassImageManager.rotate(thumbnail), 480, 360, true)
                    : null);
        } else {
            try {
                // With server S, device D, thumbnail T and token K the URL is "S/getthumb/D/T/K".
                String imageUrl = BaseCameraActivity.currentDevice.serverAddress + "/getthumb/"
                        + BaseCameraActivity.currentDevice.deviceId + "/" + BaseCameraActivity.currentDevice.lastThumbnail + "/"
                        + AccountManager.instance.authToken;
                activity.runOnUiThread(new ThumbnailLoader(activity, imageUrl));
            } catch (Exception e) {
                // thumbnail loading is best effort
            }
            // Outside the try, so the still capture starts even if building the URL or posting the
            // loader threw.
            activity.new StillCaptureTask().execute(new String[0]);
        }
    }
}
