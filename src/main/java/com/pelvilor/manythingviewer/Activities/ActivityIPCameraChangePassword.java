/*
 * Lists cameras reported through DeviceEventListener callbacks so the user can pick which ones to
 * pass on to ActivityResetPassword in reset mode 1. onCreate wires up the header, list and
 * adapter. It starts a worker HandlerThread and posts a PasswordChangeTask there while a progress
 * dialog shows. Discovery callbacks add cameras to the shared cameras list, and refreshCameraList
 * filters and sorts that list on the UI thread before copying it into displayedCameras for the
 * adapter. Each access to cameras is synchronized on the list itself. The screen finishes when
 * Wi-Fi drops or the discovery layer reports going offline, and onDestroy tears the worker down on
 * its own thread.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DiscoveryManager;
import app.device.ThirdPartyDeviceAdapter;
import app.flags.FlagUtils;
import app.poll.HeaderView;
import app.ui.CameraSearchTimeout;
import app.ui.PasswordChangeTask;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityIPCameraChangePassword extends ActivityPelvilorActivity implements DeviceEventListener {
    public final String logTag = "ActivityIPCameraChangePassword";
    public ListView deviceList;
    public ThirdPartyDeviceAdapter cameraAdapter;
    public DiscoveryManager cameraScanner;

    /**
     * Master list, filled by onDeviceRemoved and pruned by refreshCameraList; it also serves as
     * the lock for every read and write across threads.
     */
    public ArrayList<CameraDevice> cameras;
    /**
     * Backs the adapter; only refreshCameraList replaces its contents, through
     * AppUtils.refreshListAdapter.
     */
    public ArrayList<CameraDevice> displayedCameras;

    public HeaderView.RightButtonListener nextListener = new HeaderView.RightButtonListener() {
        @Override
        public void onAction() {
            // Counts the cameras whose checked flag is set. With two checked cameras it still
            // hands over the whole cameras list, not only the checked ones, through the static
            // pendingCameras rather than the intent.
            synchronized (cameras) {
                int selectCount = 0;
                for (int i = 0; i < cameras.size(); i++) {
                    if (cameras.get(i).checked) {
                        selectCount++;
                    }
                }

                if (selectCount > 0) {
                    pendingCameras = cameras;
                    startActivityWithRedirect(new Intent(ActivityIPCameraChangePassword.this, ActivityResetPassword.class)
                            .putExtra("ResetModeKey", 1), false);
                } else {
                    // With none checked the user stays on this screen and gets the select-cameras
                    // prompt as dialog type 10.
                    showDialog("", AppUtils.getLocalizedString(ActivityIPCameraChangePassword.this, R.string.select_cameras), 10);
                }
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap only re-runs the filter and sort; the tapped row and position are not read
            // here.
            refreshCameraList();
        }
    };

    public boolean receiverRegistered = false;
    /**
     * Set once a delayed scanner stop has been scheduled, so later callbacks schedule no second
     * one; onDestroy also sets it.
     */
    public boolean scanRunning = false;

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Only a connected Wi-Fi network counts, so a null active network or a mobile-data
            // connection finishes the activity on the next connectivity broadcast.
            boolean wifiConnected = (netInfo != null && netInfo.isConnected()
                    && netInfo.getType() == ConnectivityManager.TYPE_WIFI);

            if (!wifiConnected) {
                finish();
            }
        }
    };

    public HandlerThread workerThread;
    public Handler workerHandler;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_ipcamera_change_password);

        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        header.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.select_cameras));
        header.setRightText(AppUtils.getLocalizedString(this, R.string.next));
        header.rightButtonListener = nextListener;

        deviceList = (ListView) findViewById(R.id.thirdPartyDeviceList);
        cameras = new ArrayList<CameraDevice>();
        displayedCameras = new ArrayList<CameraDevice>();
        cameraAdapter = new ThirdPartyDeviceAdapter(this, displayedCameras);
        cameraAdapter.mode = 1;
        deviceList.setAdapter(cameraAdapter);
        deviceList.setOnItemClickListener(itemClickListener);
        cameraScanner = new DiscoveryManager(this, this);

        // The worker thread runs PasswordChangeTask and the delayed scanner stop, which keeps them
        // off the UI thread.
        workerThread = new HandlerThread(logTag);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // The flag prevents a second registration, and onDestroy checks it before unregistering.
        if (!receiverRegistered) {
            this.receiverRegistered = true;
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        deviceList.setVisibility(View.VISIBLE);
        // Dialog type 3 stays up until onDeviceRemoved finds at least one row in the adapter.
        showDialog("", "", 3);
        workerHandler.post(new PasswordChangeTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (workerHandler != null) {
            // Teardown is queued on the worker so it runs after tasks already posted there.
            // scanRunning is set first so a late callback posts no further stop, and then the
            // scanner is stopped and the looper quit from that same thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    scanRunning = true;
                    cameraScanner.stop();
                    workerThread.interrupt();
                    workerThread = null;
                    workerHandler.removeCallbacks(null);
                    workerHandler.getLooper().quit();
                    workerHandler = null;
                }
            });
        }

        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanFinished() {
        // CameraSearchTimeout is given this activity and runs on the UI thread once discovery
        // reports it has finished.
        runOnUiThread(new CameraSearchTimeout(this));
    }

    @Override
    public void onWifiStateChanged(WifiManager wifiManager) {

    }

    @Override
    public void onWentOffline() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCameraList();
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. It keeps only
     * selected cameras and marks those that match an account device.
     */
    public final void refreshCameraList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (cameras) {
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraDevice camera = cameras.get(i);
                        if (camera.selected) {
                            // Looks for an account device with the same model whose statusCode
                            // matches flag 4 or 3, and stops at the first match.
                            for (int j = 0; j < AccountManager.instance.devices.size(); j++) {
                                app.account.CameraDevice aldCam = AccountManager.instance.devices.get(j);

                                if (aldCam.model.equals(camera.model) &&
                                        (FlagUtils.matches(4, aldCam.statusCode) || FlagUtils
                                                .matches(3, aldCam.statusCode))) {
                                    // The awaitingToken guard makes the marking happen once per
                                    // camera, so a repeat refresh does not reset retryCount3 to
                                    // 100 or copy the token again.
                                    if (!camera.awaitingToken) {
                                        camera.retryCount3 = 100;
                                        camera.awaitingToken = true;
                                        camera.checked = false;
                                        camera.token = aldCam.token;
                                    }

                                    break;
                                }
                            }

                            // Moving index i to the front shifts the earlier entries up by one, so
                            // the loop's next index still lands on the next unvisited camera.
                            if (camera.awaitingToken) {
                                cameras.remove(i);
                                cameras.add(0, camera);
                            }
                        } else {
                            // The decrement re-examines index i, which now holds the next camera;
                            // for example, removing index 2 of 5 moves the old index 3 to 2.
                            cameras.remove(i--);
                        }
                    }
                    // Cameras awaiting a token come first, then selected ones, then the rest by
                    // name; two selected, non-awaiting cameras named B and A end up in the order
                    // A, B.
                    Collections.sort(cameras, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            CameraDevice c1 = (CameraDevice) o1;
                            CameraDevice c2 = (CameraDevice) o2;
                            if (c1.awaitingToken && !c2.awaitingToken) {
                                return -1;
                            } else if (!c1.awaitingToken && c2.awaitingToken) {
                                return 1;
                            } else if (c1.selected && !c2.selected) {
                                return -1;
                            } else if (!c1.selected && c2.selected) {
                                return 1;
                            }

                            return c1.name.compareTo(c2.name);
                        }
                    });

                    AppUtils.refreshListAdapter(ActivityIPCameraChangePassword.this, displayedCameras, cameras, cameraAdapter, deviceList);
                }
            }
        });
    }

    @Override
    public void onDeviceAdded(CameraDevice camera) {

    }

    @Override
    public void onDeviceRemoved(CameraDevice camera) {
        // The reported camera is added unless cameras already contains an equal one.
        synchronized (cameras) {
            if (!cameras.contains(camera)) {
                cameras.add(camera);
            }
        }
        refreshCameraList();

        // The progress dialog from onCreate closes once the adapter reports at least one row.
        if (cameraAdapter.getCount() > 0) {
            dismissDialog();
        }

        // Only the first call schedules a stop of the scanner, 25000 ms later, on the worker
        // thread.
        if (!scanRunning) {
            scanRunning = true;
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String logTag = ActivityIPCameraChangePassword.this.logTag;
                    cameraScanner.stop();
                }
            }, 25000L);
        }
    }

    @Override
    public void onDeviceSelected(CameraDevice camera) {

    }

    @Override
    public void onScanStopped() {

    }

    /**
     * Static hand-off that nextListener points at the cameras list itself, not a copy, before it
     * opens ActivityResetPassword.
     */
    public static ArrayList<CameraDevice> pendingCameras;

    @Override
    public void onCancel() {

    }

    @Override
    public void onMessage(String msg) {

    }
}
