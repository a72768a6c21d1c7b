/*
 * Hosts the network-agnostic install flow. It builds a device presenter backed by an IoT shadow
 * manager and shows install screens as the presenter calls back. Each DeviceListView callback maps
 * to replacing the visible fragment with one particular screen, and two of them also set the live
 * flag. The activity also listens for MQTT client status and, when the connection is lost,
 * disconnects and reconnects with the same link. finish is overridden: while an installer is
 * signed into a subscriber account, it runs the SSO login task instead of closing, and
 * onFinishRequested and an invalid token both go through that path.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic;

import app.ui.BaseFragment;

import app.account.AccountManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.poll.HeaderView;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;
import com.pelvilor.manythingviewer.R;

import app.devices.ActivityTaskCallback;
import app.devices.DeviceListView;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterImpl;
import app.devices.DeviceLoggerImpl;

import app.addcamera.DiscoveryFragment;
import app.camera.setup.CameraListFragment;
import app.cloud.CloudNotFoundFragment;
import app.cloudid.EnterCloudIdFragment;
import app.device.CameraDevice;
import app.device.link.AdapterLinkFactory;
import app.dvr.AddDvrFragment;
import app.ui.installtype.InstallTypeFragment;
import app.wrongaccount.WrongAccountFragment;
import cloud.pelrerix.UnlinkFragment;
import install.InstallFragment;
import dialog.MessageDialogFragment;
import shadow.IotShadowManager;
import connection.ConnectionManager;
import store.ShadowStore;
import base.FragmentHostActivity;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;

/**
 * The callback names do not match the screens they show; each method's body shows which fragment
 * appears.
 */
public class NetworkAgnosticActivity extends FragmentHostActivity implements DeviceListView,
        AWSIotMqttClientStatusCallback
{
    public static final int NONE = 0;

    public HeaderView headerView;
    public DevicePresenter presenter;
    /**
     * Starts true. setMuted and setRefreshing change it, and isLive reads it.
     */
    public boolean live = true;

    @Override
    public HeaderView getMediaSource()
    {
        return headerView;
    }

    @Override
    public void setCurrentFragment(Fragment fragment)
    {
        // finish may start a login task instead of closing, and the assignment below runs either
        // way.
        if (!AccountManager.instance.isTokenValid())
        {
            finish();
        }
        currentFragment = (BaseFragment) fragment;
    }

    @Override
    public void onStatusChanged(AWSIotMqttClientStatus state, Throwable throwable)
    {
        // Only ConnectionLost is handled; every other status is ignored.
        if (state == AWSIotMqttClientStatus.ConnectionLost)
        {
            presenter.getCallback().logAction("iot_connection_error");

            // Drop the current connection
            IotShadowManager shadowManager = (IotShadowManager) presenter.getHost();
            // The cast assumes the presenter's host is the IotShadowManager built in onCreate. The
            // listener set there is cleared before the old client is disconnected.
            shadowManager.connectionListener = null;
            if (shadowManager.connected)
            {
                shadowManager.connected = false;
            }
            shadowManager.mqttClient.disconnect();

            // Reconnect with the same link
            ConnectionManager host = presenter.getHost();
            // The link is read from the same manager, so the reconnect uses the link that was
            // already in use.
            CaLink caLink = ((IotShadowManager) presenter.getHost()).caLink;
            ((IotShadowManager) host).connect(caLink);
        }
    }

    @Override
    public void showProgress(int errorCode)
    {
        // The error code is carried to the screen through the fragment's field.
        CloudNotFoundFragment fragment = new CloudNotFoundFragment();
        fragment.errorCode = errorCode;
        replaceFragment(fragment);
    }

    @Override
    public void clearList()
    {
        replaceFragment(new UnlinkFragment());
    }

    @Override
    public void showDevice(CameraDevice device)
    {
        CameraListFragment fragment = new CameraListFragment();
        // A null device gives a camera list screen with no device and an empty channel list.
        if (device != null)
        {
            fragment.device = device;
            fragment.cameraList.addAll(device.getChannelList());
        }
        replaceFragment(fragment);
    }

    @Override
    public void setMuted(boolean mute)
    {
        DiscoveryFragment fragment = new DiscoveryFragment();
        // Sets the live flag to the mute value, so a muted call makes isLive return true.
        live = mute;
        replaceFragment(fragment);
    }

    @Override
    public void showError()
    {
        replaceFragment(new EnterCloudIdFragment());
    }

    @Override
    public void hideError()
    {
        replaceFragment(new DiscoveryFragment());
    }

    @Override
    public void refresh()
    {
        // A subscriber-account installer gets a login-required dialog tagged with
        // NETWORK_ACTIVITY_TASK and stays on this screen.
        if (AccountManager.instance.installerInSubscriberAccount)
        {
            MessageDialogFragment.createDialogWithListener(
                    getString(R.string.log_in_required),
                    getString(R.string.log_in_as_subscriber),
                    3, ActivityTaskCallback.NETWORK_ACTIVITY_TASK);
        }
        else
        {
            startActivity(new Intent(this, ActivityDeviceList.class));
            // The flag is false in this branch, so the overridden finish closes the activity.
            finish();
        }
    }

    @Override
    public void showEmpty()
    {
        replaceFragment(new InstallTypeFragment());
    }

    @Override
    public void hideEmpty()
    {
        replaceFragment(new AddDvrFragment());
    }

    @Override
    public void hideLoading()
    {
        replaceFragment(new WrongAccountFragment());
    }

    @Override
    public void setRefreshing(boolean refreshing)
    {
        live = refreshing;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the presenter after the superclass teardown.
        presenter.destroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        // With the flag set, the activity stays open and the login task opens the
        // function-selection screen if it succeeds.
        if (AccountManager.instance.installerInSubscriberAccount)
        {
            // The empty argument array is fine because doInBackground ignores its parameters.
            new LoginHelper.LoginTask(this).execute(new String[0]);
        }
        else
        {
            super.finish();
        }
    }

    @Override
    public void onStarted()
    {
        replaceFragment(new InstallFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_agnostic);

        headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);
        headerView.titleEdit.setText(getString(R.string.install));

        // The shadow manager is given a store that wraps a fresh AWS IoT shadow model.
        IotShadowManager iotManager = new IotShadowManager<>(new ShadowStore<>(
                new AwsIotShadow()));
        // Registers this activity so that MQTT status changes reach onStatusChanged.
        iotManager.connectionListener = this;
        // The shadow manager passed here is the host that onStatusChanged later gets back and
        // casts.
        presenter = new DevicePresenterImpl(new AdapterLinkFactory
                (AccountManager.instance), iotManager,
                new CameraDevice(),
                new DeviceLoggerImpl(getEventTracker()));
        // Opens on the cloud ID entry screen, the same screen showError brings back.
        replaceFragment(new EnterCloudIdFragment());
    }

    /**
     * Goes through the overridden finish, so it may start a login instead of closing.
     */
    public void onFinishRequested()
    {
        finish();
    }

    @Override
    public boolean isLive()
    {
        return live;
    }

    @Override
    public DevicePresenter getDevicePresenter()
    {
        return presenter;
    }
}
