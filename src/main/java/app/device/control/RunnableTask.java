package app.device.control;

import app.addcamera.CameraAuthPresenter;
import app.addcamera.CameraListFragment;
import cameras.CameraListHolder;
import cameras.control.StatusNotifier;
import app.setup.CameraListAdapter;

import callbacks.StatusListener;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import app.device.CameraDevice;

import app.evvinor.ui.AddOnvifViaIpFragment;
import app.evvinor.ui.AddViaIpFragment;
import app.evvinor.ui.CameraSelectFragment;

import java.util.Iterator;
import java.util.Objects;

import playback.source.SubscriptionCallback;

import recorder.RecorderController;
import recorder.RecorderTask;

import sessions.ReleaseCallback;
import sessions.SessionRegistry;

import ui.base.BaseActivity;
import ui.base.BaseFragment;

/**
 * One Runnable covers many posted tasks. taskType picks the body, and with it the type target must
 * have.
 */
public final class RunnableTask implements Runnable {
    // selects which task body runs
    public final int taskType;
    public final Object target;

    public RunnableTask(Object obj, int i) {
        this.taskType = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                StartupRescheduler rescheduler = (StartupRescheduler) this.target;
                // The rescheduler's work runs inside its guard rather than directly on this
                // thread.
                rescheduler.guard.runGuarded(new DeferredCall(rescheduler, 0));
                return;
            }
            case 1: {
                SessionRegistry.PendingRelease release = (SessionRegistry.PendingRelease) this.target;
                // The released flag keeps this idempotent, so a second run neither calls back nor
                // removes again. The callback fires before removal from pending.
                if (!release.released) {
                    ReleaseCallback callback = release.callback;
                    if (callback != null) {
                        callback.onReleased(release.sessionId);
                    }
                    release.outer.pending.remove(release);
                    release.released = true;
                }
                return;
            }
            case 2:
                ((SubscriptionCallback) this.target).done = true;
                return;
            case 3: {
                com.google.android.exoplayer2.ui.d_2 view = (com.google.android.exoplayer2.ui.d_2) this.target;
                int state = com.google.android.exoplayer2.ui.d_2.t0;
                view.m();
                return;
            }
            // Replaces the current screen with a standalone camera selection fragment.
            case 4: {
                BaseActivity activity = (CAInstallationActivity) this.target;
                int screenId = CAInstallationActivity.screenId;
                Objects.requireNonNull(activity);
                CameraSelectFragment fragment = new CameraSelectFragment();
                fragment.standalone = true;
                activity.replaceFragment(fragment);
                return;
            }
            case 5: {
                AddOnvifViaIpFragment fragment = ((AddOnvifViaIpFragment.OnvifProbeThread) this.target).fragment;
                fragment.subscriberButtonText.setText(fragment.stringOf(R.string._continue));
                return;
            }
            case 6: {
                AddViaIpFragment fragment = (AddViaIpFragment) this.target;
                fragment.subscriberButtonText.setText(fragment.stringOf(R.string._continue));
                return;
            }
            // Ends a recorder task: it clears active, hides progress, refreshes the view, then
            // saves the current recorder.
            case 7: {
                RecorderTask task = (RecorderTask) this.target;
                task.controller.active = false;
                task.controller.view.hideProgress();
                task.controller.view.refresh();
                RecorderController controller = task.controller;
                controller.saveRecorder(controller.recorder);
                return;
            }
            // Sorting comes first so observers see the cameras already ordered.
            case 8: {
                BaseFragment fragment = (CameraListFragment) this.target;
                int screenId = CameraListFragment.screenId;
                ((CameraListAdapter) ((CameraListHolder) fragment.viewHolder).getCameraAdapter()).sortCameras();
                ((CameraListAdapter) ((CameraListHolder) fragment.viewHolder).getCameraAdapter()).dataObserver.notifyChanged();
                return;
            }
            // Each selected camera is added separately, and an empty selection adds nothing.
            case 9: {
                CameraAuthPresenter presenter = (CameraAuthPresenter) this.target;
                for (CameraDevice camera : presenter.selectedCameras()) {
                    presenter.view.getRepository().addCamera(camera);
                }
                return;
            }
            // Any other type notifies every status listener in iteration order.
            default:
                for (Iterator iterator = ((StatusNotifier) this.target).listeners.iterator(); iterator.hasNext();) {
                    StatusListener listener = (StatusListener) iterator.next();
                    listener.onUpdate();
                }
                return;
        }
    }
}
