package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingrecorder.audio.Uploader;

/**
 * Receives the talkback upload result on the upload thread.
 */
final class TalkbackUploadCallback implements Uploader.RecorderCallback {
  final TalkbackUploadThread thread;

  TalkbackUploadCallback(TalkbackUploadThread t) {
    thread = t;
  }

  @Override
  public final void onUploadComplete(boolean success) {
    // Cleared whatever the success flag is, so new presses are accepted again.
    thread.listener.stream.isConnecting = false;
    thread.listener.stream.runOnUiThread(new UploadDoneRunnable(this));
  }

  @Override
  public final void onUploadFailed() {
    thread.listener.stream.runOnUiThread(new UploadNoopRunnable(this));
  }
}
