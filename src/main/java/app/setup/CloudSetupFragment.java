/*
 * Runs the restart step: onAttach requires the host to be a CloudAdapterUpdateListener and arms a
 * 60 s timer, and onCreateView fills the texts and the two reboot layouts. Discovery runs from
 * onStart to onStop. Each announcement whose hostname matches `device` is checked against
 * device.lastProbeTime, the state kept between announcements. On completion the timer is cancelled
 * and onRestartComplete is called. `device` must be set before the view is created, because
 * onCreateView and onDeviceAdded read it without checks.
 */
package app.setup;

import app.ui.BaseFragment;
import app.ui.DrmFactory;

import app.account.AnalyticsLogger;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvilor.manythingviewer.R;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import installhost.CameraHeaderHost;
import app.util.AppUtils;

/**
 * Shown while the cloud adapter restarts. Watches "_pelvilor._tcp" discovery for this device and
 * reports completion once its status timestamp changes.
 */
public class CloudSetupFragment extends BaseFragment implements DeviceEventListener {

    /**
     * Implemented by the hosting context; onAttach throws for any other context.
     */
    public interface CloudAdapterUpdateListener {
        void onRestartComplete();
    }

    public CameraDevice device;
    public DiscoveryManager discovery;
    public CloudAdapterUpdateListener listener;
    public LinearLayout rebootNormalLayout;
    public LinearLayout rebootRetryLayout;
    /**
     * Starts true so that the first matching announcement that does not complete sends
     * "restart_needed" once; it is then cleared for the fragment's lifetime.
     */
    public boolean restartPrompted = true;
    private Handler handler;
    private Runnable retryRunnable;



    /** DeviceEventListener callbacks **/

    @Override
    public void onScanStarted() { }
    @Override
    public void onScanStopped() { }
    @Override
    public void onScanFinished() { }
    @Override
    public void onWifiStateChanged(WifiManager wm) { }
    @Override
    public void onCancel() { }
    @Override
    public void onMessage(String message) { }
    /**
     * Treated as an added device, so a selected announcement can also complete the restart.
     */
    @Override
    public void onDeviceSelected(CameraDevice selectedDevice) { onDeviceAdded(selectedDevice); }

    @Override
    public void onDeviceAdded(CameraDevice camera) {
        // Announcements are ignored unless discovery reports that it is running.
        if (!discovery.running) {
            return;
        }
        // Matching is by exact hostname. Status and timestamp are copied to the activity's
        // selected camera before parsing, so they are stored even when the timestamp then fails to
        // parse.
        if (device.hostname.equals(camera.hostname)) {
            camera.extraProperties.toString();
            getCaActivity().selectedCamera.extraProperties.put("status", camera.extraProperties.get("status"));
            getCaActivity().selectedCamera.extraProperties.put("timestamp", camera.extraProperties.get("timestamp"));
            // The timestamp is in seconds. An announcement with a missing or non-numeric value
            // is ignored.
            long timestamp;
            try {
                timestamp = Long.parseLong(camera.extraProperties.get("timestamp"));
            } catch (NumberFormatException e) {
                return;
            }
            long timeSinceTimestamp = (System.currentTimeMillis() / 1000) - timestamp;
            String.format("timeSinceTimestamp: %s", timeSinceTimestamp);
            getCaActivity().sendSetupEvent("status_updated", null, null);
            // Completion needs a positive timestamp, a positive recorded lastProbeTime and a
            // difference between the two. Example: with lastProbeTime 1000, an announcement of
            // 1000 is no change, while a later 1060 completes. While lastProbeTime is 0 or less,
            // nothing can complete.
            if ((timestamp > 0) && ((device.lastProbeTime > 0) && (timestamp != device.lastProbeTime))) {
                getCaActivity().sendSetupEvent("restart_complete", null, null);
                handler.removeCallbacks(retryRunnable);
                listener.onRestartComplete();
            } else if (restartPrompted) {
                restartPrompted = false;
                getCaActivity().sendSetupEvent("restart_needed", null, null);
            }
            // A timestamp reported with status "starting" is not recorded, so the next check still
            // compares against the earlier timestamp.
            if (!"starting".equals(camera.extraProperties.get("status"))) {
                device.lastProbeTime = timestamp;
            }
        }
    }

