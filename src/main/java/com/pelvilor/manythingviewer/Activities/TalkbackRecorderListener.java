package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingrecorder.audio.AudioRecorder;
import com.pelvilor.manythingviewer.Classes.AppState;
import com.pelvilor.manythingviewer.Classes.Camera;

import java.io.File;

/**
 * Links recorder events to the talkback upload.
 */
final class TalkbackRecorderListener implements AudioRecorder.RecorderListener {
  final ActivityCoverFlowStream stream;

  TalkbackRecorderListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onStart() {
    // Blocks new talk presses until the upload reports completion.
    stream.isConnecting = true;

  }

  @Override
  public final void onRecordingFinished(File file) {
    // Re-arms TalkEndRunnable so the next recording can be stopped.
    stream.hasShownTalkHint = false;

    final Camera cam = ActivityCoverFlowStream.getCamera();
    // The path is relative; HttpRequester.upload adds the camera's base URL.
    final String url = "/uploadtalkbackaudio?uid=" + cam.uid + "&token=" + AppState.instance.token;

    new TalkbackUploadThread(this, cam, url, file).start();
  }
}
