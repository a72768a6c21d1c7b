/*
 * Handles clicks for alert-rules list rows and for several setup, cloud, install, schedule and PTZ
 * screens. Most branches forward to a listener, presenter or activity callback on the target, some
 * after logging an analytics event. The cloud-id branches trim the entered text before using it.
 * The schedule dialogs report a choice to their activity and then dismiss themselves.
 */
package app.alertrules;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.evvinor.ui.AddViaIpFragment;
import app.evvinor.ui.CloudIdNotFoundFragment;
import app.evvinor.ui.DiscoveryFragment;
import app.evvinor.ui.EnterCloudIdFragment;
import app.evvinor.ui.InstallTypeFragment;
import app.evvinor.ui.VideoFragment;
import app.cloud.CloudNotFoundFragment;
import app.cloud.CloudNotFoundPresenter;
import app.device.CameraDevice;
import app.devices.ActivityTaskCallback;
import app.devices.DeviceListView;
import app.schedule.dialogs.DeleteScheduleDialog;
import app.schedule.model.ScheduleEntry;
import app.schedule.dialogs.ItemChangeListener;
import app.schedule.dialogs.PositionListener;
import app.schedule.dialogs.ScheduleTriggerSettingsDialog;
import app.ptz.PtzCommands;
import app.wrongaccount.WrongAccountFragment;
import install.InstallFragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

/**
 * Same pattern as SwitchClickListener: kind selects the action and target must match that case's
 * type. Any kind not listed treats target as PtzCommands (the PTZ down button).
 */
