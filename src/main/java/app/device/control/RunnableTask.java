/*
 * Runs one of eleven bodies on run(), chosen by taskType: cases 0 to 9 plus a default. Each body
 * casts target to the type it needs and touches UI, presenter or session state. These include
 * swapping fragments, resetting button labels, ending a recorder activation wait, sorting camera
 * lists and notifying shadow listeners. The object has no state of its own beyond the type and
 * target, so one instance can run more than once. Any repeat effect is blocked only where the
 * target keeps a flag, as the session release does.
 */
package app.device.control;

import app.addcamera.CameraAuthPresenter;
import app.addcamera.CameraListFragment;
import app.addcamera.DiscoveryFragment;
import shadow.IotShadowManager;
import app.setup.CameraListAdapter;

import app.connection.ConnectionListener;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import app.device.CameraDevice;

import app.evvinor.ui.AddOnvifViaIpFragment;
import app.evvinor.ui.AddViaIpFragment;
import app.evvinor.ui.CameraSelectFragment;
import app.evvinor.ui.OnvifProbeThread;

import java.util.Iterator;
import java.util.Objects;

import playback.source.SubscriptionCallback;

import app.dvr.ActivationWaitThread;
import app.dvr.AddDvrPresenter;

import sessions.ReleaseCallback;
import sessions.SessionRegistry;

import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;

public final class RunnableTask implements Runnable {
    // selects which task body runs
    public final int taskType;
    /**
     * Must match the type expected by the taskType's body. A mismatch throws ClassCastException
     * when run executes.
     */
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
                // Type 0 does no work itself. It wraps the rescheduler in a DeferredCall with
                // selector 0 and hands that to the guard, so the work runs under the guard's
                // control.
                rescheduler.guard.runGuarded(new DeferredCall(rescheduler, 0));
                return;
            }
            case 1: {
                SessionRegistry.PendingRelease release = (SessionRegistry.PendingRelease) this.target;
                // The released flag makes this body one-shot: a second run neither calls the
                // callback nor touches the pending list. When it does run, the callback comes
                // first, then removal from the owner's pending list, then the flag.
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
            // Only marks the subscription callback done. Nothing else is notified.
            case 2:
                ((SubscriptionCallback) this.target).done = true;
                return;
            case 3: {
                com.google.android.exoplayer2.ui.d_2 view = (com.google.android.exoplayer2.ui.d_2) this.target;
                int state = com.google.android.exoplayer2.ui.d_2.t0;
                view.m();
                return;
            }
            // Replaces the current screen with a camera selection fragment that discovers locally.
            case 4: {
                BaseCameraActivity activity = (CAInstallationActivity) this.target;
                int screenId = CAInstallationActivity.INITIAL_STEP;
                Objects.requireNonNull(activity);
                CameraSelectFragment fragment = new CameraSelectFragment();
                fragment.useLocalDiscovery = true;
                activity.replaceFragment(fragment);
                return;
            }
            case 5: {
                // Type 5 reaches the fragment through the probe thread's field. Type 6 gets the
                // fragment directly, and both restore the button label to the continue text.
                AddOnvifViaIpFragment fragment = ((OnvifProbeThread) this.target).fragment;
                fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string._continue));
                return;
            }
            case 6: {
                AddViaIpFragment fragment = (AddViaIpFragment) this.target;
                fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string._continue));
                return;
            }
            // Ends a recorder activation wait: it clears active, hides progress, closes the progress
            // dialog, then saves the current recorder.
            case 7: {
                ActivationWaitThread task = (ActivationWaitThread) this.target;
                task.presenter.active = false;
                task.presenter.view.hideProgress();
                task.presenter.view.dismissProgressDialog();
                AddDvrPresenter controller = task.presenter;
                controller.saveRecorder(controller.recorder);
                return;
            }
            // The fragment's viewHolder must be a CameraListFragment backed by a
            // CameraListAdapter. Sorting comes before notifyDataSetChanged so the redraw shows the
            // sorted order.
            case 8: {
                BaseFragment fragment = (DiscoveryFragment) this.target;
                int screenId = DiscoveryFragment.DEFAULT_REQUEST;
                ((CameraListAdapter) ((CameraListFragment) fragment.viewHolder).getCameraAdapter()).sortCameras();
                ((CameraListAdapter) ((CameraListFragment) fragment.viewHolder).getCameraAdapter()).notifyDataSetChanged();
                return;
            }
            case 9: {
                CameraAuthPresenter presenter = (CameraAuthPresenter) this.target;
                // Adds the presenter's devices to the view's shadow cache in list order. An empty
                // list adds nothing.
                for (CameraDevice camera : presenter.getDevices()) {
                    presenter.view.getShadowCache().addCamera(camera);
                }
                return;
            }
            // Any other type asks every shadow listener, in iteration order, to fetch the discovery
            // data.
            default:
                for (Iterator iterator = ((IotShadowManager) this.target).listeners.iterator(); iterator.hasNext();) {
                    ConnectionListener listener = (ConnectionListener) iterator.next();
                    listener.fetchDiscoveryData();
                }
                return;
        }
    }
}
