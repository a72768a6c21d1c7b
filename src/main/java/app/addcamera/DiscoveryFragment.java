/*
 * Shows the discovered cameras and serves as the CameraAuthView for the CameraAuthPresenter it
 * creates. onViewReady wires the header Install button to Step2Listener and the search box to
 * searchListener. It also reauthenticates devices pending authentication and, in a live session,
 * restarts discovery. The presenter then calls back through the view methods, most of which open a
 * popup or dialog. postToUi, refreshList and refreshCameras run work on the UI thread only while
 * an activity is attached. Device lists come from the CameraListAdapter, whose filterText narrows
 * them.
 */
package app.addcamera;

import app.account.AnalyticsLogger;
import app.cache.events.FunctionSwitch;
import app.cache.events.MultiRoleAdapter;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.device.control.CallbackDispatcher;
import app.device.control.RunnableTask;
import app.device.control.TaskDispatcher;
import app.device.setup.DeviceViewHolder;
import app.devices.DeviceListView;
import app.devices.DeviceLogger;
import app.playback.callbacks.DeferredUiTask;
import app.playback.callbacks.MultiAction;
import app.poll.HeaderView;
import app.setup.CameraListAdapter;
import app.ui.BaseListFragment;
import app.util.AppUtils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import dialog.MessageDialogFragment;

import views.ViewHolder;

import java.util.List;

import media.ConverterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.presenter.Presenter;

public class DiscoveryFragment extends BaseListFragment implements CameraAuthView, CameraListAdapter.CameraListListener, DeviceViewHolder.DeviceActionListener {

    public SearchView searchView;

    /**
     * This instance handles the Install button; showToast builds a separate Step2Listener to
     * receive the please-wait dialog's answer.
     */
    public HeaderView.RightButtonListener step2Listener = new Step2Listener(this);

