package com.pelvilor.manythingviewer.Activities;

/**
 * Posted when an upload starts and changes nothing on screen.
 */
final class UploadNoopRunnable implements Runnable {
  private final TalkbackUploadCallback callback;

  UploadNoopRunnable(TalkbackUploadCallback talkbackUploadCallback) {
    callback = talkbackUploadCallback;
  }

  @Override
  public final void run() { }
}
