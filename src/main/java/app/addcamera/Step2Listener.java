/*
 * Handles the Install header button and the answer to the please-wait dialog. onAction tests
 * presenter state in a fixed order. At the first condition still in progress, it picks a reason
 * key, logs it and shows a please-wait message instead of going on. After more than 10 such
 * presses it shows a dialog instead, whose answer onResult stores in retryEnabled. When
 * retryEnabled is set or nothing blocks, onAction checks the selection and ends in showLoading,
 * onViewResumed, showProgress or hideProgress.
 */
package app.addcamera;

import app.account.AnalyticsLogger;
import app.device.CameraDevice;
import app.ui.BaseFragment;
import app.util.AppUtils;

import androidx.annotation.NonNull;

import app.config.CacheOffsets;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import dialog.MessageDialogFragment;

import java.util.Iterator;

import app.poll.HeaderView;

public final class Step2Listener implements HeaderView.RightButtonListener, MessageDialogFragment.OnResultListener {

    @NonNull
    public final DiscoveryFragment fragment;

    public Step2Listener(@NonNull DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        BaseFragment frag = this.fragment;
        int DEFAULT_REQUEST = DiscoveryFragment.DEFAULT_REQUEST;
        DiscoveryFragment fragment = (DiscoveryFragment) frag;
        AnalyticsLogger.logButtonClick("add_ca_step2_next_b");
        CameraAuthPresenter cameraAuthPresenter = (CameraAuthPresenter) fragment.presenter;
        boolean doubled = false;
        boolean readable = false;
        String title = "";
        String message1 = "";
        // A set retryEnabled skips every waiting check.
        if (cameraAuthPresenter.retryEnabled) {
        } else {
            // Each later check runs only while title is still empty, so the first unmet condition
            // in this order wins: discovering, then discovery not accepted, then data fetched but
            // not ready, then an empty list.
            if (cameraAuthPresenter.discovering) {
                readable = true;
                title = "initialisation";
            }
            if (title.contentEquals("") && !cameraAuthPresenter.discoverAccepted) {
                readable = true;
                title = "adapter_initialisation";
            }
            if (title.contentEquals("")) {
                if (cameraAuthPresenter.fetchPending) {
                    if (!cameraAuthPresenter.discoveryReady) {
                        readable = true;
                        title = "discovery_data";
                    }
                }
            }
            if (title.contentEquals("") && cameraAuthPresenter.view.getDevices().size() == 0) {
                readable = true;
                title = "show_devices";
            }
            if (title.contentEquals("")) {
                // Keep waiting while any device is still waiting for a response or authenticating
                Iterator<CameraDevice> cameraIterator = cameraAuthPresenter.view.getDevices().iterator();
                boolean fail = true;
                while (cameraIterator.hasNext()) {
                    CameraDevice camera = cameraIterator.next();
                    // Compares against the localized string, so an install detail only matches if
                    // it was set with the same locale text.
                    if (AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_waiting_for_response).equals(camera.getInstallDetail())) {
                        fail = false;
                        break;
                    }
                    if (AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating).equals(camera.getInstallDetail())) {
                        fail = false;
                        break;
                    }
                }
                if (!fail) {
                    readable = true;
                    title = "authentication";
                }
                // Lists every waiting or authenticating device whether or not the authentication
                // reason was chosen.
                message1 = "";
                for (CameraDevice camera : cameraAuthPresenter.view.getDevices()) {
                    if (AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_waiting_for_response).equals(camera.getInstallDetail()) ||
                            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating).equals(camera.getInstallDetail())) {
                        message1 = message1 + camera.deviceName + "\n";
                    }
                }
            }
            if (title.contentEquals("") && cameraAuthPresenter.syncState.serialsInSync.size() > 0) {
                readable = true;
                title = "pending_checks";
            }
            if (title.contentEquals("")) {
                // Typing "testpleasewait" into the search box forces the please-wait path.
                if (cameraAuthPresenter.view.getShadowCache().filterText.contentEquals("testpleasewait")) {
                    readable = true;
                    title = "test";
                }
                // Reached only when no reason was chosen, so this list of checked devices never
                // replaces the authentication names.
                message1 = "";
                for (CameraDevice c : cameraAuthPresenter.view.getDevices()) {
                    if (c.checked) {
                        message1 = message1 + c.deviceName + "\n";
                    }
                }
            }
            if (!message1.contentEquals("")) {
                message1 = "\n\n" + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.devices)
                        + "\n\n" + message1;
            }
            if (readable) {
                AnalyticsLogger.logPopup("add_ca_step2_please_wait_p");
                cameraAuthPresenter.getCallback().logAction("please_wait_" + title);
                // Presses 1 to 5 show the message without device names, presses 6 to 10 include
                // them, and from the 11th press the don't-show-again dialog appears. For example,
                // the 6th press makes retryCount2 6 and keeps the names.
                cameraAuthPresenter.retryCount2++;
                if (cameraAuthPresenter.retryCount2 <= 5) message1 = "";
                if (cameraAuthPresenter.retryCount2 > 10) {
                    AnalyticsLogger.logPopup("add_ca_step2_please_wait_dont_show_again_p");
                    cameraAuthPresenter.view.showToast(title);
                    return;
                }
                cameraAuthPresenter.view.showCredentialsError(title, message1);
                return;
            }
        }
        // Cleared on every press that gets past the waiting checks, so a don't-show-again answer
        // skips them for just one press.
        cameraAuthPresenter.retryEnabled = false;
        // With no cameras in the adapter, a duplicate of the presenter's device among the
        // presenter's devices leads to showProgress; without one, the select-a-camera popup is
        // shown.
        if (cameraAuthPresenter.view.getShadowCache().getCameraCount() <= 0) {
            Iterator<CameraDevice> iterator = cameraAuthPresenter.getDevices().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                CameraDevice device = iterator.next();
                if (device.isDuplicateOf(cameraAuthPresenter.getDevice())) {
                    doubled = true;
                    break;
                }
            }
            if (!doubled) {
                cameraAuthPresenter.view.showLoading();
                return;
            } else {
                cameraAuthPresenter.view.showProgress();
                return;
            }
        }
        // The limit applies only when MAX_PENDING_AUTHS is positive; 0 or less turns it off.
        if (CacheOffsets.size(cameraAuthPresenter.getDevices()) > CameraAuthPresenter.MAX_PENDING_AUTHS &&
                CameraAuthPresenter.MAX_PENDING_AUTHS > 0) {
            cameraAuthPresenter.view.onViewResumed();
            return;
        }
        // Checked cameras are skipped. Finding an unchecked camera that duplicates the presenter's
        // device sets undone to false and leads to the selection warning; otherwise showProgress
        // runs.
        Iterator<CameraDevice> iterate = cameraAuthPresenter.view.getShadowCache().getFilteredCameras().iterator();
        boolean undone = true;
        while (iterate.hasNext()) {
            CameraDevice device = iterate.next();
            boolean duplicated = device.isDuplicateOf(cameraAuthPresenter.getDevice());
            if (device.checked) continue;
            if (duplicated) {
                undone = false;
                break;
            }
        }
        if (undone) {
            cameraAuthPresenter.view.showProgress();
            return;
        }
        cameraAuthPresenter.view.hideProgress();
    }

    @Override
    public void onResult(
            int action,
            @NonNull MessageDialogFragment dialog
    ) {
        BaseFragment fragment = this.fragment;
        int DEFAULT_REQUEST = DiscoveryFragment.DEFAULT_REQUEST;
        DiscoveryFragment acFrag = (DiscoveryFragment) fragment;
        // Action 1 turns on skipping of the waiting checks; any other action turns it off. Both
        // dismiss the dialog and log the choice.
        if (action == 1) {
            ((CameraAuthPresenter) acFrag.presenter).retryEnabled = true;
            dialog.dismiss();
            ((CameraAuthPresenter) acFrag.presenter).getCallback().logAction("please_wait_dont_show_again");
        } else {
            ((CameraAuthPresenter) acFrag.presenter).retryEnabled = false;
            dialog.dismiss();
            ((CameraAuthPresenter) acFrag.presenter).getCallback().logAction("please_wait_show_again");
        }
    }
}
