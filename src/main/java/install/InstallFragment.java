/*
 * Screen that starts a camera install or uninstall through a CloudInstaller and shows its
 * progress. createPresenter builds the installer from the device presenter's devices, filtered to
 * checked and ready ones, and registers this fragment as its progress listener. onViewReady starts
 * an install when the filtered list is non-empty; otherwise it starts an uninstall that publishes
 * an uninstall shadow and clears devices. The presenter's started flag makes either start happen
 * once per presenter. The installer reports back through setMessage and setPercent, which post UI
 * work to the main thread, where ProgressUpdater switches the screen on completion, error or
 * uninstall codes.
 */
package install;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alertrules.RowClickListener;
import app.device.CameraDevice;
import app.device.setup.CloudInstaller;
import app.devices.DeviceListView;
import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.util.AppUtils;

import auth.AuthCallback;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import connection.ConnectionManager;

import crashlytics.CrashlyticsHandler;

import app.presenter.Presenter;

import shadow.IotShadowManager;
import shadow.ShadowMessages;

import app.view.BaseView;

import views.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InstallFragment extends BaseFragment implements BaseView, CloudInstaller.IotProgressListener {

    public RelativeLayout continueButtonHolder;
    public ProgressBar smallProgressBar;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView statusText;
    /**
     * ProgressUpdater attaches the continue listener after a completed install or uninstall, and
     * the retry listener after an error.
     */
    public View.OnClickListener continueClickListener = new RowClickListener(this, 8);
    public View.OnClickListener retryClickListener = new ClickHandler(this, 10);
    public static final int DEFAULT_VALUE = 0;
    /**
     * Reported by getDefaultMode; starts at 0.
     */
    public int state = 0;

    @Override
    public int getDefaultMode() {
        return state;
    }

    @Override
    public void onViewReady(View view) {
        continueButtonHolder = (RelativeLayout) view.findViewById(R.id.continueButtonHolder);
        smallProgressBar = (ProgressBar) view.findViewById(R.id.progressBarSmall);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressText = (TextView) view.findViewById(R.id.progressText);
        statusText = (TextView) view.findViewById(R.id.status);
        AppUtils.applyThemeToGroup(continueButtonHolder, DEFAULT_VALUE);
        // The device list is filtered again here as in createPresenter; a non-empty result means
        // install, and an empty one means uninstall.
        if (filterRecordingCameras(((DeviceListView) callbacks).getDevicePresenter().getDevices()).size() > 0) {
            InstallPresenter installPresenter = (InstallPresenter) presenter;
            // started is set before starting, so a second onViewReady with the same presenter
            // skips the start.
            if (!installPresenter.started) {
                installPresenter.started = true;
                installPresenter.installController.startInstall();
            }

        } else {
            InstallPresenter installPresenter = (InstallPresenter) presenter;
            // The presenter's host is cast to IotShadowManager below, so it must be one.
            ConnectionManager host = getClient();
            if (!installPresenter.started) {
                installPresenter.started = true;
                CloudInstaller installer = installPresenter.installController;
                installer.setProgress(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.starting), DEFAULT_VALUE);
                installer.analytics.logAction("start_uninstall");
                // attempts is reset before the shadow is published, so the uninstall counts its
                // attempts from zero.
                installer.attempts = 0;

                installer.registerAdapter();
                // The uninstall shadow is published as a string, with a callback bound to the
                // installer.
                String uninstallShadow = CameraDevice.buildUninstallShadow(Boolean.TRUE).toString();
                CrashlyticsHandler callback = new CrashlyticsHandler(installer, 6);
                ((IotShadowManager) host).publishUpdate(uninstallShadow, callback);
                ShadowMessages.clearDevicesNotIn(installPresenter.getHost(), installPresenter.getCallback(), new HashSet<>());
            }
        }
        ((DeviceListView) callbacks).getMediaSource().rightButtonHolder.setVisibility(View.GONE);
        ((DeviceListView) callbacks).getMediaSource().setBackIcon(R.drawable.home_icon);
        ((DeviceListView) callbacks).getMediaSource().setBackTextVisibility(8);
        ((DeviceListView) callbacks).getMediaSource().setBackIconSize(40, 40);
        ((DeviceListView) callbacks).getMediaSource().setBackIconMargins(15, 0, 0, 0);
    }

    @Override
    public Presenter createPresenter() {
        // callbacks must be a DeviceListView; the installer gets the device presenter's callback,
        // its current device and the checked, ready devices.
        CloudInstaller installController = new CloudInstaller(((DeviceListView) callbacks).getDevicePresenter().getCallback(), ((DeviceListView) callbacks).getDevicePresenter().getDevice(), filterRecordingCameras(((DeviceListView) callbacks).getDevicePresenter().getDevices()));
        // Routes the installer's setMessage and setPercent calls to this fragment.
        installController.listener = this;
        return new InstallPresenter(this, ((DeviceListView) callbacks).getDevicePresenter(), installController);
    }

    @Override
    public ViewHolder createViewHolder() {
        return new ProgressScreenView();
    }

    /**
     * Returns a new list, in input order, of the devices that have both checked and ready set; the
     * input is left as is, and empty input gives an empty list.
     */
    public final List<CameraDevice> filterRecordingCameras(List<CameraDevice> devices) {
        ArrayList<CameraDevice> cameras = new ArrayList<>();
        for (CameraDevice device : devices) {
            if (device.checked && device.ready) {
                cameras.add(device);
            }
        }
        return cameras;
    }

    /**
     * Requires viewHolder to be the ProgressScreenView from createViewHolder with its view already
     * created.
     */
    public void hideHint() {
        ((ProgressScreenView) viewHolder).view.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
    }

    /**
     * Ignores null, a detached fragment and the cameras-ready text; otherwise posts an
     * AuthCallback carrying the message on the UI thread.
     */
    @Override
    public void setMessage(String message) {
        if (message == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (message.contentEquals(getString(R.string.cameras_ready_to_view))) {
            return;
        }
        getActivity().runOnUiThread(new AuthCallback(this, message, 6));
    }

    @Override
    public ConnectionManager getClient() {
        return ((InstallPresenter) presenter).getHost();
    }

    /**
     * Skipped while detached; otherwise ProgressUpdater applies the value on the UI thread, where
     * 100, -1 and -2 have special meanings.
     */
    @Override
    public void setPercent(int percent) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new ProgressUpdater(this, percent));
    }
}
