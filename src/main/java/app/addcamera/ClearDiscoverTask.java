/*
 * Runnable that marks the given discovery controller as no longer discovering when run.
 */
package app.addcamera;

public class ClearDiscoverTask implements Runnable {
  public final DiscoveryController discovery;

  public ClearDiscoverTask(DiscoveryController discovery) {
    this.discovery = discovery;
  }

  @Override public void run() {
    discovery.discovering = false;
  }
}
