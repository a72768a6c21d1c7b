/*
 * Runs a network service discovery for cloud adapters while the user types a cloud ID, and keeps a
 * live count of the adapters found on screen. onAttach binds the host as the cloud ID, retry and
 * discovery listeners. It also creates the adapter map, a DiscoveryReporter and a DiscoveryManager
 * that reports back to this fragment for the "_pelvilor._tcp" service type. onResume clears the
 * map and starts discovery, and onPause stops it, so each visit counts afresh. Most scan callbacks
 * only forward to the reporter. onDeviceRemoved records adapters by hostname and mirrors their
 * count into the activity's currentStep, which CloudIdNotFoundFragment reads to word its message.
 */
package app.evvinor.ui;

import app.account.AnalyticsLogger;
import app.alertrules.RowClickListener;
import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import app.device.DiscoveryReporter;
import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;

public class EnterCloudIdFragment extends BaseFragment implements DeviceEventListener
{

    public TextView cloudAdapterCount;
    public OnEnterCloudIdListener cloudIdListener;
    public OnAdapterSearchRetryListener retryListener;
    /**
     * Keyed by hostname, so a device reported twice under the same hostname counts once.
     */
    public Map<String, CameraDevice> discoveredAdapters;
    public DiscoveryManager serviceDiscoverer;
    public final static int initialAdapterCount = 0;
    public DiscoveryReporter caDiscovery;
    /**
     * Copied into the entry field each time the view is created.
     */
    public String cloudId;
    public DiscoveryFragment.DiscoveryListener discoveryCompleteListener;

    public View.OnClickListener continueClickListener = new RowClickListener(this, 2);

    public View.OnClickListener adaptersFoundClickListener = new ClickHandler(this, 5);




    public interface OnAdapterSearchRetryListener {
        void onAdapterSearchRetry();
    }

    public interface OnEnterCloudIdListener {
        void onCloudIdEntered(String cloudId);
    }
    public EnterCloudIdFragment() {

    }


    /**
     * Each listener callback wraps its reporter call in a try block, so an exception thrown while
     * reporting is caught here instead of propagating back into the discovery manager.
     */
    @Override
    public void onScanStarted() {
        try {
            caDiscovery.incrementTotal();
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onScanFinished() {
        try {
            // Passes the manager's current results, so the report covers everything found in this
            // scan.
            caDiscovery.reportComplete(serviceDiscoverer.getResults());
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onDeviceAdded(CameraDevice cameraDevice) {
        try {
            caDiscovery.reportServiceResolved(cameraDevice);
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onScanStopped() {
        try {
            caDiscovery.reportStop(serviceDiscoverer.getResults());
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onWifiStateChanged(WifiManager wm) {
        try {
            caDiscovery.reportWifiDetails(wm);
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            caDiscovery.reportConnectionError(message, serviceDiscoverer.getResults());
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onDeviceSelected(CameraDevice cameraDevice) {
        try {
            caDiscovery.reportServiceResolvedCA(cameraDevice);
        } catch (Exception err) {
            err.toString();
        }
    }

    /**
     * Cancelling reports a start to the reporter, not a stop.
     */
    @Override
    public void onCancel() {
        try {
            caDiscovery.reportStart();
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts share one catch, so a host missing either interface fails with the same
            // message.
            cloudIdListener = (OnEnterCloudIdListener) context;
            retryListener = (OnAdapterSearchRetryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement EnterCloudIdListener");
        }
        try {
            // The discovery listener is checked separately, so its failure message names that
            // interface instead.
            discoveryCompleteListener = (DiscoveryFragment.DiscoveryListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement OnDiscoveryCompleteListener");
        }

        discoveredAdapters = new HashMap<>();
        // The reporter needs the host to be a BaseCameraActivity; any other host makes this cast
        // throw.
        caDiscovery = new DiscoveryReporter((BaseCameraActivity) getActivity(), "ca_discovery");
        DiscoveryManager discoveryManager = new DiscoveryManager(getActivity(), this);
        discoveryManager.serviceType = "_pelvilor._tcp";
        serviceDiscoverer = discoveryManager;
        // The service type and sort order are set here at attach, before onResume first calls
        // start.
        discoveryManager.sortOrder = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_caenter_cloud_id, container, false);
        cloudAdapterCount = view.findViewById(R.id.cloudAdaptersFound);
        cloudAdapterCount.setOnClickListener(adaptersFoundClickListener);

        TextView textView = view.findViewById(R.id.enterCloudIdText);
        DrmFactory.setFontAndFind(2, textView, view, R.id.enterCloudId);
        ((EditText)view.findViewById(R.id.enterCloudId)).setTypeface(AppUtils.getTypefaceForStyle( 1));
        ((EditText)view.findViewById(R.id.enterCloudId)).setText(cloudId);
        TextView textView3 = view.findViewById(R.id.continueButtonText);
        DrmFactory.setFontAndFind( 1, textView3, view, R.id.continueButtonHolder).setOnClickListener(continueClickListener);
        AppUtils.applyThemeToGroup((ViewGroup)view.findViewById( R.id.continueButtonHolder), 0);

        AnalyticsLogger.logPageView("add_ca_step1_v");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        discoveryCompleteListener = null;
        cloudIdListener = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume, so discovery runs only between resume
        // and pause.
        serviceDiscoverer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing before restarting makes the count begin again at zero on every resume, matching
        // the ": 0" label and the currentStep reset below.
        discoveredAdapters.clear();
        serviceDiscoverer.start();


        cloudAdapterCount.setText( AppUtils.getLocalizedString(getActivity(), R.string.cloud_adapters_found) + ": 0");

        // Resetting the shared count means CloudIdNotFoundFragment sees zero unless devices are
        // reported after this resume.
        getCaActivity().currentStep = 0;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public void onDeviceRemoved(final CameraDevice cameraDevice) {
        // Posting to the UI thread lets a discovery callback change the map, the label and the
        // shared count in one step on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                discoveredAdapters.put(cameraDevice.hostname, cameraDevice);
                // After two distinct hostnames, the label reads the localized prefix followed by
                // ": 2", and currentStep becomes 2.
                cloudAdapterCount.setText( AppUtils.getLocalizedString(getActivity(), R.string.cloud_adapters_found) + ": " + discoveredAdapters.size());
                ((CAInstallationActivity)getActivity()).currentStep = discoveredAdapters.size();
            }
        });
    }


}
