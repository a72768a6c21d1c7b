/*
 * Waits in the background, for up to a given number of seconds, for a permit on a semaphore owned
 * by either a discovery controller (kind 0) or an action waiter (any other kind), and acts only
 * when none arrives in time. For the controller, it resends the discover action up to 12 times
 * unless the action was already accepted, and then reports failure. For the waiter, it flags a
 * timeout and tells the install-type screen. Interruptions are swallowed, and call returns TRUE on
 * every path.
 */
package app.addcamera;

import app.ui.installtype.InstallTypePresenter;
import shadow.ActionWaiter;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class DiscoverWaitTask implements Callable {
  // 0 = DiscoveryController
  // anything else = ActionWaiter
  public final int kind;
  public final Object target;
  public final int timeoutSeconds;

  public DiscoverWaitTask(Object target, int timeoutSeconds, int kind) {
    this.kind = kind;
    this.target = target;
    this.timeoutSeconds = timeoutSeconds;
  }

  @Override public final Object call() {
    switch (kind) {
      case 0: {
        DiscoveryController controller = (DiscoveryController) target;
        int timeout = timeoutSeconds;
        try {
          // tryAcquire returns false only after the full timeout passes with no permit; a permit
          // released in time ends the wait with nothing else done.
          if (!controller.discoverSemaphore.tryAcquire(timeout, TimeUnit.SECONDS)) {
            if (!controller.discoverAccepted) {
              // Retry the discover action a limited number of times
              if (controller.retryCount < 12) {
                // retryCount starts at 0, and each resend starts a fresh wait through
                // sendDiscover, so counts 0 to 11 give 12 resends before onDiscoverFailed.
                controller.getCallback().logAction("discover_action_retry");
                controller.retryCount++;
                controller.sendDiscover();
              } else {
                controller.getCallback().logAction("discover_action_failed");
                controller.onDiscoverFailed();
              }
            } else {
              controller.getCallback().logAction("discover_action_success");
              // Resetting here gives a later discover round its full 12 retries.
              controller.retryCount = 0;
            }
          }
        } catch (InterruptedException e) {
          // An interrupted wait ends with no retry and no failure report.
          e.toString();
        }
        return Boolean.TRUE;
      }
      default: {
        ActionWaiter waiter = (ActionWaiter) target;
        int timeout = timeoutSeconds;
        try {
          if (!waiter.permits.tryAcquire(timeout, TimeUnit.SECONDS)) {
            // The screen is told about the timeout only when the waiter is no longer running.
            waiter.timedOut = true;
            if (!waiter.running) {
              ((InstallTypePresenter) waiter.owner).view.showTimeout();
            }
          }
        } catch (InterruptedException e) {
          e.toString();
        }
        return Boolean.TRUE;
      }
    }
  }
}
