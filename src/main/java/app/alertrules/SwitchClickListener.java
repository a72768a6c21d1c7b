/*
 * Handles clicks for the alert-rules delete icon and for several setup, install and scheduling
 * screens. The kind chooses the action and the target is cast to the type that kind expects. Most
 * branches call one listener method or dismiss a dialog. The day-scheduling branch builds a
 * warning message before opening an apply-to-all dialog, and the default branch opens the day
 * selector with the selected day's schedules.
 */
package app.alertrules;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.evvinor.ui.CloudDiscoveredFragment;
import app.evvinor.ui.CloudIdNotFoundFragment;
import app.evvinor.ui.InstallTypeFragment;
import app.evvinor.ui.InstallationProgressFragment;
import app.evvinor.ui.RecorderMonitorQuestionFragment;
import app.schedule.dialogs.ApplyToAllDialog;
import app.schedule.dialogs.ScheduleActionSettingsDialog;
import app.util.AppUtils;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.io.Serializable;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Picks the branch. Any value not listed falls to the default branch, whose target must be a
     * TimeSchedulingActivity.
     */
    public final int kind;
    public final Object target;

    public SwitchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {
            case 0:
                AlertRulesAdapter adapter = (AlertRulesAdapter)target;

                // The clicked view's tag must be the Integer row index set by the adapter; the
                // rule at that index goes to removeRule.
                adapter.presenter.removeRule(adapter.rules.get((Integer)view.getTag()));

                break;
            case 1:
                CloudDiscoveredFragment fragment2 = (CloudDiscoveredFragment)target;

                int defaultContinueFlag = CloudDiscoveredFragment.FLAG_NONE;

                AnalyticsLogger.logButtonClick("add_ca_step1_continue_b");

                fragment2.listener.onFinished();

                break;
            case 2:
                RecorderMonitorQuestionFragment fragment1 = (RecorderMonitorQuestionFragment)target;

                fragment1.mListener.onYesSelected();

                break;
            case 3:
                InstallTypeFragment fragment = (InstallTypeFragment)target;

                fragment.listener.onRecorderSelected();

                break;
            case 4:
                InstallationProgressFragment fragment3 = (InstallationProgressFragment)target;

                int defaultLinkFlag = InstallationProgressFragment.initialState;

                // Goes back only while the fragment is attached, since getActivity returns null
                // otherwise.
                if (fragment3.getActivity() != null) {
                    fragment3.getActivity().onBackPressed();
                }

                break;
            case 5:
                CloudIdNotFoundFragment fragment4 = (CloudIdNotFoundFragment)target;

                fragment4.listener.onRetryClicked();

                break;
            case 6:
                DaySchedulingActivity daySchedulingActivity = (DaySchedulingActivity)target;

                int defaultCloudFlag = DaySchedulingActivity.INITIAL_INDEX;

                // Stays empty unless a warning applies; the dialog receives it under "message"
                // either way.
                String message = "";

                // The first camera found that is both legacy and hidden, while the screen's
                // category filter is not alerts, sets the read-only warning and ends the loop,
                // since the break exits the for loop.
                for(CameraDevice device : AccountManager.instance.devices) {
                    if(device.isLegacyIpcam()) {
                        if(device.hidden) {
                            // The "categoryFilterKey" extra is used as an index into
                            // CategoryFilter.values(). It is read only when a legacy hidden camera
                            // is found, and an out-of-range value throws.
                            int filterIndex = daySchedulingActivity.getIntent().getExtras().getInt("categoryFilterKey");
                            SchedulingFilters.CategoryFilter filter = SchedulingFilters.CategoryFilter.values()[filterIndex];

                            if(filter != SchedulingFilters.CategoryFilter.CATEGORY_FILTER_ALERTS) {
                                message = AppUtils.getLocalizedString(daySchedulingActivity.getApplicationContext(), R.string.schedule_not_applied_read_only);

                                break;
                            }
                        }
                    }
                }

                DialogFragment dialogFragment = new ApplyToAllDialog();

                Bundle bundle = new Bundle();

                bundle.putString("message", message);

                dialogFragment.setArguments(bundle);

                dialogFragment.show(daySchedulingActivity.getFragmentManager(), daySchedulingActivity.logTag);

                break;
            case 7:
                ScheduleActionSettingsDialog dialog3 = (ScheduleActionSettingsDialog)target;

                int defaultSaveFlag = ScheduleActionSettingsDialog.DEFAULT_VALUE;

                dialog3.dismiss();

                break;
            case 8:
                ApplyToAllDialog dialog = (ApplyToAllDialog)target;

                int defaultPositiveFlag = ApplyToAllDialog.DEFAULT_VALUE;

                ((ApplyToAllDialog.ApplyToAllCallback)dialog.getActivity()).onConfirmed();

                // The activity, which must implement ApplyToAllCallback, is told first, and then
                // the dialog closes.
                dialog.dismiss();

                break;
            default:
                TimeSchedulingActivity activity = (TimeSchedulingActivity)target;

                int defaultNextFlag = TimeSchedulingActivity.DEFAULT_INDEX;

                Intent intent = new Intent(activity, DaySelectorActivity.class);

                Bundle bundle2 = new Bundle();

                EditableScheduleManager scheduleManager = (EditableScheduleManager)activity.presenter;

                // Only the selected day's schedules are sent, looked up by selectedDay and cast to
                // Serializable; the day itself goes in the "day" extra.
                bundle2.putSerializable("bundleList", (Serializable)scheduleManager.schedulesByDay.get(scheduleManager.selectedDay));

                intent.putExtra("bundle", bundle2);

                intent.putExtra("day", ((EditableScheduleManager)activity.presenter).selectedDay);

                // The result comes back to this activity's onActivityResult with request code 1.
                activity.startActivityForResult(intent, 1);

                break;
        }
    }
}