    @Override
    public void onDeviceRemoved(CameraDevice camera) { }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof CloudAdapterUpdateListener)) {
            throw new RuntimeException(context + " must implement OnCloudAdapterUpdateListener");
        }
        listener = (CloudAdapterUpdateListener) context;

        handler = new Handler();
        // Swaps the reboot layouts; it is cancelled on completion and in onDetach.
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                rebootNormalLayout.setVisibility(View.GONE);
                rebootRetryLayout.setVisibility(View.VISIBLE);
            }
        };
        // After 60 s (60000 ms) the retry layout replaces the normal one unless the restart completes first.
        // This relies on onCreateView having assigned both layouts by then.
        handler.postDelayed(retryRunnable, 60000L);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_carestart_adapter, container, false);
        final TextView serialText = (TextView) DrmFactory.setFontAndFind(Typeface.BOLD,
                (TextView) DrmFactory.setFontAndFind(Typeface.ITALIC, (TextView) view.findViewById(R.id.topText), view, R.id.cloudidText),
                view, R.id.cloudidText);
        // The text the layout puts in cloudidText is used as a format pattern, and its
        // placeholder, such as %s, receives the device's serial number.
        serialText.setText(String.format(((TextView) view.findViewById(R.id.cloudidText)).getText().toString(), device.serialNumber));
        final TextView rebootTextView = (TextView) DrmFactory.setFontAndFind(Typeface.ITALIC, (TextView) view.findViewById(R.id.rebootText), view, R.id.rebootText);
        rebootTextView.setText(R.string.cloud_adapter_reboot);
        final TextView rebootStepsTitleTextView = (TextView) DrmFactory.setFontAndFind(Typeface.BOLD, (TextView) view.findViewById(R.id.rebootStepsTitleText), view, R.id.rebootStepsTitleText);
        rebootStepsTitleTextView.setText(R.string.please_do_the_following);
        final TextView rebootStepsTextView = (TextView) DrmFactory.setFontAndFind(Typeface.BOLD, (TextView) view.findViewById(R.id.rebootStepsText), view, R.id.rebootStepsText);
        rebootStepsTextView.setText(R.string.stay_on_this_page);
        final TextView rebootRetryTextView = (TextView) DrmFactory.setFontAndFind(Typeface.BOLD, (TextView) view.findViewById(R.id.rebootRetryText), view, R.id.rebootRetryText);
        rebootRetryTextView.setText(R.string.cant_find_rebooted_adapter);
        rebootNormalLayout = (LinearLayout) view.findViewById(R.id.rebootNormal);
        rebootRetryLayout = (LinearLayout) view.findViewById(R.id.rebootRetry);
        // The normal layout starts visible and the retry layout hidden; only the timer armed in
        // onAttach swaps them.
        rebootNormalLayout.setVisibility(View.VISIBLE);
        rebootRetryLayout.setVisibility(View.GONE);
        ((CameraHeaderHost)getActivity()).getHeaderBar().setTitle(AppUtils.getLocalizedString(getActivity(), R.string.install_cloud_adapter));
        AnalyticsLogger.logPageView("add_ca_step3_v");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending layout swap so it cannot run after detaching, and drops the listener
        // reference.
        handler.removeCallbacks(retryRunnable);
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Discovery runs only between onStart and onStop, with a new DiscoveryManager created at
        // each start.
        discovery.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        discovery = new DiscoveryManager(getActivity(), this);
        // Limits discovery to this service type; it is set before start() is called.
        discovery.serviceType = "_pelvilor._tcp";
        discovery.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
