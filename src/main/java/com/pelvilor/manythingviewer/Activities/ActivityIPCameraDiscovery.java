package com.pelvilor.manythingviewer.Activities;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DeviceEventRelay;
import app.device.DiscoveryManager;
import app.device.DiscoveryReporter;
import app.device.ThirdPartyDeviceAdapter;
import app.poll.HeaderView;
import app.ui.CameraListSorter;
import app.ui.DeviceGroupUploader;
import app.ui.HideViewTask;
import app.ui.NoCamerasFoundTask;
import app.ui.ShowViewTask;
import app.ui.TitleUpdater;
import app.util.AppUtils;
import hikvision.setup.HikCameraSetup;

import com.pelvilor.manythingviewer.R;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Finds the IP cameras on the local network, lists them with their support and install state, and
 * installs the app on the camera the user picks. Progress shows in the camera's row and in the hint.
 */
public class ActivityIPCameraDiscovery extends ActivityPelvilorActivity implements DeviceEventListener {

    /**
     * Set by the site survey shown before this screen: the next resume then skips the list refresh.
     */
    public static boolean refreshSuppressed;

    public ListView deviceList;
    public ThirdPartyDeviceAdapter deviceAdapter;
    public TextView hintText;
    public DiscoveryManager discoveryScanner;
    public DiscoveryReporter discoveryController;

    public final ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
    public final ArrayList<CameraDevice> visibleCameras = new ArrayList<CameraDevice>();

    /**
     * True from the start of the scan until the first supported camera is listed.
     */
    public boolean scanInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_camera_discovery);

        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        header.setTitle(AppUtils.getLocalizedString(this, R.string.install_ip_cameras));

        hintText = (TextView) findViewById(R.id.hintText);
        deviceList = (ListView) findViewById(R.id.thirdPartyDeviceList);
        deviceAdapter = new ThirdPartyDeviceAdapter(this, visibleCameras);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CameraDevice camera = visibleCameras.get(position);
                // Installed cameras are updated or reinstalled through their row's button
                if (camera.selected && camera.retryCount3 == 0) {
                    startFirmwareInstall(camera);
                }
            }
        });

        discoveryController = new DiscoveryReporter(this);
        discoveryScanner = new DiscoveryManager(this, this);
        scanInProgress = true;
        showDialog(AppUtils.getLocalizedString(this, R.string.searching_for_cameras), "", 3);
        new Thread() {
            @Override
            public void run() {
                synchronized (discoveryScanner) {
                    discoveryScanner.start();
                }
            }
        }.start();
        new Handler(Looper.getMainLooper()).postDelayed(new NoCamerasFoundTask(this), 25000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshSuppressed) {
            refreshSuppressed = false;
        } else {
            refreshDeviceListOnUi(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanInProgress = false;
        new Thread() {
            @Override
            public void run() {
                synchronized (discoveryScanner) {
                    discoveryScanner.stop();
                }
            }
        }.start();
    }

    /**
     * Matches the cameras with the account's devices, sorts them and shows the list again.
     */
    public static void refreshDeviceListOnUi(ActivityIPCameraDiscovery discovery) {
        discovery.runOnUiThread(new CameraListSorter(discovery));
    }

    /**
     * Installs the app on the camera, or installs it again or updates it. The setup reports each
     * step as the camera's status text and percentage.
     */
    public void startFirmwareInstall(CameraDevice entry) {
        HikCameraSetup setup = new HikCameraSetup(this, entry, new DeviceEventRelay.DeviceEventCallback() {
            @Override
            public void onEvent(String eventName, JSONObject payload) {
            }

            @Override
            public void onDevice(CameraDevice camera) {
                if (camera.retryCount3 == 100) {
                    refreshDeviceListOnUi(ActivityIPCameraDiscovery.this);
                } else {
                    AppUtils.refreshListAdapter(ActivityIPCameraDiscovery.this, visibleCameras, cameras, deviceAdapter, deviceList);
                }
                if (countInstalling() > 0) {
                    runOnUiThread(new TitleUpdater(ActivityIPCameraDiscovery.this));
                    runOnUiThread(new ShowViewTask(ActivityIPCameraDiscovery.this));
                } else {
                    runOnUiThread(new HideViewTask(ActivityIPCameraDiscovery.this, false));
                }
            }
        });
        setup.checkAccountStatus();
    }

    /**
     * The hint shown while installs run.
     */
    public String buildInstallingText() {
        return String.format(AppUtils.getLocalizedString(this, R.string.installing_on_n_cameras), countInstalling());
    }

    private int countInstalling() {
        int installing = 0;
        synchronized (cameras) {
            for (int i = 0; i < cameras.size(); i++) {
                if (cameras.get(i).retryCount3 > 0 && cameras.get(i).retryCount3 < 100) {
                    installing++;
                }
            }
        }
        return installing;
    }

    /**
     * Called with each camera once the cloud has said whether it is supported.
     */
    @Override
    public void onDeviceRemoved(CameraDevice camera) {
        synchronized (cameras) {
            if (!cameras.contains(camera)) {
                cameras.add(camera);
            }
        }
        if (camera.selected && scanInProgress) {
            scanInProgress = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
        refreshDeviceListOnUi(this);
    }

    @Override
    public void onScanFinished() {
        try {
            discoveryController.reportComplete(discoveryScanner.getResults());
        } catch (Exception e) {
            e.toString();
        }
        new DeviceGroupUploader(this).start();
    }

    @Override
    public void onScanStarted() {
        discoveryController.incrementTotal();
    }

    @Override
    public void onScanStopped() {
        try {
            discoveryController.reportStop(discoveryScanner.getResults());
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onCancel() {
        discoveryController.reportStart();
    }

    @Override
    public void onDeviceAdded(CameraDevice camera) {
        discoveryController.reportServiceResolved(camera);
    }

    @Override
    public void onDeviceSelected(CameraDevice camera) {
        discoveryController.reportServiceResolvedCA(camera);
    }

    @Override
    public void onMessage(String message) {
        try {
            discoveryController.reportConnectionError(message, discoveryScanner.getResults());
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onWifiStateChanged(WifiManager wifiManager) {
        discoveryController.reportWifiDetails(wifiManager);
    }
}
