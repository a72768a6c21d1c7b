/*
 * Fragment that shows the list of cameras on one device, lets the user pick them, and acts as the
 * view that CameraPresenter and the dialog callbacks drive. The presenter is built over this
 * fragment's own cameraList instance and device. onViewReady sets up the shared header, refreshes
 * camera labels from the presenter's device when the IoT shadow knows that device, sorts the list,
 * and copies it into the adapter. The dialog methods are called back from the presenter side, and
 * finishAfter leaves the screen through the activity's back action.
 */
package app.camera.setup;

import app.addcamera.CameraAuthPresenter;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.devices.DeviceListView;
import app.ui.BaseListFragment;
import app.util.AppUtils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.events.MultiRoleAdapter;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.R;

import crashlytics.CrashlyticsHandler;

import dialog.MessageDialogFragment;

import app.poll.HeaderView;

import app.presenter.Presenter;

import app.service.ServiceLocator;

import shadow.IotShadowManager;

import timing.TimedAction;

import views.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraListFragment extends BaseListFragment implements CameraListView, CameraViewHolder.CameraListHost {

    public static final int DEFAULT_INDEX = 0;

    public final List<CaDeviceLookup> cameraList = new ArrayList<>();

    /**
     * Must be assigned before createPresenter runs, because the presenter constructor writes flags
     * on it and would fail on null.
     */
    public CameraDevice device;

    /**
     * Installed as the header's back handler in onViewReady and removed again in finishAfter.
     */
    public HeaderView.BackHandler dismissListener = new CrashlyticsHandler(this, 7);

    @Override
    public Presenter createPresenter() {
        // The presenter receives this same list object, not a copy, so entries changed through the
        // presenter are the ones this fragment later hands to the adapter.
        return new CameraPresenter(this, ((DeviceListView) callbacks).getDevicePresenter(), device, cameraList);
    }

    @Override
    public ViewHolder createViewHolder() {
        return new CameraListFragmentBase<>();
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);

        ((DeviceListView) callbacks).getMediaSource().rightButtonHolder.setVisibility(View.VISIBLE);
        TextView rightText = ((DeviceListView) callbacks).getMediaSource().rightText;
        if (rightText != null) {
            rightText.setText("");
        }

        ((DeviceListView) callbacks).getMediaSource().setBackIconVisibility(View.GONE);

        ((DeviceListView) callbacks).getMediaSource().setBackText(getStringSafe(R.string.done));
        ((DeviceListView) callbacks).getMediaSource().backHandler = dismissListener;
        ((DeviceListView) callbacks).getMediaSource().setRightTextVisibility(View.GONE);
        ((DeviceListView) callbacks).setRefreshing(true);

        CameraPresenter presenter = (CameraPresenter) this.presenter;
        List<CaDeviceLookup> cameras = this.cameraList;

        AwsIotShadow.Device shadowDev = ((IotShadowManager) presenter.getHost()).getShadow().findDevice(presenter.device);
        // When the shadow does not contain the device, labels are left as they are, nothing is
        // sorted, and no refresh is posted, but the list is still copied into the adapter below.
        if(shadowDev != null) {
            for (CaDeviceLookup camera : cameras) {
                CameraDevice source = presenter.device;
                // Every camera receives the same name, icon URL and serial, all taken from the
                // presenter's single device.
                camera.label = source.deviceName;
                camera.host = source.iconUrl;
                camera.token = source.getSerialNumber2();
            }

            // Sorting happens before the copy below, so the adapter shows the sorted order.
            Collections.sort(cameras, presenter.deviceComparator);

            presenter.view.refreshCameras();
        }

        CameraAdapter adapter = (CameraAdapter) ((RecyclerView) ((CameraListFragmentBase) viewHolder).view.findViewById(R.id.cameraList)).getAdapter();
        // Appends rather than replaces, so running this twice on the same adapter would list each
        // camera twice.
        adapter.cameras.addAll(cameraList);

        ((IotShadowManager) ((CameraPresenter) this.presenter).getHost()).scheduleNotify();
    }

    @Override
    public RecyclerView.Adapter createListAdapter() {
        // Reads the device through the presenter, so the presenter must already exist when the
        // adapter is created.
        return new CameraAdapter(((CameraPresenter) presenter).getDevice(), this);
    }

    @Override
    public void refreshCameras() {
        // Posted to the UI thread so it can be requested from any thread; it is skipped when the
        // fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new TimedAction(this, 7));
        }
    }

    @Override
    public void showCameraLimitReached() {
        String message = getStringSafe(R.string.cloud_adapter_supports_maximum_of_n_cameras);
        // The "%s" in the localized message is replaced by plain text substitution with the
        // current value of CameraAuthPresenter.MAX_PENDING_AUTHS.
        createDialog(getStringSafe(R.string.camera_limit_reached), message.replace("%s", String.valueOf(CameraAuthPresenter.MAX_PENDING_AUTHS)), 3, MultiRoleAdapter.DIALOG_DISMISS);
    }

    @Override
    public void showStreamsUnusable(MessageDialogFragment.OnResultListener listener) {
        // The app name is passed twice so the format string can use it in two places.
        createDialog(AppUtils.getLocalizedString(getContext(), R.string.video_streams_unusable),
                String.format(AppUtils.getLocalizedString(getContext(), R.string.hikvision_stream_encryption_enabled), ServiceLocator.getInstance().getAppName(), ServiceLocator.getInstance().getAppName()),
                8, listener);
    }

    @Override
    public void showUnencryptedStreams(MessageDialogFragment.OnResultListener listener) {
        createDialog(AppUtils.getLocalizedString(getContext(), R.string.unencrypted_hikconnect_streams), AppUtils.getLocalizedString(getContext(), R.string.hikconnect_not_secure), 8, listener);
    }

    @Override
    public void showHikConnectDisabled(MessageDialogFragment.OnResultListener listener) {
        createDialog("", AppUtils.getLocalizedString(getContext(), R.string.hikconnect_has_been_disabled), 3, listener);
    }

    @Override
    public void showHikConnectNotDisabled(MessageDialogFragment.OnResultListener listener) {
        createDialog("", AppUtils.getLocalizedString(getContext(), R.string.hikconnect_not_been_disabled), 3, listener);
    }

    @Override
    public void finishAfter(boolean restoreBack) {
        // Only the true path stops the refresh indicator that onViewReady started.
        if(restoreBack) {
            ((DeviceListView) callbacks).setRefreshing(false);
        }
        ((DeviceListView) callbacks).getMediaSource().backHandler = null;
        // Unlike refreshCameras, this does not check getActivity(), so it must be called while the
        // fragment is attached.
        getActivity().onBackPressed();
    }
}
