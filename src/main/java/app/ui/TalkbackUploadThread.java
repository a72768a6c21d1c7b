/*
 * Uploads a recorded talkback file to the camera's server on a background thread with the
 * streaming multipart call, then restores the talkback controls. The file is posted as video/mp4
 * to the given path, with the device id in a JSON part and no extra headers. When the upload
 * finishes, the connecting flag is cleared and the mic button, prompt text and progress bar are
 * reset on the UI thread. Unlike TalkbackHeaderUploadThread, it resets at once rather than after
 * the clip's length and logs no outcome.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import app.account.ApiClient;
import app.account.CameraDevice;
import app.stream.AuthTaskRunner;
import app.util.AppUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkbackUploadThread extends Thread {
    public final ActivityCoverFlowStream stream;
    public final CameraDevice account;
    /**
     * Relative upload path with its query, joined to the device's server address by the post.
     */
    public final String text;
    public final File file;

    public TalkbackUploadThread(ActivityCoverFlowStream stream, CameraDevice account, String text, File file) {
        this.stream = stream;
        this.account = account;
        this.text = text;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            ApiClient.postMultipartStreaming(
                account.serverAddress,
                text,
                file,
                "video/mp4",
                new JSONObject().put("uid", account.deviceId),
                null,
                null,
                new AuthTaskRunner.Callback() {
                    @Override
                    public void onStart() {
                        stream.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onFinished(boolean failed) {
                        // Cleared before the UI reset is posted, whether or not the upload failed.
                        stream.isConnecting = false;
                        // The view changes are handed to the UI thread rather than made on the
                        // thread that called onFinished.
                        stream.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stream.micButton.setAlpha(1.0f);
                                stream.pressButtonText.setText(AppUtils.getLocalizedString(stream, R.string.press_hold_up_close));
                                stream.talkButtonProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
        } catch (JSONException e) {
        }
    }
}
