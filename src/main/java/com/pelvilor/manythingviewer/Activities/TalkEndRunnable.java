/*
 * Stops the talk-back recorder once per recording. hasShownTalkHint is set before stop and cleared
 * only when TalkbackRecorderListener receives the finished file, so repeated releases don't stop
 * it twice.
 */
package com.pelvilor.manythingviewer.Activities;

final class TalkEndRunnable implements Runnable {

  private final TalkButtonTouchListener touchListener;

  TalkEndRunnable(TalkButtonTouchListener o) {
    touchListener = o;
  }

  @Override
  public final void run() {
    if (!touchListener.stream.hasShownTalkHint) {
      touchListener.stream.hasShownTalkHint = true;
      touchListener.recorder.stop();
    }
  }
}
