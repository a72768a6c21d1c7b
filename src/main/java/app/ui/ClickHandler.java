/*
 * Each action code must be paired with a target of the type its case casts to, or onClick throws
 * ClassCastException. Cases post an alert rule built from the selected filters, open alert rules,
 * return the chosen days, step through install screens, submit a cloud id, probe a camera by IP
 * and dismiss dialogs. Any code without its own case is treated as a MessageDialogFragment result.
 */
package app.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorAdapter;
import com.pelvilor.manythingviewer.R;

import app.session.AccountInfo;
import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.evvinor.ui.AddViaIpFragment;
import app.evvinor.ui.CompatibleCamerasFragment;
import app.evvinor.ui.DeviceProbeThread;
import app.evvinor.ui.HaveRecorderFragment;
import app.evvinor.ui.InstallationErrorFragment;
import app.evvinor.ui.VideoFragment;
import app.cloudid.AdapterLinkPresenter;
import app.cloudid.EnterCloudIdFragment;
import app.devices.DeviceListView;
import app.playback.callbacks.MultiTask;
import app.rules.AlertRule;
import app.snapshot.SnapshotLoader;
import app.ui.installtype.InstallTypeFragment;
import app.ui.installtype.InstallTypePresenter;
import app.util.AppUtils;
import cloud.pelrerix.UnlinkFragment;
import cloud.pelrerix.UnlinkPresenter;
import dialog.MessageDialogFragment;
import install.InstallFragment;
import app.service.ServiceLocator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;

