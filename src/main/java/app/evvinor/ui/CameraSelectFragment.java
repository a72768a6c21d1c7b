/*
 * Lists cameras found by network discovery, merged with cameras the host activity already knows,
 * lets the user check them, and hands the checked set to the host when Next passes its checks.
 * Discovery callbacks feed the adapter and a DiscoveryReporter. Toggling a camera on runs a login
 * probe and then configuration, and CameraConfigCallback completes the last step. Every selection
 * change goes through notifySelectionChanged, which refreshes the list and reports the flagged
 * cameras to the host. onAttach must run first, because onCreate and onCreateView rely on the
 * header and host interfaces it casts.
 */
package app.evvinor.ui;

import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import app.ui.DialogShower;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Map;

import app.discovery.DiscoveryBase;

import org.json.JSONObject;

import media.DispatchRunnable;

import timing.TimedAction;

import installhost.CameraHeaderHost;
import app.login.LoginCallback;

import app.account.AnalyticsLogger;
import app.cache.events.FunctionSwitch;
import app.cache.events.MultiRoleAdapter;
import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import app.device.DiscoveryReporter;
import app.device.control.CallbackDispatcher;
import app.device.control.EventRelay;
import app.device.setup.DeviceViewHolder;
import app.onvif.OnvifProbe;
import app.poll.HeaderView;
import app.setup.CameraListAdapter;
import app.util.AppUtils;

/**
 * The fragment is its own discovery, list and row-action listener, so the adapter and the
 * discovery strategies call back into the methods below.
 */
public class CameraSelectFragment extends BaseFragment implements DeviceEventListener, CameraListAdapter.CameraListListener, DeviceViewHolder.DeviceActionListener {
    public static final int NO_ARG = 0;
    /**
     * Recreated by every startDiscovery, so it only covers the current scan.
     */
    public DiscoveryReporter discovery;
    public HeaderView header;

    public SwipeRefreshLayout swipeRefresh;
    public CameraListAdapter cameraAdapter;
    public DiscoveryBase discoveryStrategy;
    /**
     * Set by the first camera delivered through onDeviceRemoved, which triggers a single
     * refreshUi; pull-to-refresh clears it again.
     */
    public boolean started = false;
    /**
     * When true, onDeviceRemoved only adds cameras that isDuplicateOf matches against the
     * activity's selected camera.
     */
    public boolean filterToCurrentNetwork = false;
    /**
     * Chooses OnvifProbe over DiscoveryManager; it is read only in startDiscovery, so a change
     * takes effect on the next scan.
     */
    public boolean useLocalDiscovery = false;
    public boolean warnDynamicIp = true;

    public CameraSelectionListener selectionListener;
    public installhost.DeviceEventListener viaIpHost;

    /**
     * Main-looper handler that carries the delayed discovery action; refresh and onDestroyView
     * drop its pending callbacks.
     */
    public Handler handler;

    // remembered from the last successful probe
    public String savedAddress;
    /**
     * onToggleOn copies these into a camera whose username2 is empty or whose password is null; a
     * probe that hides the toggle forgets only savedDeviceId.
     */
    public String savedDeviceId;

    /**
     * Implemented by the host activity: onCamerasUpdated fires on every selection change with the
     * flagged list, and onCamerasSelected fires once Next passes all checks.
     */
    public interface CameraSelectionListener {
        void onCamerasSelected(List<CameraDevice> selected);
        void onCamerasUpdated(List<CameraDevice> flagged);
    }