    /**
     * onQueryTextChange stores the query on the camera adapter and refreshes the list. Both methods return false.
     */
    public SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            ((CameraListAdapter) ((CameraListFragment) viewHolder).getCameraAdapter()).filterText = s;
            refreshCameras();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };
    public static final int DEFAULT_REQUEST = 0;

    @Override
    public void onDeviceReady(CameraDevice cameraDevice) {
        // When the fragment is detached from its activity, the device is not shown.
        if (getActivity() != null) {
            ((DeviceListView) callbacks).showDevice(cameraDevice);
        }
    }

    @Override
    public void onViewResumed() {
        // The count is put into the message by a plain replace of "%s", not by string formatting.
        // Step2Listener calls this when the device total exceeds MAX_PENDING_AUTHS.
        showErrorPopup(getStringSafe(R.string.camera_limit_reached),
                getStringSafe(R.string.cloud_adapter_supports_maximum_of_n_cameras).replace("%s", String.valueOf(CameraAuthPresenter.MAX_PENDING_AUTHS)), 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        ((DeviceListView) callbacks).getMediaSource().showBackButton();
        ((DeviceListView) callbacks).getMediaSource().rightButtonHolder.setVisibility(View.VISIBLE);
        ((DeviceListView) callbacks).getMediaSource().setRightTextVisibility(View.VISIBLE);
        ((DeviceListView) callbacks).getMediaSource().setRightText(getStringSafe(R.string.install));
        ((DeviceListView) callbacks).getMediaSource().rightButtonListener = step2Listener;
        // The layout must contain discoverySearchView; otherwise the next line fails on null.
        searchView = view.findViewById(R.id.discoverySearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(searchListener);
        CameraAuthPresenter cameraAuthPresenter = (CameraAuthPresenter) presenter;
        // Read once, before the reauthentication loops.
        boolean live = ((DeviceListView) callbacks).isLive();
        cameraAuthPresenter.view.postToUi(new RunnableTask(cameraAuthPresenter, 9));
        // The count lets the second loop pass true only on the last pending device: with 3
        // pending, the third authenticateDevice2 call gets true.
        int pendingCount = 0;
        for (CameraDevice device : cameraAuthPresenter.view.getDevices()) {
            // Matched against this fixed key, whereas Step2Listener matches install details
            // against localized strings.
            if (device.getInstallDetail().equals("iot_status_pending_authentication")) {
                pendingCount++;
            }
        }
        // Authenticate the pending devices again, flagging the last one
        int authCount = 0;
        for (CameraDevice device : cameraAuthPresenter.view.getDevices()) {
            if (device.getInstallDetail().equals("iot_status_pending_authentication")) {
                authCount++;
                // The device is taken out of the delegate before authentication and put back after
                // it.
                cameraAuthPresenter.delegate.removeDevice(device);
                cameraAuthPresenter.authenticateDevice2(device, authCount == pendingCount);
                cameraAuthPresenter.delegate.addDevice(device);
            }
        }
        // A live session restarts discovery. The flags reset here are the ones Step2Listener
        // checks, so pressing Install before they settle shows "please wait".
        // ClearDiscoverTask runs on the main looper 10 seconds later.
        if (live) {
            // Both checks use the adapter's filtered list, so active search text affects them.
            // With zero filtered cameras the install loop is skipped and noCameras alone decides.
            boolean noCameras = cameraAuthPresenter.view.getShadowCache().getFilteredCameras().size() < 1;
            boolean allInstalled = true;
            if (!noCameras) {
                for (CameraDevice device : cameraAuthPresenter.view.getShadowCache().getFilteredCameras()) {
                    if (!device.installed) {
                        allInstalled = false;
                        break;
                    }
                }
            }
            // When nothing is listed or everything is installed, a blank non-cancelable dialog is
            // kept as pendingDialog. syncDevices later passes it to setContainedView, which
            // dismisses it once a known device is updated.
            if (noCameras || allInstalled) {
                (cameraAuthPresenter.pendingDialog = cameraAuthPresenter.view.getContainedView()).setCancelable(false);
            }
            cameraAuthPresenter.discoverAccepted = false;
            cameraAuthPresenter.fetchPending = false;
            cameraAuthPresenter.discoveryReady = false;
            cameraAuthPresenter.discovering = true;
            cameraAuthPresenter.sendDiscover();
            new Handler(Looper.getMainLooper()).postDelayed(new ClearDiscoverTask(cameraAuthPresenter), 10000L);
            // Resets the please-wait press counter and the skip flag, so Step2Listener counts
            // presses afresh on each live entry.
            cameraAuthPresenter.retryCount2 = 0;
            cameraAuthPresenter.retryEnabled = false;
        }
        cameraAuthPresenter.view.refreshCameras();
        // A JSONException is ignored, so the event is logged with an empty object.
        JSONObject object = new JSONObject();
        try {
            object.put("cloudid", cameraAuthPresenter.getDevice().serialNumber);
        } catch (JSONException e) {
        }
        cameraAuthPresenter.getCallback().logInfo("discover_cameras", object);
        AnalyticsLogger.logPageView("add_ca_step2_v");
    }

    @Override
    public void onCamerasChanged() {
        refreshCameras();
    }

    /**
     * Set by hideSearch; this class never reads it.
     */
    public boolean searchHidden;

    /**
     * Hides the header's right button holder, which holds the Install button, not the search view.
     */
    public void hideSearch() {
        searchHidden = true;
        ((DeviceListView) callbacks).getMediaSource().rightButtonHolder.setVisibility(View.GONE);
    }

    @Override
    public Presenter createPresenter() {
        // The host callbacks must be a DeviceListView, which supplies the device presenter.
        return new CameraAuthPresenter(this, ((DeviceListView) callbacks).getDevicePresenter());
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder() {
        return new CameraListFragment<>();
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        return (CameraListAdapter) adapter;
    }

    @Override
    public RecyclerView.Adapter createListAdapter() {
        RecyclerView.Adapter current = adapter;
        // An existing adapter is reused, so repeated calls keep the same list state and filter.
        if ((CameraListAdapter) current != null) {
            return (CameraListAdapter) current;
        }
        // Needs the presenter to exist already, because the adapter is built around its device.
        return new CameraListAdapter(((CameraAuthPresenter) presenter).getDevice(), this, this, true);
    }

    @Override
    public void refreshList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new RunnableTask(this, 8));
        }
    }

    @Override
    public void hideLoading() {
        // Shows the no-response connection error popup.
        showErrorPopup(getStringSafe(R.string.connection_error), AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_we_did_not_receive_response), 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    /**
     * Looks up a string resource named "please_wait_" plus the action, for example
     * please_wait_test. An id of 0 means no such resource, and only the generic text is used. The
     * dialog's answer goes to Step2Listener.onResult, which sets or clears retryEnabled.
     */
    @Override
    public void showToast(String action) {
        String buf = "";
        int id = AppUtils.getIntConstant("please_wait_" + action, R.string.class);
        if (id != 0) {
            buf = getStringSafe(R.string.please_wait) + "\n\n" + AppUtils.getLocalizedString(getContext(), id);
        } else {
            buf = getStringSafe(R.string.please_wait);
        }
        buf = buf
                + "\n\n"
                + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.show_message_next_time);
        createDialog("", buf, 8, new Step2Listener(this));
    }

    @Override
    public void showPasswordPrompt() {
        showErrorPopup(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_not_activated),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_please_activate_device), 3, ConverterFactory.INSTANCE_15);
    }

    @Override
    public void onAuthCompleted() {
        showErrorPopup("", getStringSafe(R.string.error_occured_try_again), 3, FunctionSwitch.EVENT_ACTION);
    }

    @Override
    public MessageDialogFragment getContainedView() {
        // Creates a new empty dialog on each call.
        return createDialog(null, null, 0, null);
    }

    @Override
    public List<CameraDevice> getDevices() {
        // Returns the filtered list, so search text narrows what the presenter and Step2Listener
        // iterate over.
        return ((CameraListAdapter) ((CameraListFragment) viewHolder).getCameraAdapter()).getFilteredCameras();
    }

    @Override
    public void postToUi(Runnable runnable) {
        // The runnable is dropped, not queued, while detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * The extra message is appended only when a specific resource exists; otherwise it is
     * discarded.
     */
    @Override
    public void showCredentialsError(String action, String message) {
        String buf = "";
        int id = AppUtils.getIntConstant("please_wait_" + action, R.string.class);
        if (id != 0) {
            buf = getStringSafe(R.string.please_wait) + "\n\n" + AppUtils.getLocalizedString(getContext(), id) + message;
        } else {
            buf = getStringSafe(R.string.please_wait);
        }
        showErrorPopup("", buf, 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    @Override
    public void showProgress() {
        // Logs every active channel of the listed devices, then tells the host to start.
        if (getActivity() != null) {
            CameraAuthPresenter cameraAuthPresenter = (CameraAuthPresenter) presenter;
            DeviceLogger logger = cameraAuthPresenter.getCallback();
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                // Each selected channel is logged as key@channelId. The key is the iot_key when
                // set, else shadowKeyText; for example, iot_key "cam1" and channel 2 give "cam1@2".
                for (CameraDevice device : cameraAuthPresenter.view.getDevices()) {
                    for (CaDeviceLookup channel : device.getChannelList()) {
                        // Channels that are not active are left out of the log.
                        if (channel.active) {
                            String key = device.shadowKeyText;
                            if (device.iot_key != null && !device.iot_key.isEmpty()) {
                                key = device.iot_key;
                            }
                            array.put(key + "@" + channel.slotIndex);
                        }
                    }
                }
                object.put("cameras", array);
            } catch (JSONException e) {
                // A JSON failure is swallowed. The log call and onStarted still run with whatever
                // was collected.
                e.toString();
            }
            logger.logInfo("selected_cameras", object);
            ((DeviceListView) callbacks).onStarted();
        }
    }

    @Override
    public void refreshCameras() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DeferredUiTask(this, 10));
        }
    }

    @Override
    public void hideProgress() {
        // Asks the user to check the camera selection; Step2Listener shows this when an unchecked
        // listed camera duplicates the presenter's device.
        showErrorPopup(AppUtils.getLocalizedString(getActivity(), R.string.check_camera_selection),
                AppUtils.getLocalizedString(getActivity(), R.string.havent_selected_all_cameras), 4, new CallbackDispatcher(this, 15));
    }

    @Override
    public void showSetupPrompt(CameraDevice device) {
        // The login dialog's answer goes to PasswordDialogListener action 0, which reads both the
        // username and password fields.
        MessageDialogFragment dialog = createDialog(getStringSafe(R.string.login_required), "", 5, new PasswordDialogListener(this, device, 0));
        // Attached after the dialog is created, with the device to prefill from.
        dialog.prefillCallback = new TaskDispatcher(dialog, device, 8);
    }

    @Override
    public CameraListAdapter getShadowCache() {
        return (CameraListAdapter) adapter;
    }

    @Override
    public void onInfoClick(CameraDevice device) {
        ((CameraAuthPresenter) presenter).view.onDeviceReady(device);
    }

    @Override
    public void onToggleOn(CameraDevice device) {
        ((CameraAuthPresenter) presenter).lookupDevice(device, false);
    }

    @Override
    public void onToggleOff(CameraDevice device) {
        ((CameraAuthPresenter) presenter).markUninstalled(device, true);
    }

    @Override
    public void onSettingsOpen(CameraDevice device) {
        // The description is built relative to the presenter's own device.
        createDialog("", device.buildDescription(((CameraAuthPresenter) presenter).getDevice()), 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    @Override
    public void showDeviceDetails(CameraDevice cameraDevice) {
        showPasswordDialog(cameraDevice, false);
    }

    @Override
    public void showTimeoutDialog(CameraDevice cameraDevice, MessageDialogFragment.OnResultListener listener) {
        showErrorPopup(AppUtils.getLocalizedString(getContext(), R.string.error), AppUtils.getLocalizedString(getContext(), R.string.password_not_recognised_activated), 3, listener);

    }

    /**
     * With retry true, the text asks for a stronger password. PasswordDialogListener action 1
     * reopens this dialog that way when a password fails its strength check.
     */
    public void showPasswordDialog(CameraDevice device, boolean retry) {
        createDialog(getStringSafe(R.string.set_camera_password),
                AppUtils.getLocalizedString(PelvilorApplication.appContext,
                        retry ?
                                R.string.password_too_weak
                                :
                                R.string.na_please_create_admin_password), 6, new PasswordDialogListener(this, device, 1));
    }

    @Override
    public void showAuthFailureDialog(CameraDevice device, MessageDialogFragment.OnResultListener listener, String error) {
        showErrorPopup(AppUtils.getLocalizedString(getContext(), R.string.error), error, 3, listener);
    }

    @Override
    public void showLoading() {
        // Step2Listener shows this when no camera is listed and none duplicates the presenter's
        // device.
        AnalyticsLogger.logPopup("add_ca_step2_select_1_cam_p");
        ((CameraAuthPresenter) presenter).getCallback().logAction("no_cameras_selected");
        showErrorPopup("", getStringSafe(R.string.please_select_one_camera), 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    @Override
    public void showDeviceOffline(CameraDevice device) {
        // The popup's result goes to a MultiAction built with this device.
        showErrorPopup(getStringSafe(R.string.error), getStringSafe(R.string.na_password_too_long), 3, new MultiAction(this, device, 6));
    }

    @Override
    public void dismissDialogs() {
        // Shows the no-devices-found popup.
        showErrorPopup("", getStringSafe(R.string.no_devices_found), 3, MultiRoleAdapter.DISCOVERY_DISMISS);
    }

    @Override
    public void setContainedView(MessageDialogFragment dialog) {
        // Dismisses the dialog it is given; syncDevices passes pendingDialog here.
        dismissChild(dialog);
    }
}
