/*
 * Uploads a recorded talkback clip to the camera's server on a background thread, then restores
 * the talkback controls. run posts the clip file as video/mp4 with the device id in a JSON part
 * and the caller's headers. When the upload finishes, the connecting flag is cleared and a success
 * or failure event is logged. The mic button, prompt text and progress bar are reset after the
 * clip length plus five seconds, so a 3000 ms clip resets the UI 8000 ms after the upload ends.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import app.account.ApiClient;
import app.account.CameraDevice;
import app.stream.AuthTaskRunner;
import app.stream.RecordingResult;
import app.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkbackHeaderUploadThread extends Thread {
    public final ActivityCoverFlowStream stream;
    public final CameraDevice account;
    public final String text;
    public final RecordingResult clip;
    /**
     * Extra request headers supplied by the caller and passed through to the multipart post.
     */
    public final HashMap headers;

    public TalkbackHeaderUploadThread(ActivityCoverFlowStream stream, CameraDevice account, String text, RecordingResult clip, HashMap headers) {
        this.stream = stream;
        this.account = account;
        this.text = text;
        this.clip = clip;
        this.headers = headers;
    }

    @Override
    public void run() {
        try {
            ApiClient.postMultipart(
                account.serverAddress,
                text,
                clip.file,
                "video/mp4",
                new JSONObject().put("uid", account.deviceId),
                headers,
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
                        String.format("Resetting talkback UI in %sms", clip.durationMs + 5000L);
                        // Cleared at once, before the delayed reset, so the connecting state ends
                        // as soon as the upload returns.
                        stream.isConnecting = false;

                        // Restore the talkback UI once the clip has had time to play on the camera
                        stream.micButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stream.micButton.setAlpha(1.0f);
                                stream.pressButtonText.setText(AppUtils.getLocalizedString(stream, R.string.press_hold_up_close));
                                stream.talkButtonProgressBar.setVisibility(View.GONE);
                            }
                        }, clip.durationMs + 5000L);

                        // Logged immediately, before the delayed UI reset runs.
                        ActivityCoverFlowStream.logEvent(stream, (failed) ? "talkback_upload_failure" : "talkback_upload_successful");
                    }
                });
        } catch (JSONException e) {
        }
    }
}
