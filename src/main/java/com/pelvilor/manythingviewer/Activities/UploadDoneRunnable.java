/*
 * Restores the talk button on the UI thread after an upload, undoing what ACTION_UP set in
 * TalkButtonTouchListener. It hides the transmitting spinner, shows the mic text, resets the
 * button background and puts back the press-and-hold prompt.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import com.pelvilor.manythingviewer.cctv.R;
import app.util.AppUtils;

final class UploadDoneRunnable implements Runnable {
  private final TalkbackUploadCallback callback;

  UploadDoneRunnable(TalkbackUploadCallback talkbackUploadCallback) {
    callback = talkbackUploadCallback;
  }

  @Override
  public final void run() {
    callback.thread.listener.stream.talkButtonProgressBar.setVisibility(View.GONE);
    callback.thread.listener.stream.micButtonText.setVisibility(View.VISIBLE);
    callback.thread.listener.stream.micButton.setBackgroundResource(R.drawable.pelvilor_button_green);
    callback.thread.listener.stream.pressButtonText.setText(AppUtils.getLocalizedString(callback.thread.listener.stream, R.string.press_hold_up_close));
  }
}
