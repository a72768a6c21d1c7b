package media;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;

import app.schedule.callbacks.DayScheduleAdapter;
import app.schedule.model.ScheduleEntry;

import android.graphics.Color;
import android.view.View;

import app.evvinor.ui.InstallationProgressFragment;
import com.pelvilor.manythingviewer.R;
import android.widget.TextView;

import app.dvr.AddDvrFragment;
import app.dvr.AddDvrViewCreator;
import com.pelvilor.manythingviewer.R;

import app.addcamera.CameraAuthPresenter;
import app.device.CameraDevice;

import java.util.List;
import java.util.Map;

import app.connection.ConnectionListener;
import shadow.IotShadowManager;

/**
 * Runs one of several deferred actions on its target, selected by kind.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public DeferredAction(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // InstallationProgressFragment: the install's progress in percent. 100 ends the
                // install and -1 marks a failure; both show the button under the status.
                InstallationProgressFragment fragment = (InstallationProgressFragment) target;
                int percent = (Integer) arg;
                fragment.progressBarLarge.setProgress(percent);
                if (percent == 100 || percent == -1) {
                    fragment.statusLabel.setText(fragment.getStringSafe(percent == 100 ? R.string.install_complete : R.string.install_error));
                    fragment.progressBarSmall.setVisibility(View.INVISIBLE);
                    fragment.progressLayout.setVisibility(View.VISIBLE);
                    fragment.progressLayout.setOnClickListener(percent == 100 ? fragment.continueClickListener : fragment.cancelClickListener);
                }
                return;
            }
            case 7: {
                // ActivityDeviceList: one device was updated; redraw its row, or the whole list
                // when it is not shown.
                ActivityDeviceList activity = (ActivityDeviceList) target;
                int index = activity.deviceItems.indexOf(arg);
                if (index >= 0) {
                    activity.deviceAdapter.notifyItemChanged(index);
                } else {
                    activity.refreshDeviceList();
                }
                return;
            }
            case 9:
                // CameraAuthPresenter: the shadow of the device under this key changed; redraw the
                // list so its row shows the new state.
                ((CameraAuthPresenter) target).view.getShadowCache().notifyDataSetChanged();
                return;
            case 10: {
                // CameraAuthPresenter: a batched re-authentication got no answer in time; the
                // device leaves the authenticating state.
                final CameraAuthPresenter presenter = (CameraAuthPresenter) target;
                final CameraDevice device = (CameraDevice) arg;
                presenter.view.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        device.checked = false;
                        device.installStatus = "   ";
                        device.statusColor = Color.BLACK;
                        presenter.view.refreshCameras();
                    }
                });
                return;
            }
            case 11:
                // DaySchedulingActivity: the week's entries, one row per day.
                ((DaySchedulingActivity) target).listView.setAdapter(new DayScheduleAdapter((Map<Integer, List<ScheduleEntry>>) arg));
                return;
            case 5:
            case 8:
            case 13:
            case 15: {
                // AddDvrFragment: the entry, stripped of spaces, goes back into its field (5
                // address, 15 port, 8 username, 13 password).
                AddDvrFragment fragment = (AddDvrFragment) target;
                int field = kind == 5 ? R.id.ipAddressEditText : kind == 15 ? R.id.portEditText
                        : kind == 8 ? R.id.usernameEditText : R.id.passwordEditText;
                ((TextView) ((AddDvrViewCreator) fragment.viewHolder).view.findViewById(field)).setText((String) arg);
                return;
            }
            case 14: {
                // AddDvrFragment: the progress is over; the button reads "continue" again.
                AddDvrFragment fragment = (AddDvrFragment) target;
                ((TextView) ((AddDvrViewCreator) fragment.viewHolder).view.findViewById(R.id.subscriberButtonText)).setText(fragment.getStringSafe(R.string._continue));
                return;
            }
            case 12:
                // IotShadowManager: the presenter stops listening to the shadow.
                ((IotShadowManager) target).listeners.remove((ConnectionListener) arg);
                return;
        }
    }
}
