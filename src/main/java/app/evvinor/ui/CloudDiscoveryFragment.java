/*
 * Runs network service discovery while the fragment is resumed and lists the devices it receives
 * in a RecyclerView; a tap passes the chosen device to the host's CloudIdListener. onAttach builds
 * the DiscoveryManager and DiscoveryReporter, onResume clears the collected devices and starts
 * scanning, and onPause stops it. Scan events from DeviceEventListener go to the reporter, with
 * any exception swallowed. onDeviceRemoved merges the given device into discoveredByName by
 * hostname and rebuilds the shown list on the UI thread.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.BaseCameraActivity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import app.device.DiscoveryReporter;
import app.setup.DetailsAdapter;

public class CloudDiscoveryFragment extends BaseFragment implements DeviceEventListener {

    public DiscoveryFragment.DiscoveryListener discoveryListener;
    /**
     * This is the same list object the adapter holds. It is refilled in place, so the adapter's
     * reference stays valid.
     */
    public List<CameraDevice> devices;
    /**
     * Keyed by hostname, so a device reported again under the same hostname replaces its earlier
     * entry instead of adding a row.
     */
    public Map<String, CameraDevice> discoveredByName;
    public DiscoveryManager serviceDiscovery;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public CloudIdListener cloudIdListener;
    public DiscoveryReporter cloudDiscovery;
    /**
     * Passed to the adapter when the view is created. While it is null, taps on rows reach
     * cloudIdListener; once it is set, taps are ignored.
     */
    public CameraDevice selectedDevice;

    /**
     * Each reporter call in these callbacks is wrapped, so an exception from reporting never
     * escapes the discovery callback; the exception is turned into a string and dropped.
     */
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
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both listener casts run before any state is built. A host missing either interface
            // fails attach with a ClassCastException naming the host and the interface expected.
            this.cloudIdListener = (CloudIdListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement EnterCloudIdListener"));
        }
        try {
            this.discoveryListener = (DiscoveryFragment.DiscoveryListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement OnDiscoveryCompleteListener"));
        }
        // Discovery objects are rebuilt on every attach, so a reattached fragment starts with a
        // fresh map, reporter and manager.
        this.discoveredByName = new HashMap<String, CameraDevice>();
        this.cloudDiscovery = new DiscoveryReporter((BaseCameraActivity)this.getActivity(), "ca_discovery");
        DiscoveryManager discoveryManager = new DiscoveryManager(this.getActivity(), this);
        // The service type and sortOrder are set on the manager here, before its first start in
        // onResume.
        discoveryManager.serviceType = "_pelvilor._tcp";
        this.serviceDiscovery = discoveryManager;
        discoveryManager.sortOrder = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cadns, container, false);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        view.setBackgroundColor(-1);
        view.findViewById(R.id.header).setVisibility(View.GONE);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.dnsRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        ArrayList<CameraDevice> deviceList = new ArrayList<CameraDevice>();
        this.devices = deviceList;
        // The adapter gets the same ArrayList that devices refers to, so later changes to devices
        // appear after notifyDataSetChanged.
        DetailsAdapter detailsAdapter = new DetailsAdapter(deviceList, this.selectedDevice);
        this.adapter = detailsAdapter;
        this.recyclerView.setAdapter(detailsAdapter);
        RecyclerView recycler = this.recyclerView;
        RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener(this.getActivity().getBaseContext(), this.recyclerView, new RecyclerItemClickListener.ItemClickListener(){

            @Override
            public void onItemClick(View view, int n) {
                // n is the adapter position and is used directly as an index into devices.
                if (CloudDiscoveryFragment.this.selectedDevice == null) {
                    CameraDevice cameraDevice = CloudDiscoveryFragment.this.devices.get(n);
                    CloudDiscoveryFragment.this.cloudIdListener.onCloudIdDeviceSelected(cameraDevice);
                }
            }

            @Override
            public void onItemPress(View view, int n) {
            }

            @Override
            public void onItemRelease(View view, int n) {
            }

            @Override
            public void onItemLongPress(View view, int n) {
            }
        });
        recycler.addOnItemTouchListener(itemClickListener);
        return view;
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the fragment pauses and restarts in onResume, so it runs only
        // while the fragment is in the foreground.
        this.serviceDiscovery.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is cleared before the scan starts, but the shown list keeps its rows until the
        // next onDeviceRemoved rebuilds it.
        this.discoveredByName.clear();
        this.serviceDiscovery.start();
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onDeviceRemoved(final CameraDevice cameraDevice) {
        // The map, the list and the adapter are changed together on the UI thread. getActivity()
        // must be non-null when this callback arrives.
        this.getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                CloudDiscoveryFragment.this.discoveredByName.put(cameraDevice.hostname, cameraDevice);
                CloudDiscoveryFragment.this.devices.clear();
                // The list is rebuilt from the map values each time, so row order follows HashMap
                // iteration order, not arrival order.
                CloudDiscoveryFragment.this.devices.addAll(new ArrayList(CloudDiscoveryFragment.this.discoveredByName.values()));
                CloudDiscoveryFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public interface CloudIdListener {

        void onCloudIdDeviceSelected(CameraDevice cameraDevice);
    }

}
