/*
 * Handles the start and end of a push-to-talk recording and begins sending it to the camera.
 * onRecordingStarted marks the stream as connecting and logs an event. onRecordingFinished logs,
 * posts a UI task, then branches on the device type. For legacy IP cameras, FFmpeg converts the
 * recording to raw mu-law and an ActivityCallbacks wrapping a MultiTask handles the result. Other
 * devices get the file uploaded by a TalkbackUploadThread.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.device.control.ActivityCallbacks;
import app.playback.callbacks.MultiTask;
import app.stream.Recorder;
import app.stream.TalkbackRecorder;
import app.stream.UlawFile;
import app.tasks.TalkbackUiTask;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

public class TalkbackListener implements TalkbackRecorder.RecordListener {
    public final ActivityCoverFlowStream stream;
    public final Recorder recorder;
    public TalkbackListener(ActivityCoverFlowStream stream, Recorder recorder) {
        this.stream = stream;
        this.recorder = recorder;
    }

    @Override
    public void onRecordingFinished(File file) {
        ActivityCoverFlowStream.logEvent(stream, "talkback_finished");
        // Posts UI task 4 for this listener to the main thread before any conversion or upload
        // starts.
        stream.runOnUiThread(new TalkbackUiTask(this, 4));

        if (BaseCameraActivity.currentDevice.isLegacyIpcam()) {
            final Recorder result = recorder;
            final File f = result.getResult().file;

            // MultiTask 7 is given this listener and the recorder; ActivityCallbacks 5 wraps it as
            // the FFmpeg completion callback.
            final MultiTask task = new MultiTask(this, recorder, 7);
            // Convert the recording to raw mu-law audio before it is sent
            String cmd = String.format("-i %s -codec:a pcm_mulaw -y -f mulaw %s", f.getAbsolutePath(), UlawFile.getFile().getAbsolutePath());

            FFmpeg.executeAsync(cmd, new ActivityCallbacks(task, 5));
            // Returns so the legacy path does not also start the direct upload below.
            return;
        }

        File recorded = recorder.getResult().file;
        stream.hasShownTalkHint = false;

        CameraDevice currentAccount = BaseCameraActivity.currentDevice;
        // The device id and auth token go in the query string of the relative upload path; the
        // thread joins it with the device's server address.
        String url = "/uploadtalkbackaudio?uid=" + currentAccount.deviceId + "&token=" + AccountManager.instance.authToken;

        Thread uploadThread = new TalkbackUploadThread(stream, currentAccount, url, recorded);
        uploadThread.start();
    }

    @Override
    public void onRecordingStarted() {
        stream.isConnecting = true;
        ActivityCoverFlowStream.logEvent(stream, "talkback_started");
    }
}
