/*
 * Screen where the user picks an installation type for the device shown by the hosting
 * DeviceListView. It wires the three buttons, styles the header and creates an
 * InstallTypePresenter, which drives the screen through InstallTypeView. Each view method posts a
 * ScanStatusUpdate, a RecorderButtonUpdate or another runnable to the UI thread, because Android
 * views must only be changed there.
 */
package app.ui.installtype;

import android.view.View;
import android.widget.TextView;

import app.evvinor.ui.ActionClickListener;
import app.devices.DeviceListView;
import app.poll.HeaderView;
import app.ui.BaseFragment;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import callbacks.TimeoutAction;
import timing.TimedAction;
import app.presenter.Presenter;
import g.StringConcat;
import views.ViewHolder;

public class InstallTypeFragment extends BaseFragment implements InstallTypeView {

    public View.OnClickListener recorderClickListener = new ClickHandler(this, 11);
    public View.OnClickListener noRecorderClickListener = new ClickDispatcher(this, 7);
    public View.OnClickListener onvifClickListener = new ActionClickListener(this, 6);

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public void showScanningStatus() {

        // Posts action 0, which sets the status text to the scan-network string.
        getActivity().runOnUiThread(new ScanStatusUpdate(this, 0));

    }

    @Override
    public void hideRecorderButtons() {
        // Action 1 takes the default branch of ScanStatusUpdate and hides both recorder buttons.
        getActivity().runOnUiThread(new ScanStatusUpdate(this, 1));
    }

    @Override
    public void showConnectionError() {
        getActivity().runOnUiThread(new TimedAction(this, 8));
    }

    @Override
    public void showTimeout() {
        getActivity().runOnUiThread(new TimeoutAction(this, 8));
    }

    @Override
    public void onViewReady(final View view) {

        // Shows the localized cloud_adapter label with the adapter's cloud ID in parentheses on a
        // second line. This needs request to be a DeviceListView with a device.
        String status = StringConcat.append(new StringBuilder().append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_adapter)).append("\n ("), ((DeviceListView) callbacks).getDevicePresenter().getDevice().serialNumber, ") ");
        TextView txtView = (TextView) view.findViewById(R.id.ca_test);
        txtView.setText(status);

        view.findViewById(R.id.recorderButton).setOnClickListener(this.recorderClickListener);
        view.findViewById(R.id.noRecorderButton).setOnClickListener(this.noRecorderClickListener);
        view.findViewById(R.id.onvifButton).setOnClickListener(this.onvifClickListener);

        // The header belongs to the hosting DeviceListView. The back icon becomes a 40 by 40 home
        // icon with a left margin of 15, and the right buttons and back text are hidden.
        HeaderView indicator = ((DeviceListView) callbacks).getMediaSource();
        indicator.setBackIconVisibility(View.VISIBLE);
        indicator.rightButtonHolder.setVisibility(View.GONE);
        indicator.setBackIcon(R.drawable.home_icon);
        indicator.setBackTextVisibility(View.GONE);
        indicator.setBackIconSize(40, 40);
        indicator.setBackIconMargins(15, 0, 0, 0);
    }

    @Override
    public Presenter createPresenter() {

        // Passes the host's DevicePresenter to the new presenter as its parent.
        return new InstallTypePresenter(this, ((DeviceListView) callbacks).getDevicePresenter());
    }


    @Override
    public ViewHolder createViewHolder() {
        // The update runnables cast viewHolder to InstallTypeViewFactory, so any other holder type
        // would make them throw.
        return new InstallTypeViewFactory();
    }

    @Override
    public void showRecorderButtons() {
        // Action 0 makes both recorder buttons visible.
        getActivity().runOnUiThread(new RecorderButtonUpdate(this, 0));
    }

    @Override
    public void showCheckingConnection() {

        // Action 1 shows the checking-connection text.
        getActivity().runOnUiThread(new RecorderButtonUpdate(this, 1));
    }
    public static final int defaultValue = 0;
}