public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RowClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View row) {
        switch(kind) {
            case 0:
                AlertRulesAdapter adapter = (AlertRulesAdapter)target;

                // The row's tag must be the adapter's ViewHolder. Its position, refreshed on each
                // bind, selects the rule handed to onRuleRemoved.
                adapter.presenter.onRuleRemoved(adapter.rules.get(((AlertRulesAdapter.ViewHolder)row.getTag()).position));

                break;
            case 1:
                AddViaIpFragment fragment3 = (AddViaIpFragment)target;

                String logTag = AddViaIpFragment.LOG_TAG;

                AnalyticsLogger.logButtonClick("add_ca_add_ip_info_b");

                // Shows the static-IP explanation under an IP-address title; the 1 is passed
                // through to showTitledMessage.
                fragment3.showTitledMessage(fragment3.getString(R.string.ip_address), fragment3.getString(R.string.ip_address_must_be_static), 1);

                break;
            case 2:
                EnterCloudIdFragment fragment2 = (EnterCloudIdFragment)target;

                int defaultSearchFlag = EnterCloudIdFragment.initialAdapterCount;

                // On every search tap, a setup event is sent and the click is logged before the
                // entered id is checked.
                fragment2.getCaActivity().sendSetupEvent("adapter_search", null, null);

                AnalyticsLogger.logButtonClick("add_ca_step1_search_b");

                // Leading and trailing spaces are dropped, so "  " counts as empty and " AB12 " is
                // used as "AB12".
                String cloudId = ((EditText)fragment2.getView().findViewById(R.id.enterCloudId)).getText().toString().trim();

                if (cloudId.isEmpty()) {
                    AnalyticsLogger.logPopup("add_ca_step1_enter_cloud_id_p");

                    fragment2.showMessage(fragment2.getString(R.string.please_enter_cloud_id), 1);
                } else if (fragment2.discoveredAdapters.size() == 0) {
                    // If an id was entered but no adapters were discovered, this is handled as a
                    // discovery timeout, and the id itself is not passed on.
                    fragment2.discoveryCompleteListener.onDiscoveryTimeout();
                } else {
                    DiscoveryFragment.DiscoveryListener discoveryListener = fragment2.discoveryCompleteListener;

                    ArrayList<CameraDevice> adapters = new ArrayList<>();

                    // Adapters are listed in the map's key iteration order. They are reported to
                    // the discovery listener before the cloud id is passed on.
                    for(String s : fragment2.discoveredAdapters.keySet()) {
                        adapters.add(fragment2.discoveredAdapters.get(s));
                    }

                    discoveryListener.onDevicesFound(adapters);

                    fragment2.cloudIdListener.onCloudIdEntered(cloudId);
                }

                break;
            case 3:
                InstallTypeFragment fragment = (InstallTypeFragment)target;

                fragment.listener.onNoRecorderSelected();

                break;
            case 4:
                CloudIdNotFoundFragment fragment5 = (CloudIdNotFoundFragment)target;

                fragment5.listener.onDetailsClicked();

                break;
            case 5:
                VideoFragment fragment4 = (VideoFragment)target;

                int defaultRestartFlag = VideoFragment.NO_ARG;

                fragment4.playIntro();

                break;
            case 6:
                WrongAccountFragment fragment6 = (WrongAccountFragment)target;

                int defaultGmailFlag = WrongAccountFragment.DEFAULT_MODE;

                ((DeviceListView)fragment6.callbacks).showError();

                break;
            case 7:
                // The trimmed text goes straight to the CloudNotFoundPresenter, so an empty field
                // is submitted as an empty string.
                CloudNotFoundFragment fragment8 = (CloudNotFoundFragment)target;

                int defaultCancelFlag = CloudNotFoundFragment.DEFAULT_CODE;

                ((CloudNotFoundPresenter)fragment8.presenter).submitCloudId(((EditText)fragment8.getView().findViewById(R.id.enterCloudId)).getText().toString().trim());

                break;
            case 8:
                InstallFragment fragment7 = (InstallFragment)target;

                int defaultQueryFlag = InstallFragment.DEFAULT_VALUE;

                // Installers signed into a subscriber account get a log-in dialog instead of the
                // refresh.
                if (AccountManager.instance.installerInSubscriberAccount) {
                    fragment7.createDialog(fragment7.getStringSafe(R.string.log_in_required), fragment7.getStringSafe(R.string.log_in_as_subscriber), 3, ActivityTaskCallback.OTHER_ACTIVITY_TASK);
                } else {
                    ((DeviceListView)fragment7.callbacks).refresh();
                }

                break;
            case 9:
                ScheduleTriggerSettingsDialog dialog = (ScheduleTriggerSettingsDialog)target;

                // When no setting was changed, nothing happens and the dialog stays open.
                if (dialog.changed) {
                    boolean checked = ((RadioButton)dialog.getView().findViewById(R.id.softwareMotionCheckBox)).isChecked();
                    boolean checked1 = ((RadioButton)dialog.getView().findViewById(R.id.hikvisionMotionCheckBox)).isChecked();
                    ((RadioButton)dialog.getView().findViewById(R.id.combinedMotionCheckBox)).isChecked();
                    ItemChangeListener listener = (ItemChangeListener)dialog.getActivity();
                    ScheduleEntry schedule = new ScheduleEntry();

                    // Software motion checked gives 0; otherwise the second motion button gives 1;
                    // anything else, including the combined option, gives 2.
                    schedule.setValue(checked ? 0 : (checked1 ? 1 : 2));

                    // The new value is reported under the dialog's "id" argument before the dialog
                    // dismisses itself.
                    listener.onItemChanged(schedule, dialog.getArguments().getInt("id"));

                    dialog.dismiss();
                }

                break;
            case 10:
                DeleteScheduleDialog dialog2 = (DeleteScheduleDialog)target;

                int defaultDeleteFlag = DeleteScheduleDialog.DEFAULT_VALUE;

                ((PositionListener)dialog2.getActivity()).onPositionSelected(dialog2.getArguments().getInt("id"));

                // Dismissed only after the activity, which must implement PositionListener, has
                // received the selected id.
                dialog2.dismiss();

                break;
            // Every other kind, including negative ones, moves the PTZ camera down.
            default:
                ((PtzCommands)target).moveDown();
        }
    }
}
