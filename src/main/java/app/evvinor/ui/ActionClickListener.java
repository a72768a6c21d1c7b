/*
 * Routes a click to one of ten behaviours chosen by actionId, casting the stored target to the
 * fragment, dialog or activity that behaviour expects. Most cases forward to a listener, hide an
 * error or dismiss a dialog. Case 5 reads the add-by-IP form, validates it, fills the presenter's
 * recorder and publishes a JSON request carrying an encrypted password, then starts an activation
 * wait thread. The default case seeds a new schedule entry and opens a settings dialog. The cast
 * depends only on actionId, so each instance must be built with the target type its id expects, or
 * onClick throws ClassCastException.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import media.DispatchRunnable;
import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.cache.events.FunctionSwitch;
import app.device.CameraDevice;
import app.device.control.CallbackDispatcher;
import app.devices.DeviceListView;
import app.dvr.ActivationWaitThread;
import app.dvr.AddDvrFragment;
import app.dvr.AddDvrPresenter;
import app.dvr.AddDvrViewCreator;
import app.schedule.dialogs.ApplyToAllDialog;
import app.schedule.dialogs.ItemChangeListener;
import app.schedule.dialogs.ScheduleActionSettingsDialog;
import app.util.AppUtils;
import shadow.IotShadowManager;
import connection.ConnectionManager;
import app.io.IoUtils;
import app.schedule.model.ScheduleEntry;
import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 8 falls to the default scheduling
     * branch.
     */
    public final int actionId;

    /**
     * Receiver of the click, cast in onClick to the type the chosen branch expects.
     */
    public final Object target;

    public ActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {

            case 0:
                ((CompatibleRecordersFragment)target).listener.onContinueClicked();
                return;

            case 1:
                ((RecorderMonitorQuestionFragment)target).mListener.onNoSelected();
                return;

            case 2:
                ((InstallTypeFragment)target).listener.onNoRecorderSelected();
                return;

            case 3:
                InstallationProgressFragment progressFragment = (InstallationProgressFragment)target;
                // Logged before the account check, so the click is recorded whether or not the
                // device list opens.
                AnalyticsLogger.logButtonClick("add_ca_step4_viewcams_b");
                // When installerInSubscriberAccount is set, a dialog is shown and the device list is
                // not opened on this click.
                if (AccountManager.instance.installerInSubscriberAccount) {
                    progressFragment.createDialog(progressFragment.getStringSafe(R.string.log_in_required), progressFragment.getStringSafe(R.string.log_in_as_subscriber), 3, FunctionSwitch.SETTINGS_ACTION);
                    return;
                }
                // getActivity() is null once the fragment is detached, and the click is then
                // ignored.
                if (progressFragment.getActivity() != null) {
                    progressFragment.getActivity().startActivity(new Intent(progressFragment.getActivity(), ActivityDeviceList.class));
                }
                return;

            case 4:
                VideoFragment videoFragment = (VideoFragment)target;
                // A DispatchRunnable with code 9 is then posted on the same
                // cell to run 5000 ms later.
                videoFragment.mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.VISIBLE);
                videoFragment.mediaCell.postDelayed(new DispatchRunnable(videoFragment, 9), 5000L);
                return;

            case 5:
                AddDvrFragment addDvrFragment = (AddDvrFragment)target;
                AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");
                // All six fields are looked up in the view of the fragment's view holder, which
                // must be an AddDvrViewCreator for these casts to succeed.
                TextView addNewConnTextView = (TextView)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.subscriberButtonText);
                EditText ipAddressEditText = (EditText)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.ipAddressEditText);
                EditText portNumberEditText = (EditText)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.portEditText);
                EditText usernameEditText = (EditText)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.usernameEditText);
                TextInputEditText passwordEditText = (TextInputEditText)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.passwordEditText);
                TextView typeLayout = (TextView)((AddDvrViewCreator)addDvrFragment.viewHolder).view.findViewById(R.id.typeLayout);
                // Set before any check below, so the connecting text is shown whichever way
                // validation turns out.
                addNewConnTextView.setText((CharSequence)addDvrFragment.getStringSafe(R.string.connecting___));
                AddDvrPresenter addDvrPresenter = (AddDvrPresenter)addDvrFragment.presenter;
                String recorderType = typeLayout.getText().toString();
                String modelKey = "";
                // Maps the displayed recorder type label to its preset's modelKey by exact string
                // match, and the first match wins. With no match modelKey stays empty and the
                // incomplete-fields error below is shown.
                for (AddDvrFragment.DvrPreset dvrPreset : addDvrFragment.presets) {
                    if (!dvrPreset.label.equals(recorderType)) continue;
                    modelKey = dvrPreset.modelKey;
                    break;
                }
                String ipAddress = ipAddressEditText.getText().toString();
                String portNumber = portNumberEditText.getText().toString();
                String username = usernameEditText.getText().toString();
                String string = passwordEditText.getText().toString();
                if (modelKey != null &&
                        ipAddress != null &&
                        portNumber != null &&
                        username != null &&
                        string != null) {
                    // Any empty field, including an unmatched model, stops here with the
                    // incomplete-fields error.
                    if (modelKey.isEmpty() || ipAddress.isEmpty() || portNumber.isEmpty() || username.isEmpty() || string.isEmpty()) {
                        addDvrPresenter.view.showIncompleteFieldsError();
                        return;
                    }
                    // Passwords of 16 or more characters are rejected, so 15 characters is the
                    // longest accepted.
                    if (string.length() >= 16) {
                        addDvrPresenter.view.showPasswordTooLongError();
                        return;
                    }
                    String stripSpaces = addDvrPresenter.stripSpaces(ipAddress);
                    String stripSpaces2 = addDvrPresenter.stripSpaces(portNumber);
                    String stripSpaces3 = addDvrPresenter.stripSpaces(username);
                    String stripSpaces4 = addDvrPresenter.stripSpaces(string);
                    addDvrPresenter.view.showFoundRecorder(stripSpaces);
                    addDvrPresenter.view.showSerial(stripSpaces2);
                    addDvrPresenter.view.showRecorderName(stripSpaces3);
                    addDvrPresenter.view.showAddress(stripSpaces4);
                    // active blocks a second submission: while it is true, further clicks publish
                    // nothing. It is set only after the port parses, so a bad port leaves the form
                    // open to resubmission.
                    if (!addDvrPresenter.active) {
                        int port;
                        try {
                            // A port such as "8000" parses. "80a", or a number beyond int range,
                            // throws and is reported as an incomplete field.
                            port = Integer.parseInt(stripSpaces2);
                        } catch (NumberFormatException portFormatException) {
                            addDvrPresenter.view.showIncompleteFieldsError();
                            return;
                        }
                        addDvrPresenter.active = true;
                        // A fresh device is built from the model key on each accepted submission.
                        // The stripped address fills hostname, ipv4Address, name and shadowKeyText
                        // alike.
                        addDvrPresenter.recorder = CameraDevice.fromTypeName(modelKey);
                        addDvrPresenter.recorder.hostname = stripSpaces;
                        addDvrPresenter.recorder.ipv4Address = stripSpaces;
                        addDvrPresenter.recorder.port = port;
                        addDvrPresenter.recorder.username2 = stripSpaces3;
                        addDvrPresenter.recorder.password = stripSpaces4;
                        addDvrPresenter.recorder.name = stripSpaces;
                        addDvrPresenter.recorder.shadowKeyText = stripSpaces;
                        CameraDevice cameraDevice = addDvrPresenter.recorder;
                        cameraDevice.forceDisplayCa = true;
                        // a dotted quad of four numbers between 0 and 255 is kept as the literal IP address
                        boolean isIpLiteral = false;
                        ipCheck: {
                            if (stripSpaces != null) {
                                try {
                                    if (!stripSpaces.isEmpty()) {
                                        String[] octets = stripSpaces.split("\\.");
                                        if (octets.length == 4) {
                                            for (String octet : octets) {
                                                int value = Integer.parseInt(octet);
                                                if (value < 0 || value > 255) {
                                                    break ipCheck;
                                                }
                                            }
                                            // split drops trailing empty strings, so "1.2.3.4."
                                            // also yields four octets; this test is what rejects
                                            // it.
                                            if (!stripSpaces.endsWith(".")) {
                                                isIpLiteral = true;
                                            }
                                        }
                                    }
                                } catch (NumberFormatException numberFormatException) {
                                    // not a numeric address
                                }
                            }
                        }
                        // Hostnames leave ipv4 unset on the device.
                        if (isIpLiteral) {
                            cameraDevice.ipv4 = stripSpaces;
                        }
                        addDvrPresenter.getCallback().logSetup("lookup_model", cameraDevice);
                        // The model key is sent lower-cased as the request's type.
                        String lowerCase = modelKey.toLowerCase();
                        ConnectionManager connectionManager = addDvrPresenter.getHost();
                        CameraDevice cameraDevice2 = addDvrPresenter.recorder;
                        Objects.requireNonNull(cameraDevice2);
                        // Only the value returned by encryptAes256Base64, keyed with the caLink
                        // secret, goes into the JSON; the plain password stays on cameraDevice2.
                        // The host must be an IotShadowManager for this cast and for the publish
                        // below.
                        String encryptAes256Base64 = AppUtils.encryptAes256Base64(((IotShadowManager)connectionManager).caLink.getSecretKey(), cameraDevice2.password);
                        JSONObject jSONObject = new JSONObject();
                        try {
                            JSONObject jSONObject2 = new JSONObject();
                            jSONObject2.put("username", (Object)cameraDevice2.username2);
                            jSONObject2.put("password", (Object)encryptAes256Base64);
                            JSONObject jSONObject3 = new JSONObject();
                            String ipv4Address = cameraDevice2.ipv4Address;
                            // shadowKeyText is used as the ip only when ipv4Address is null or
                            // empty.
                            if (ipv4Address != null && !ipv4Address.isEmpty()) {
                                jSONObject3.put("ip", (Object)cameraDevice2.ipv4Address);
                            } else {
                                jSONObject3.put("ip", (Object)cameraDevice2.shadowKeyText);
                            }
                            // A port of 0, for example when the user types "0", is sent as 80.
                            if (cameraDevice2.port == 0) {
                                jSONObject3.put("port", 80);
                            } else {
                                jSONObject3.put("port", cameraDevice2.port);
                            }
                            JSONObject jSONObject4 = new JSONObject();
                            jSONObject4.put("authenticate", true);
                            jSONObject.put("credentials", (Object)jSONObject2);
                            jSONObject.put("actions", (Object)jSONObject4);
                            jSONObject.put("addByIP", (Object)jSONObject3);
                            jSONObject.put("type", (Object)lowerCase);
                            jSONObject.put("tz", (Object)IoUtils.getTimeZoneId());
                            jSONObject.put("tzOffset", IoUtils.getTimeZoneOffset());
                        }
                        catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                        // The result replaces jSONObject, since wrapShadowDevices returns the
                        // object that is actually sent.
                        jSONObject = cameraDevice2.wrapShadowDevices(jSONObject);
                        connectionManager = addDvrPresenter.getHost();
                        String string2 = jSONObject.toString();
                        // The CallbackDispatcher with code 14 is bound to the presenter and is
                        // handed to publishUpdate together with the serialized request.
                        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(addDvrPresenter, 14);
                        ((IotShadowManager)connectionManager).publishUpdate(string2, callbackDispatcher);
                        // The wait thread starts as soon as publishUpdate returns, without waiting
                        // for that callback.
                        new ActivationWaitThread(addDvrPresenter).start();
                        return;
                    }
                    // When a request is already active, the stripped values are shown again but
                    // nothing is published.
                    return;
                }
                addDvrPresenter.view.showIncompleteFieldsError();
                return;

            case 6:
                BaseFragment deviceListFragment = (BaseFragment)target;
                ((DeviceListView)deviceListFragment.callbacks).hideError();
                return;

            case 7:
                ScheduleActionSettingsDialog scheduleActionSettingsDialog = (ScheduleActionSettingsDialog)target;
                // When the dialog reports no change, nothing is sent and the dialog stays open.
                if (!scheduleActionSettingsDialog.changed) {
                    return;
                }
                // A checked start radio button gives value 1; otherwise the value is 0.
                int checked = ((RadioButton)scheduleActionSettingsDialog.getView().findViewById(R.id.startCheckBox)).isChecked() ? 1 : 0;
                // The hosting activity must implement ItemChangeListener. The change is sent with
                // the dialog's "id" argument before the dialog is dismissed.
                ItemChangeListener itemChangeListener = (ItemChangeListener)scheduleActionSettingsDialog.getActivity();
                ScheduleEntry scheduleChange = new ScheduleEntry();
                scheduleChange.setValue(checked);
                itemChangeListener.onItemChanged(scheduleChange, scheduleActionSettingsDialog.getArguments().getInt("id"));
                scheduleActionSettingsDialog.dismiss();
                return;

            case 8:
                ApplyToAllDialog applyToAllDialog = (ApplyToAllDialog)target;
                applyToAllDialog.dismiss();
                return;

            default:
                TimeSchedulingActivity timeSchedulingActivity = (TimeSchedulingActivity)target;
                ScheduleEntry scheduleEntry = new ScheduleEntry();
                // New entries start at 00:00 with repeat 1.
                scheduleEntry.setTime("00:00");
                scheduleEntry.setRepeat(1);
                // The category comes from the activity's filter only when the launch extras
                // contain categoryFilterKey; otherwise it is "r".
                boolean bl = timeSchedulingActivity.getIntent().getExtras() != null && timeSchedulingActivity.getIntent().getExtras().containsKey("categoryFilterKey");
                scheduleEntry.setCategory(bl ? timeSchedulingActivity.getCategoryFilter().toString() : "r");
                // This branch needs launch extras to be present. A missing schedulePosition reads
                // as 0, the default of Bundle.getInt.
                scheduleEntry.setDay(timeSchedulingActivity.getIntent().getExtras().getInt("schedulePosition"));
                EditableScheduleManager scheduleManager = (EditableScheduleManager)timeSchedulingActivity.presenter;
                scheduleManager.original = scheduleEntry;
                // edited receives clone() of the entry rather than the same reference that
                // original holds.
                scheduleManager.edited = scheduleEntry.clone();
                // The entry's category decides which settings dialog opens.
                if (!scheduleEntry.getCategory().contentEquals("trigger_type")) {
                    timeSchedulingActivity.showSettingsDialog();
                    return;
                }
                timeSchedulingActivity.showAlternateSettingsDialog();
                return;
        }
    }
}
