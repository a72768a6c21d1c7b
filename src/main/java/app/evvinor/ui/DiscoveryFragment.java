/*
 * Runs network service discovery each time the fragment resumes and relays its scan events to a
 * DiscoveryReporter. onResume runs a DialogShower, builds a fresh device map, reporter and
 * DiscoveryManager, starts the scan and posts a DeferredUiTask for ten seconds later; onPause
 * stops the scan. Reporter calls swallow any exception. onDeviceRemoved records the device by
 * hostname in discoveredDevices. The host must implement DiscoveryListener, which is held from
 * attach to detach.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.BaseCameraActivity;
import app.ui.DialogShower;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import app.device.DiscoveryReporter;
import app.playback.callbacks.DeferredUiTask;

public class DiscoveryFragment extends BaseFragment implements DeviceEventListener {

    public static final int FLAG_NONE = 0;
    /**
     * Recreated on every resume and keyed by hostname, so a repeated hostname overwrites its
     * earlier device.
     */
    public Map<String, CameraDevice> discoveredDevices;
    public DiscoveryManager serviceDiscovery;
    public DiscoveryListener listener;
    /**
     * Null until onResume. A callback that arrives before then throws a NullPointerException,
     * which the forwarding method's catch swallows.
     */
    public DiscoveryReporter cloudDiscovery;

    @Override
    public void onScanStarted() {
        try {
            this.cloudDiscovery.incrementTotal();
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onScanFinished() {
        try {
            this.cloudDiscovery.reportComplete(this.serviceDiscovery.getResults());
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onDeviceAdded(CameraDevice cameraDevice) {
        try {
            this.cloudDiscovery.reportServiceResolved(cameraDevice);
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onScanStopped() {
        try {
            this.cloudDiscovery.reportStop(this.serviceDiscovery.getResults());
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onMessage(String string) {
        try {
            this.cloudDiscovery.reportConnectionError(string, this.serviceDiscovery.getResults());
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onCancel() {
        try {
            this.cloudDiscovery.reportStart();
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onDeviceSelected(CameraDevice cameraDevice) {
        try {
            this.cloudDiscovery.reportServiceResolvedCA(cameraDevice);
        }
        catch (Exception exception) {
            exception.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that lacks DiscoveryListener fails attach with a ClassCastException naming
            // the host.
            this.listener = (DiscoveryListener)context;
            return;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement OnDiscoveryCompleteListener"));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_cadiscovery, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the fragment keeps no reference to a host that has gone.
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.serviceDiscovery.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new DialogShower(this, 0));
        }
        this.discoveredDevices = new HashMap<String, CameraDevice>();
        this.cloudDiscovery = new DiscoveryReporter((BaseCameraActivity)this.getActivity());
        // Each resume builds a new manager, so the one stopped in onPause is dropped rather than
        // restarted. Unlike the cloud discovery fragment, no sortOrder is set.
        this.serviceDiscovery = new DiscoveryManager(this.getActivity(), this);
        this.serviceDiscovery.serviceType = "_pelvilor._tcp";
        this.serviceDiscovery.start();
        // Each resume schedules one DeferredUiTask with code 8, to run on the main looper 10
        // seconds later.
        new Handler(Looper.getMainLooper()).postDelayed(new DeferredUiTask(this, 8), 10000L);
    }

    @Override
    public void onWifiStateChanged(WifiManager wifiManager) {
        try {
            this.cloudDiscovery.reportWifiDetails(wifiManager);
            return;
        }
        catch (Exception exception) {
            exception.toString();
            return;
        }
    }

    @Override
    public void onDeviceRemoved(CameraDevice cameraDevice) {
        // Only the map is updated; nothing is shown or passed to the listener here.
        this.discoveredDevices.put(cameraDevice.hostname, cameraDevice);
    }

    public interface DiscoveryListener {

        void onDevicesFound(List<CameraDevice> list);

        void onDiscoveryTimeout();
    }

}