    @Override
    public void onWifiStateChanged(WifiManager wifiManager) {
        // Reporter calls in these callbacks are wrapped, so an exception from reporting is
        // swallowed and never reaches the discovery code that called in.
        try {
            discovery.reportWifiDetails(wifiManager);
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onScanStarted() {
        try {
            discovery.incrementTotal();
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onScanFinished() {
        try {
            discovery.reportComplete(discoveryStrategy.getResults());
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onCamerasChanged() {
        // Skipped once detached; unlike notifySelectionChanged, this only refreshes the list and
        // does not notify the host.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new DispatchRunnable(this, 8));
    }

    @Override
    public void onDeviceAdded(CameraDevice camera) {
        try {
            discovery.reportServiceResolved(camera);
        } catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onDeviceRemoved(CameraDevice camera) {
        // When filtering, only cameras matching the activity's selected camera are added;
        // otherwise every delivered camera is added.
        if (filterToCurrentNetwork) {
            if (camera.isDuplicateOf(getCaActivity().selectedCamera)) {
                cameraAdapter.addCamera(camera);
            }
        }
        else {
            cameraAdapter.addCamera(camera);
        }
        // The first delivery after a start refreshes the UI once; later deliveries rely on the
        // adapter alone.
        if (!started) {
            started = true;
            refreshUi();
        }
    }

    @Override
    public void onScanStopped() {
        try {
            discovery.reportStop(discoveryStrategy.getResults());
        } catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            discovery.reportConnectionError(message, discoveryStrategy.getResults());
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onInfoClick(CameraDevice device) { }

    @Override
    public void onSettingsOpen(CameraDevice device) { }

    @Override
    public void onToggleOn(CameraDevice camera) {
        // altSerial marks the camera as mid-toggle, and Next does nothing while any camera has it
        // set; every branch below except onFinished clears it.
        camera.altSerial = true;

        // The limit counts flagged cameras. Past the limit, the toggle is rejected and
        // reverted.
        if (cameraAdapter.getFlaggedCameras().size() > 100) {
            showTitledMessage(AppUtils.getLocalizedString(getContext(), R.string.device_limit_reached), AppUtils.getLocalizedString(getContext(), R.string.cloud_adapter_channel_limit_reached), 1);
            AnalyticsLogger.logPopup("add_ca_step2_channel_limit_reached_p");
            camera.checked = false;
            camera.altSerial = false;
            notifySelectionChanged();
        } else {
            // if credentials aren't set, check if we've previously
            // used credentials for a camera and if so, use them
            camera.resetUsername();
            // Saved values only fill gaps; a username or password already on the camera is kept.
            if (camera.username2.isEmpty() && savedAddress != null) {
                camera.username2 = savedAddress;
            }
            if (savedDeviceId != null && camera.password == null) {
                camera.password = savedDeviceId;
            }

            // The activity is cast to BaseCameraActivity here, so the host must be one; the result
            // arrives through the LoginCallback below.
            camera.probeDevice((BaseCameraActivity) getActivity(),new LoginCallback() {
                @Override
                public void onLoginResult(boolean enable_controls, boolean show_toggle, boolean isAutoHub, JSONObject data) {
                    // A probe that hides the toggle unchecks the camera and forgets the saved
                    // device id, so later cameras do not reuse it.
                    if (!show_toggle) {
                        savedDeviceId = null;
                        camera.checked = false;
                        camera.altSerial = false;
                        camera.password = null;

                        notifySelectionChanged();
                    } else {
                        // configuring stays true until CameraConfigCallback reports back, and Next
                        // treats such a checked camera as not ready.
                        savedAddress = camera.username2;
                        savedDeviceId = camera.password;
                        camera.checked = true;
                        camera.altSerial = false;
                        camera.applyDeviceInfo(data);
                        camera.configuring = true;

                        notifySelectionChanged();

                        // Configuration starts only after the flags above are set, so
                        // CameraConfigCallback finds configuring true and resolves the camera to
                        // ready or to fully cleared.
                        camera.probeAndConnect(getCaActivity(), new CameraConfigCallback(CameraSelectFragment.this, camera));
                    }
                }

                @Override
                public void onLoginCancelled() {
                    // Cancelling reverts the camera like a hidden toggle, but both saved
                    // credentials stay intact.
                    camera.checked = false;
                    camera.altSerial = false;
                    camera.password = null;
                    notifySelectionChanged();
                }

                // Refreshes only; the flags stay as the other callbacks left them.
                public void onFinished() {
                    notifySelectionChanged();
                }
            });
        }
    }

    /**
     * Posts the list refresh to the UI thread, then gives the host the current flagged list on the
     * calling thread. Once the fragment has no activity it returns before either step, which also
     * keeps it away from the selectionListener that onDetach nulls.
     */
    public final void notifySelectionChanged() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new DispatchRunnable(this, 8)); // update UI
        selectionListener.onCamerasUpdated(cameraAdapter.getFlaggedCameras());
    }

    @Override
    public void onToggleOff(CameraDevice device) {
        // Clears all four selection flags at once, returning the camera to its unselected state.
        device.checked = false;
        device.altSerial = false;
        device.ready = false;
        device.configuring = false;
        notifySelectionChanged();
    }

    @Override
    public void onDeviceSelected(CameraDevice camera) {
        try {
            discovery.reportServiceResolvedCA(camera);
        } catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onCancel() {
        try {
            discovery.reportStart();
        } catch (Exception e) {
            e.toString();
        }
    }


    // Fragment lifecycle methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each failed cast is rethrown as a ClassCastException naming the host, so a host missing
        // any of the three interfaces fails at attach time.
        try {
            // onCreateView and onDetach use this header later.
            header = ((CameraHeaderHost) context).getHeaderBar();
            header.setTitle(AppUtils.getLocalizedString(getContext(), R.string.select_cameras));
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CAActivityHeaderInterface");
        }
        try {
            selectionListener = (CameraSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCamerasSelectedListener");
        }
        try {
            viaIpHost = (installhost.DeviceEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CADevicesAddedViaIpInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before startDiscovery below posts its delayed action to it.
        handler = new Handler(Looper.getMainLooper());
        cameraAdapter = new CameraListAdapter(getCaActivity().selectedCamera, this, this, false);

        // Cameras the host added by address are merged in before discovery, skipping any already
        // listed; each insert locks the adapter.
        Map<String, CameraDevice> viaIpDevices = viaIpHost.getCamerasByHostKey();
        for (String userId : viaIpDevices.keySet()) {
            if (!cameraAdapter.getFilteredCameras().contains(viaIpDevices.get(userId))) {
                synchronized (cameraAdapter) {
                    cameraAdapter.insertCamera(viaIpDevices.get(userId), true);
                }
            }
        }

        // Previously discovered cameras are merged too, but only those whose deviceKind is exactly
        // "IPC"; a null list is skipped.
        List<CameraDevice> knownCameras = getCaActivity().discoveredCameras;
        if (knownCameras != null) {
            for (CameraDevice knownCamera : knownCameras) {
                if ("IPC".equals(knownCamera.deviceKind) && !cameraAdapter.getFilteredCameras().contains(knownCamera)) {
                    synchronized (cameraAdapter) {
                        cameraAdapter.insertCamera(knownCamera, true);
                    }
                }
            }
        }
        // Runs before onCreateView, so swipeRefresh is still null on this first call, and
        // startDiscovery checks for that.
        startDiscovery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_caselect_cameras, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        ((RecyclerView)root.findViewById(R.id.cameraList)).setLayoutManager(layoutManager);
        ((RecyclerView)root.findViewById(R.id.cameraList)).setAdapter(cameraAdapter);
        ((RecyclerView)root.findViewById(R.id.cameraList)).addItemDecoration(dividerItemDecoration,-1);

        swipeRefresh = root.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the scan and drops the pending delayed action before clearing the list and
                // the host's cached cameras, so nothing from the old scan lands in the new one;
                // started is reset so the next delivered camera refreshes the UI again.
                discoveryStrategy.stop();
                handler.removeCallbacksAndMessages(null);
                started = false;
                cameraAdapter.getFilteredCameras().clear();
                if (viaIpHost.getCamerasByHostKey() != null) {
                    viaIpHost.getCamerasByHostKey().clear();
                }
                if (getCaActivity().discoveredCameras != null) {
                    getCaActivity().discoveredCameras.clear();
                }
                startDiscovery();
            }
        });

        // Next lives in the host's header, so this fragment shows it here and hides it in
        // onDetach.
        header.rightButtonHolder.setVisibility(View.VISIBLE);
        header.setRightText(AppUtils.getLocalizedString(getContext(), R.string.next));
        header.rightButtonListener = nextClickListener;

        AnalyticsLogger.logPageView("add_ca_step2_v");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending delayed action and stops the scan; onCreateView does not start
        // discovery, so after the view is recreated scanning resumes only on pull-to-refresh.
        handler.removeCallbacksAndMessages(null);
        discoveryStrategy.stop();
    }

    /**
     * Next runs its gates in order, and each one returns early: a camera still mid-toggle
     * (silently), then a checked camera still configuring, then a checked camera that isProbeable
     * while warnDynamicIp is on, and finally the selection itself.
     */
    public HeaderView.RightButtonListener nextClickListener = new HeaderView.RightButtonListener() {
        @Override
        public void onAction() {
            boolean alternateAddining = false;
            for (CameraDevice camera : cameraAdapter.cameras) {
                if (camera.altSerial) {
                    alternateAddining = true;
                    break;
                }
            }
            // Tapping Next while a toggle probe is pending does nothing and shows no dialog.
            if (alternateAddining) {
                return;
            }

            boolean allCamerasReady = true;
            // A checked camera whose configuring is still true is mid-configuration.
            for (CameraDevice selected : cameraAdapter.getFlaggedCameras()) {
                if (selected.checked && selected.configuring) {
                    allCamerasReady = false;
                    break;
                }
            }

            if (!allCamerasReady) {
                createDialog(AppUtils.getLocalizedString(getContext(), R.string.warning),
                        "Your selected cameras aren't ready yet.",
                        3,
                        FunctionSwitch.DETAIL_ACTION);
                return;
            }
            // Any checked camera that isProbeable triggers the dynamic-address warning, whose
            // dialog is wired to an EventRelay.
            if (warnDynamicIp) {
                boolean allCamerasProbeable = true;
                for (CameraDevice selected : cameraAdapter.getFlaggedCameras()) {
                    if (selected.checked && selected.isProbeable()) {
                        allCamerasProbeable = false;
                        break;
                    }
                }

                if (!allCamerasProbeable) { // equivalent to "at least one"
                    createDialog(AppUtils.getLocalizedString(getContext(), R.string.warning),
                            AppUtils.getLocalizedString(getContext(), R.string.dynamic_ipv4_may_change),
                            4, new EventRelay(CameraSelectFragment.this, 13));
                    return;
                }
            }

            // Reached only when no warning fired, so the flag is on for the next tap.
            warnDynamicIp = true;

            AnalyticsLogger.logButtonClick("add_ca_step2_next_b");
            // Counts flagged cameras. An empty selection gets the select-one
            // prompt.
            if (cameraAdapter.getFlaggedCameras().size() > 0) {
                // Each listed camera matching the activity's selected camera must have its
                // ipAddress among the flagged cameras. For example, with matches at addresses A
                // and B and only A flagged, forgotSelectedCamera is set and the check-selection
                // dialog appears instead of the hand-off.
                boolean forgotSelectedCamera = false;
                CameraSelectFragment _this = CameraSelectFragment.this;
                List<CameraDevice> flaggedCameras = _this.cameraAdapter.getFlaggedCameras();
                for (CameraDevice filteredCamera : _this.cameraAdapter.getFilteredCameras()) {
                    if (filteredCamera.isDuplicateOf(_this.getCaActivity().selectedCamera)) {
                        boolean isChecked = false;
                        for (CameraDevice flaggedCamera : flaggedCameras) {
                            if (filteredCamera.ipAddress.contentEquals(flaggedCamera.ipAddress)) {
                                isChecked = true;
                                break;
                            }
                        }
                        if (!isChecked) {
                            forgotSelectedCamera = true;
                            break;
                        }
                    }
                }

                if (forgotSelectedCamera) {
                    createDialog(AppUtils.getLocalizedString(CameraSelectFragment.this.getActivity(), R.string.check_camera_selection), AppUtils.getLocalizedString(CameraSelectFragment.this.getActivity(), R.string.havent_selected_all_cameras), 4, new CallbackDispatcher(CameraSelectFragment.this, 13));
                }
                else {
                    // Hands the flagged cameras to the host and makes Next invisible, so it cannot
                    // be tapped again.
                    selectionListener.onCamerasSelected(cameraAdapter.getFlaggedCameras());
                    header.rightButtonHolder.setVisibility(View.INVISIBLE);
                }
            } else {
                AnalyticsLogger.logPopup("add_ca_step2_select_1_cam_p");
                getCaActivity().sendSetupEvent("no_cameras_selected", null, null);
                createDialog("", getStringSafe(R.string.please_select_one_camera), 3, MultiRoleAdapter.DIALOG_DISMISS);
            }
        }
    };

    /**
     * Resets the swipe indicator if the view exists and posts a DialogShower when attached. It
     * then builds a fresh reporter and strategy: OnvifProbe when useLocalDiscovery is set,
     * DiscoveryManager otherwise. The strategy gets scan type 2 and starts, and a TimedAction is
     * queued 60000 ms (60 s) later on the main handler, which callers clear before restarting.
     */
    public final void startDiscovery(){
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DialogShower(this, 0));
        }
        discovery = new DiscoveryReporter((BaseCameraActivity) getActivity(), "ca_camera_discovery");
        if (useLocalDiscovery) {
            discoveryStrategy = new OnvifProbe(this);
        }
        else {
            discoveryStrategy = new DiscoveryManager(getCaActivity(), this);
        }
        discoveryStrategy.setScanType(2);
        discoveryStrategy.start();
        handler.postDelayed(new TimedAction(this, 6),60000);
    }

    @Override
    public void onDetach() {
        // Restores the header title and hides Next, then drops the host references; header is
        // still read after super.onDetach, so it must stay set until those lines run.
        header.setTitle(AppUtils.getLocalizedString(getContext(), R.string.install_cloud_adapter));
        super.onDetach();
        header.rightButtonHolder.setVisibility(View.GONE);
        header.rightButtonHolder.setOnClickListener(null);
        selectionListener = null;
        header = null;
        viaIpHost = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
