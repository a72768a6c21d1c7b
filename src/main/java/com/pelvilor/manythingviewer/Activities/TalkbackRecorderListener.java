/*
 * Receives recorder events. Recording start blocks new talk presses through isConnecting, and each
 * finished recording is uploaded for the current device on a TalkbackUploadThread.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.stream.TalkbackRecorder;
import app.ui.BaseCameraActivity;

import java.io.File;

final class TalkbackRecorderListener implements TalkbackRecorder.RecordListener {
  final ActivityCoverFlowStream stream;

  TalkbackRecorderListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onRecordingStarted() {
    stream.isConnecting = true;

  }

  @Override
  public final void onRecordingFinished(File file) {
    // Clearing hasShownTalkHint lets TalkEndRunnable stop the next recording.
    stream.hasShownTalkHint = false;

    final CameraDevice cam = BaseCameraActivity.currentDevice;
    // The path is relative; ApiClient.postMultipart adds the camera's server address.
    final String url = "/uploadtalkbackaudio?uid=" + cam.deviceId + "&token=" + AccountManager.instance.authToken;

    new TalkbackUploadThread(this, cam, url, file).start();
  }
}
