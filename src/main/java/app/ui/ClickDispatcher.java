/*
 * Routes clicks for many unrelated screens through one listener class. The constructor stores a
 * target object and an integer kind. onClick casts the target to the type that kind expects and
 * runs that screen's action. Kind and target must be paired correctly, because a mismatch only
 * fails with a ClassCastException when the view is clicked. Any kind other than 0 to 8 falls to
 * the default branch, which treats the target as a MessageDialogFragment.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.alertrules.AlertRulesHeaderPresenter;
import app.alertrules.AlertRulesView;
import app.evvinor.ui.AddOnvifViaIpFragment;
import app.evvinor.ui.HaveRecorderFragment;
import app.evvinor.ui.InstallTypeFragment;
import app.evvinor.ui.OnvifProbeThread;
import app.devices.DeviceListView;
import app.device.control.ActivityCallbacks;
import app.device.control.CallbackDispatcher;
import app.device.control.EventRelay;
import app.dvr.AddDvrFragment;
import app.ptz.PtzCommands;
import cloud.pelrerix.UnlinkFragment;
import cloud.pelrerix.UnlinkStepHandler;
import dialog.MessageDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * The object the action works on; its real type depends on kind.
     */
    public final Object target;
    /**
     * Selects the branch in onClick and therefore how target is cast.
     */
    public final int kind;

    public ClickDispatcher(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Fetches the alert rules for the current device on an IO thread and delivers the
            // response on the main thread. CallbackDispatcher 11 runs on subscription,
            // ActivityCallbacks 10 gets the result and EventRelay 12 gets any error.
            case 0: {
                ActivitySettingsNew settings = (ActivitySettingsNew) target;
                AccountManager account = AccountManager.instance;
                CameraDevice device = BaseCameraActivity.currentDevice;

                // Gives "<authenticatorUrl>/analytics/<deviceBaseId>/<host>/alerts/rules". The token
                // is sent in the Authorization header, not in the query.
                final String query = String.format("%s/analytics/%s/%s/alerts/rules", account.authenticatorUrl, device.getDeviceBaseId(), device.host);
                HashMap headers = new HashMap<>();
                headers.put("Authorization", "ExampleToken " + account.authToken);
                final Disposable d = new ApiClient.Request("GET", query, null, null, headers).toFuture()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new CallbackDispatcher(settings, 11))
                        .subscribe(new ActivityCallbacks(settings, 10), new EventRelay(settings, 12), Functions.EMPTY_ACTION);

                // Stored in the settings activity's disposables so the in-flight request can be
                // disposed along with the others held there.
                settings.disposables.add(d);
                break;
            }
            // Has the header presenter's events object, cast to AlertRulesView, reload the rules.
            case 1:
                ((AlertRulesView) ((AlertRulesHeaderPresenter) target).events).refreshRules();
                break;
            case 2: {
                AddOnvifViaIpFragment frag = (AddOnvifViaIpFragment) target;

                AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");

                // Ignore clicks while a connection attempt is already running
                if (!frag.subscriberButtonText.getText().toString().equals(frag.getString(R.string.connecting___))) {
                    String ip = frag.ipAddressInput.getText().toString();
                    String username = frag.usernameInput.getText().toString();
                    String password = frag.passwordInput.getText().toString();

                    // All three fields must be non-empty; if any is empty, a popup event is logged
                    // and a prompt is shown instead of probing.
                    if (ip.length() >= 1 && username.length() >= 1 && password.length() >= 1) {
                        // The guard above compares against this text, so further clicks are
                        // ignored until the button text changes again.
                        frag.subscriberButtonText.setText(frag.getString(R.string.connecting___));
                        // The ONVIF probe runs on its own thread with the fragment and the entered
                        // address and credentials.
                        OnvifProbeThread onvifProbeThread = new OnvifProbeThread(frag, ip, username, password);
                        onvifProbeThread.start();
                    } else {
                        AnalyticsLogger.logPopup("add_ca_add_ip_complete_fields_p");
                        frag.showMessage(frag.getString(R.string.please_complete_all_fields), 1);
                    }
                }
                break;
            }
            // Passes the "yes" answer to the fragment's listener.
            case 3:
                ((HaveRecorderFragment) target).listener.onYesSelected2();
                break;
            // Tells the fragment's listener that the recorder install type was chosen.
            case 4:
                ((InstallTypeFragment) target).listener.onRecorderSelected();
                break;
            case 5: {
                AddDvrFragment dvrFrag = (AddDvrFragment) target;

                // Explains in a dialog that the IP address must be static, then logs the
                // info-button click.
                dvrFrag.createDialog(dvrFrag.getStringSafe(R.string.ip_address), dvrFrag.getStringSafe(R.string.ip_address_must_be_static), 1, null);

                AnalyticsLogger.logButtonClick("add_ca_add_ip_info_b");
                break;
            }
            case 6: {
                UnlinkFragment unlinkFragment = (UnlinkFragment) target;
                // Asks for confirmation before unlinking; an UnlinkStepHandler for the fragment is
                // passed as the dialog's handler.
                unlinkFragment.createDialog(unlinkFragment.getStringSafe(R.string.warning___), "This should only be performed if you wish to move the cloud adapter to a different account", 7, new UnlinkStepHandler(unlinkFragment));
                break;
            }
            case 7: {
                // This is the InstallTypeFragment from app.ui.installtype, not the one imported
                // from app.evvinor.ui.
                app.ui.installtype.InstallTypeFragment muteFragment = (app.ui.installtype.InstallTypeFragment) target;

                ((DeviceListView) muteFragment.callbacks).setMuted(true);
                break;
            }
            // Sends a zoom-in command through the target's PTZ commands.
            case 8:
                ((PtzCommands) target).zoomIn();
                break;
            default:
                MessageDialogFragment dialogFragment = (MessageDialogFragment) target;

                // Reports result 1 to the dialog's builder, together with the dialog itself.
                dialogFragment.dialogBuilder.onResult(1, dialogFragment);
                break;
        }
    }
}
