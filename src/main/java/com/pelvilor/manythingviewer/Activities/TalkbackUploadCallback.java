/*
 * Reports upload events back to the activity on its UI thread. Finishing clears isConnecting so
 * that talk presses work again.
 */
package com.pelvilor.manythingviewer.Activities;

import app.stream.AuthTaskRunner;

final class TalkbackUploadCallback implements AuthTaskRunner.Callback {
  final TalkbackUploadThread thread;

  TalkbackUploadCallback(TalkbackUploadThread t) {
    thread = t;
  }

  @Override
  public final void onFinished(boolean success) {
    // The success flag isn't checked, so the button is restored after a failed upload too.
    thread.listener.stream.isConnecting = false;
    thread.listener.stream.runOnUiThread(new UploadDoneRunnable(this));
  }

  @Override
  public final void onStart() {
    thread.listener.stream.runOnUiThread(new UploadNoopRunnable(this));
  }
}
