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
import app.devices.DeviceListView;
import app.device.control.ActivityCallbacks;
import app.device.control.CallbackDispatcher;
import app.device.control.EventRelay;
import app.dvr.AddDvrFragment;
import app.mute.MuteOptionsFragment;
import app.ptz.PtzController;
import cloud.pelrerix.UnlinkFragment;
import cloud.pelrerix.UnlinkStepHandler;
import dialog.MessageDialogFragment;

import java.util.HashMap;

/**
 * One listener class shared by many screens. The value of kind picks the action, and target must
 * be the type that case casts to, or the cast throws. Any kind outside 0 to 8 goes to the
 * message-dialog case.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ActivitySettingsNew settings = (ActivitySettingsNew) target;
                AccountManager account = AccountManager.instance;
                CameraDevice device = BaseActivity.currentDevice;

                // Gives "<serverUrl>/analytics/<deviceBaseId>/<host>/alerts/rules". The token is
                // sent in the Authorization header, not in the query.
                final String query = String.format("%s/analytics/%s/%s/alerts/rules", account.serverUrl, device.getDeviceBaseId(), device.host);
                HashMap headers = new HashMap<>();
                headers.put("Authorization", "ExampleToken " + account.authToken);
                final ic.b_2 d = new ApiClient.Request("GET", query, null, null, headers).toObservable().j(uc.a_2.b)
                        .f(gc.b_2.a())
                        .d(new CallbackDispatcher(settings, 11))
                        .h(new ActivityCallbacks(settings, 10), new EventRelay(settings, 12), mc.a_2.b);

                // The subscription is stored in settings.disposables so the activity keeps hold of
                // the running request.
                settings.disposables.a(d);
                break;
            }
            case 1:
                ((AlertRulesView) ((AlertRulesHeaderPresenter) target).view).refreshRules();
                break;
            case 2: {
                AddOnvifViaIpFragment frag = (AddOnvifViaIpFragment) target;

                AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");

                // Ignore clicks while a connection attempt is already running
                if (!frag.subscriberButtonText.getText().toString().equals(frag.resolveString(R.string.connecting___))) {
                    String ip = frag.ipAddressInput.getText().toString();
                    String username = frag.usernameInput.getText().toString();
                    String password = frag.passwordInput.getText().toString();

                    // All three fields must be non-empty. A single space still counts as filled
                    // in.
                    if (ip.length() >= 1 && username.length() >= 1 && password.length() >= 1) {
                        // The label changes before the thread starts, so the "connecting" check
                        // above ignores a second tap straight away.
                        frag.subscriberButtonText.setText(frag.resolveString(R.string.connecting___));
                        AddOnvifViaIpFragment.OnvifProbeThread onvifProbeThread = new AddOnvifViaIpFragment.OnvifProbeThread(frag, ip, username, password);
                        onvifProbeThread.start();
                    } else {
                        AnalyticsLogger.logPopup("add_ca_add_ip_complete_fields_p");
                        frag.showToast(frag.resolveString(R.string.please_complete_all_fields), 1);
                    }
                }
                break;
            }
            case 3:
                ((HaveRecorderFragment) target).listener.onRecorderOptionSelected();
                break;
            case 4:
                ((InstallTypeFragment) target).listener.onInstallTypeSelected();
                break;
            case 5: {
                AddDvrFragment dvrFrag = (AddDvrFragment) target;

                // This is an information dialog only. It is shown before the click is logged.
                dvrFrag.createDialog(dvrFrag.getStringSafe(R.string.ip_address), dvrFrag.getStringSafe(R.string.ip_address_must_be_static), 1, null);

                AnalyticsLogger.logButtonClick("add_ca_add_ip_info_b");
                break;
            }
            case 6: {
                UnlinkFragment unlinkFragment = (UnlinkFragment) target;
                // Nothing is unlinked by this click. Any further step happens only through
                // UnlinkStepHandler once the warning dialog returns.
                unlinkFragment.createDialog(unlinkFragment.getStringSafe(R.string.warning___), "This should only be performed if you wish to move the cloud adapter to a different account", 7, new UnlinkStepHandler(unlinkFragment));
                break;
            }
            case 7: {
                MuteOptionsFragment muteFragment = (MuteOptionsFragment) target;

                ((DeviceListView) muteFragment.callbacks).setMuted(true);
                break;
            }
            case 8:
                ((PtzController) target).handleClick();
                break;
            default:
                // Every unmatched kind lands here, so target must then be a MessageDialogFragment.
                MessageDialogFragment dialogFragment = (MessageDialogFragment) target;

                dialogFragment.dialogBuilder.onResult(1, dialogFragment);
                break;
        }
    }
}
