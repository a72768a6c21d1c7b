/*
 * Advances the talk progress bar one step per sleep while the button is held, until ACTION_UP
 * clears isUpdatingStream.
 */
package com.pelvilor.manythingviewer.Activities;

import app.config.CacheOffsets;

final class TalkProgressRunnable implements Runnable {
  private final TalkButtonTouchListener touchListener;

  TalkProgressRunnable(TalkButtonTouchListener o) {
    touchListener = o;
  }

  @Override
  public final void run() {
    int counter = 0;

    while (touchListener.stream.isUpdatingStream) {
      // Progress stops rising once it reaches 101, because a counter of 100 still passes the test.
      if (counter <= 100)
        touchListener.stream.talkProgressBar.setProgress(++counter);

      try {
        // Each step sleeps maxLengthOfTalkbackAudio*10 ms, so 100 steps span the recording cap. A
        // 10 s cap gives 100 ms steps.
        Thread.sleep(CacheOffsets.maxLengthOfTalkbackAudio * 10);
      } catch (Exception ignored) { }
    }
  }
}
