/*
 * Base for presenters that share one DevicePresenter delegate for device state. Every device,
 * host, logger, provider and active-flag call is forwarded to that delegate, while the lifecycle
 * calls are handled here. start, pause and destroy each cast the delegate's host to
 * IotShadowManager and post an action onto its handler, so the work runs on that handler's thread
 * rather than the caller's. destroy also disposes the inherited disposables first. The
 * ConnectionListener callbacks do nothing here, so a subclass reacts to an event only by
 * overriding it.
 */
package app.devices;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import app.action.StartAction;
import app.connection.ConnectionListener;
import connection.ConnectionManager;
import app.device.CameraDevice;
import app.device.link.AdapterLinkFactory;
import app.presenter.EventSource;
import app.view.BaseView;

import media.DeferredAction;

import shadow.IotShadowManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DevicePresenterBase<V extends BaseView> extends EventSource<V> implements DevicePresenter<V>, ConnectionListener {

    public final DevicePresenter<V> delegate;

    public DevicePresenterBase(V view, DevicePresenter<V> delegate) {
        super(view);
        this.delegate = delegate;
    }


    @Override
    public CameraDevice getDevice() {
        return delegate.getDevice();
    }

    @Override
    public void setActive(boolean active) {
        delegate.setActive(active);
    }

    @Override
    public void destroy() {
        disposables.dispose();

        // The host must be an IotShadowManager, or this cast throws ClassCastException. The same
        // holds in start and pause.
        IotShadowManager shadowManager = (IotShadowManager)getHost();
        shadowManager.handler.post(new DeferredAction(shadowManager, this,12));
    }

    @Override
    public List<CameraDevice> getDevices() {
        return delegate.getDevices();
    }

    @Override
    public CameraDevice findMatchingDevice(CameraDevice device) {
        return delegate.findMatchingDevice(device);
    }

    @Override
    public boolean containsDevice(CameraDevice d) {
        return delegate.containsDevice(d);
    }

    @Override
    public void start() {
        IotShadowManager manager = (IotShadowManager)getHost();
        manager.handler.post(new StartAction(manager,this,2));
    }

    @Override
    public void removeDevice(CameraDevice d) {
        delegate.removeDevice(d);
    }

    @Override
    public DeviceLogger getCallback() {
        return delegate.getCallback();
    }

    @Override
    public ConnectionManager getHost() {
        return delegate.getHost();
    }

    @Override
    public void addDevice(CameraDevice device1) {
        delegate.addDevice(device1);
    }

    @Override
    public AdapterLinkFactory getProvider() {
        return delegate.getProvider();
    }

    /**
     * Builds {"cloudid": serial} from the delegate's current device, or {"cloudid": "not_found"}
     * when there is no device. Returns null if building the JSON fails.
     */
    public JSONObject getCloudIdJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("cloudid", getDevice() != null ? getDevice().serialNumber : "not_found");
            return json;
        }
        catch (JSONException ex) {
            ex.toString();
            return null;
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onMessage(String topic, String message) {
    }

    @Override
    public void onShadowUpdate(String topic, AwsIotShadow.Device device) {
    }

    @Override
    public void fetchDiscoveryData() {
    }

    @Override
    public void pause() {
        IotShadowManager manager = (IotShadowManager)getHost();
        manager.handler.post(new DeferredAction(manager, this,12));
    }


    @Override
    public boolean isActive() {
        return delegate.isActive();
    }
}