// Shared click listener; the action code selects the target type and behaviour.
public final class ClickHandler
implements View.OnClickListener
{
    public final int action;
    public final Object target;
    
    public ClickHandler(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            // Catches every code without a case, e.g. 15 or a negative value, and reports result 0
            // to the dialog's builder.
            default: {
                ((MessageDialogFragment)this.target).dialogBuilder.onResult(0, (MessageDialogFragment)this.target);
                return;
            }
            case 0: {
                final ActivityCoverFlowStream activityCoverFlowStream = (ActivityCoverFlowStream)this.target;
                // Accounts that can't use alert rules get the upgrade dialog, and no request is
                // made.
                if (!((AccountInfo) ServiceLocator.getAccount()).canUseAlertRules()) {
                    AppUtils.showUpgradeDialog(activityCoverFlowStream);
                    return;
                }
                final AccountManager accountManager = AccountManager.instance;
                final SnapshotLoader requestBuilder = new SnapshotLoader(accountManager);
                final CameraDevice currentDevice = BaseCameraActivity.currentDevice;
                final AlertRule alertRule = AlertRule.fromFilters(activityCoverFlowStream.selectedFilters);
                // Example: with device base id B and host H the URL is the authenticator URL
                // followed by /analytics/B/H/alerts/rules.
                final String format = String.format("%s/analytics/%s/%s/alerts/rules", new Object[] { accountManager.authenticatorUrl, currentDevice.getDeviceBaseId(), currentDevice.host });
                final HashMap hashMap = new HashMap();
                hashMap.put((Object)"Authorization", (Object)("ExamplecamToken " + accountManager.authToken));
                // Matches the body, which is alertRule.toParams() sent as form fields.
                hashMap.put((Object)"Content-Type", (Object)"application/x-www-form-urlencoded");
                // The request is subscribed on the io scheduler and delivers to the main thread;
                // the subscription is kept in the activity's disposables, and success and error go
                // to consumers bound to the activity.
                activityCoverFlowStream.disposables.add(new ApiClient.Request("POST", format, null, alertRule.toParams(), hashMap).toFuture().flatMap(new MultiTask(activityCoverFlowStream, requestBuilder, 6)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new StreamSuccessConsumer((ActivityCoverFlowStream)this.target, 1)).subscribe(new CoverFlowResultCallback((ActivityCoverFlowStream)this.target, 2), new StreamErrorConsumer((ActivityCoverFlowStream)this.target, 1), Functions.EMPTY_ACTION));
                return;
            }
            case 1: {
                final ActivitySettingsNew activitySettingsNew = (ActivitySettingsNew)this.target;
                final Intent intent = new Intent(activitySettingsNew, AlertRulesActivity.class);
                intent.putExtra("RootScreen", 1);
                activitySettingsNew.startActivity(intent);
                return;
            }
            case 12: {
                final DaySelectorActivity daySelectorActivity = (DaySelectorActivity)this.target;
                final HashSet set = new HashSet();
                // Collects the position of each checked day: rows 0 and 3 checked give {0, 3}, and
                // with none checked an empty set is still returned.
                for (int i = 0; i < daySelectorActivity.dayListView.getAdapter().getCount(); ++i) {
                    if (((DaySelectorAdapter.DayItem)daySelectorActivity.dayListView.getAdapter().getItem(i)).checked) {
                        set.add(i);
                    }
                }
                final Intent intent2 = new Intent();
                intent2.putExtra("listKey", set);
                // -1 is Activity.RESULT_OK; the HashSet travels as a Serializable extra under
                // listKey.
                daySelectorActivity.setResult(-1, intent2);
                daySelectorActivity.finish();
                return;
            }
            case 7: {
                final VideoFragment videoFragment = (VideoFragment)this.target;
                videoFragment.showPoster();
                videoFragment.playIntro();
                return;
            }
            case 3: {
                ((CompatibleCamerasFragment)this.target).host.onCompatibleContinue();
                return;
            }
            case 11: {
                final InstallTypeFragment installTypeFragment = (InstallTypeFragment)this.target;
                // The casts require the host callbacks to be a DeviceListView and the presenter an
                // InstallTypePresenter.
                AnalyticsLogger.logButtonClick("add_ca_step2_add_ip_b");
                ((DeviceListView)installTypeFragment.callbacks).hideEmpty();
                ((InstallTypePresenter)installTypeFragment.presenter).getCallback().logAction("add_by_ip");
                return;
            }
            case 6: {
                ((InstallationErrorFragment)this.target).retryListener.onDetailsClicked();
                return;
            }
            case 2: {
                final AddViaIpFragment addViaIpFragment = (AddViaIpFragment)this.target;
                AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");
                // A button showing the connecting text marks a probe in progress, so further
                // clicks do nothing while it shows that text.
                final boolean equals = addViaIpFragment.subscriberButtonText.getText().toString().equals(addViaIpFragment.getString(R.string.connecting___));
                if (!equals) {
                    final String string = addViaIpFragment.ipAddressInput.getText().toString();
                    final String string2 = addViaIpFragment.portInput.getText().toString();
                    final String string3 = addViaIpFragment.usernameInput.getText().toString();
                    final String string4 = addViaIpFragment.passwordInput.getText().toString();
                    // Each field must be non-empty; whitespace-only input passes, and the port
                    // isn't parsed here.
                    if (string.length() < 1 || string2.length() < 1 || string3.length() < 1 || string4.length() < 1) {
                        AnalyticsLogger.logPopup("add_ca_add_ip_complete_fields_p");
                        addViaIpFragment.showMessage(addViaIpFragment.getString(R.string.please_complete_all_fields), 1);
                        return;
                    }
                    addViaIpFragment.subscriberButtonText.setText(addViaIpFragment.getString(R.string.connecting___));
                    // Arguments go in the order address, username, password, port, which differs
                    // from the order the fields are read.
                    new DeviceProbeThread(addViaIpFragment, string, string3, string4, string2).start();
                }
                return;
            }
            case 13: {
                ((DialogFragment)this.target).dismiss();
                return;
            }
            case 4: {
                ((HaveRecorderFragment)this.target).listener.onNoSelected2();
                return;
            }
            case 5: {
                ((app.evvinor.ui.EnterCloudIdFragment)this.target).retryListener.onAdapterSearchRetry();
                return;
            }
            case 9: {
                final EnterCloudIdFragment enterCloudIdFragment = (EnterCloudIdFragment)this.target;
                ((AdapterLinkPresenter)enterCloudIdFragment.presenter).submitCloudId(((EditText)enterCloudIdFragment.getView().findViewById(R.id.enterCloudId)).getText().toString().trim());
                AnalyticsLogger.logButtonClick("add_ca_step1_search_b");
                return;
            }
            case 14: {
                ((DialogFragment)this.target).dismiss();
                return;
            }
            case 8: {
                final UnlinkFragment unlinkFragment = (UnlinkFragment)this.target;
                ((DeviceListView)unlinkFragment.callbacks).showEmpty();
                AnalyticsLogger.logButtonClick("add_ca_step1_continue_b");
                ((UnlinkPresenter)unlinkFragment.presenter).getCallback().logAction("start_install");
                return;
            }
            case 10: {
                final InstallFragment installFragment = (InstallFragment)this.target;
                // state is set before onBackPressed, so any back handling that runs during that
                // call already sees 1.
                installFragment.state = 1;
                installFragment.getActivity().onBackPressed();
                return;
            }
        }
    }
}
