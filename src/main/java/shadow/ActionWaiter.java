/*
 * Shared state for one background wait: running, timedOut and done flags, a semaphore that starts
 * with no permits, and subscriptions. DiscoverWaitTask blocks on permits and sets timedOut when
 * none arrives.
 */
package shadow;

import java.util.concurrent.Semaphore;

public class ActionWaiter {
  public volatile boolean running = true;
  public volatile boolean timedOut = false;
  public volatile boolean done = false;
  public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  public final Semaphore permits = new Semaphore(0);
  public final ActionOwner owner;
  public final int index;

  public ActionWaiter(int index, ActionOwner owner) {
    this.owner = owner;
    this.index = index;
  }

  public interface ActionOwner {

  }
}
