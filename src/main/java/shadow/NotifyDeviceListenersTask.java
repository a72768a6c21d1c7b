package shadow;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import app.connection.ConnectionListener;

import java.util.Iterator;

/**
 * Tells every registered listener about one device update, in HashSet order. Listeners must not
 * add or remove themselves inside onShadowUpdate, because the set is iterated directly.
 */
public final class NotifyDeviceListenersTask implements Runnable {
  public final IotShadowManager manager;
  public final String deviceName;
  public final AwsIotShadow.Device device;

  public NotifyDeviceListenersTask(IotShadowManager manager, String deviceName, AwsIotShadow.Device device) {
    this.manager = manager;
    this.deviceName = deviceName;
    this.device = device;
  }

  @Override public final void run() {
    IotShadowManager m = manager;
    for( Iterator iterator = m.listeners.iterator(); iterator.hasNext(); ) {
      ConnectionListener listener = (ConnectionListener) iterator.next();
      // Push update to subscribers
      listener.onShadowUpdate( deviceName, device );
    }
  }
}
