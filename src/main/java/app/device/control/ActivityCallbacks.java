/*
 * Adapts a single class to many callback interfaces, so one instance can be passed wherever a
 * billing, Rx, FFmpeg, HTTP, latch or list callback is expected and forwards the event to the
 * object it wraps. Each interface method casts the stored target to the concrete type that method
 * expects and calls into it. The kind value only matters in accept and complete, where it selects
 * the branch and so how target and the incoming value are read. A target whose runtime type does
 * not match the invoked method or kind fails with a ClassCastException at the cast.
 */
package app.device.control;

import android.content.Intent;

import com.arthenica.mobileffmpeg.Config;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.PurchaseCheckCallback;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.alertrules.AlertRulesPresenter;
import analytics.EventLatchListener;
import app.ui.BaseCameraActivity;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import binding.EventBinder;
import breadcrumbs.Breadcrumb;
import callback.generic.Callbackable;
import callback.generic.Result;
import camera.setup.CameraPasswordCallback;
import camera.setup.CameraPasswordSetup;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import connector.AnalyticsHub;
import crash.CrashReportHolder;
import crashreport.CrashEventCollector;
import crashreport.EventRelay;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import hikvision.setup.ResponseHandler;
import app.install.DvrInstallConfig;
import app.install.InstallSession;
import media.ListAdapterHolder;
import media.ListRecordHolder;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import app.playback.callbacks.MultiTask;
import app.rules.RuleListParser;
import io.reactivex.schedulers.Schedulers;
import app.settings.BaseSetting;
import app.settings.LiveQualitySetting;
import app.settings.RecordingModeSetting;
import store.SessionStore;
import app.stream.UlawFile;
import tasks.TaskResult;
import tasks.TaskStep;
import util.Requester;

public final class ActivityCallbacks
        implements SessionStore.Section, Requester.Event, Callbackable.Receiver, TaskStep, ExecuteCallback,
        ResponseHandler, InstallSession.SetupStep, Consumer, SkuDetailsResponseListener, Action {
    /**
     * Read differently by each callback method: a purchase callback, an activity, a presenter, a
     * setting, a latch, a list or a record holder.
     */
    public final Object target;
    /**
     * Branch selector for accept (8, 10, 11, anything else) and complete (1, anything else); the
     * other methods ignore it.
     */
    public final int kind;

    public ActivityCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List list) {
        PurchaseCheckCallback outer = (PurchaseCheckCallback)target;
        Objects.requireNonNull(outer);
        try {
            // A false result and any exception both end in the same showQueryError(1) call, so the
            // screen gets one error path whatever went wrong.
            if (!ActivityMyPlan.ProductLoadThread.onProductsQueried(outer.holder.thread, billingResult, list))
                outer.holder.thread.showQueryError(1);
        } catch(Exception ex) {
            ex.toString();
            outer.holder.thread.showQueryError(1);
        }
    }


    @Override
    public void accept(Object value) throws JSONException {
        switch (kind) {
            case 8: {
                // Kind 8 runs on each timer tick and asks cameras in status 4 to go live; target
                // must be an ActivityDeviceList.
                BaseCameraActivity outer = (ActivityDeviceList) target;
                Long timerInterval = (Long) value;
                Objects.requireNonNull(outer);

                int livingCount = 0;
                int camCur = 0;
                // Walks visibleDevices in list order; cameras with any other status are skipped
                // without counting toward the limit of ten.
                while (camCur < AccountManager.instance.visibleDevices.size()) {
                    if (AccountManager.instance.visibleDevices.get(camCur).statusCode == 4) {
                        CameraDevice cam = AccountManager.instance.visibleDevices.get(camCur);
                        // This task is used to send the live command
                        StringBuilder url = new StringBuilder();
                        url.append(cam.serverAddress).append("/sendcameratask?action=").append("livecommand").append("&uid=");
                        // The GET URL is serverAddress + "/sendcameratask?action=livecommand&uid="
                        // + deviceId + "&token=" + authToken.
                        Observable<ApiClient.Response> task = androidx.recyclerview.widget.RequestObservables.request("GET",
                                url.append(cam.deviceId).append("&token=").append(AccountManager.instance.authToken).toString(),
                                null, null, null);
                        Scheduler io = Schedulers.io();
                        // Subscribed with no consumer, so the response is dropped; adding the
                        // Disposable to the activity's disposables ties the request's lifetime to
                        // that collection.
                        Disposable live = task
                                .subscribeOn(io)
                                .observeOn(io)
                                .subscribe();

                        outer.disposables.add(live);
                        livingCount++;
                    }
                    // at most ten cameras are woken up per tick
                    if (livingCount >= 10)
                        break;

                    camCur++;
                }
                break;
            }
            case 10: {
                BaseCameraActivity outer = (ActivitySettingsNew) target;
                ApiClient.Response alertResponse = (ApiClient.Response) value;

                // The dialog is closed before AlertRulesActivity is started, which receives the
                // rules parsed from the response body under the "RuleList" extra.
                outer.dismissDialog();
                Intent intent = new Intent(outer, AlertRulesActivity.class);
                intent.putParcelableArrayListExtra("RuleList", RuleListParser.parse(alertResponse.body));
                outer.startActivity(intent);
                break;
            }
            case 11: {
                AlertRulesPresenter outer = (AlertRulesPresenter) target;
                Disposable disposable = (Disposable) value;


                // On subscription the presenter's view field is replaced by the draft returned
                // from its EventSource view.
                outer.view = ((app.presenter.EventSource<app.alertrules.AlertRulesView>) outer).view.createRuleDraft();
                break;
            }
            default: {
                BaseSetting outer = (RecordingModeSetting) target;
                Disposable disposable = (Disposable) value;

                // Any other kind expects a RecordingModeSetting and shows its activity's dialog
                // with empty strings and code 3 when subscribed.
                outer.activity.showDialog("", "", 3);
                break;
            }
        }
    }

    @Override
    public void apply(long executionId, int rc) {
        UlawFile.Callback outer = (UlawFile.Callback)target;
        // Only a success code yields a file; cancel and every failure code hand null to
        // onFileReady, so the MultiTask must accept null.
        if (rc == Config.RETURN_CODE_SUCCESS) {
            File out = UlawFile.getFile();
            ((MultiTask) outer).onFileReady(out);
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            ((MultiTask) outer).onFileReady(null);
        } else {
            String.format("Async command execution failed with returnCode=%d.", rc);
            // On failure the last FFmpeg command output is printed to the log before null is
            // reported.
            Config.printLastCommandOutput(4);
            ((MultiTask)outer).onFileReady(null);
        }
    }

    @Override
    public void setDisplaySize(boolean valid, int total, int connected) {
        DvrInstallConfig outer = (DvrInstallConfig)target;

        Objects.requireNonNull(outer);
        // When valid is false the device keeps its previous sortOrder and flags;
        // EventDatabaseLoader passes false, 0, 0 on every failure path.
        if (valid) {
            outer.device.sortOrder = total;
            outer.device.flags = connected;
        }
    }

    @Override
    public Object call() {
        ((RemoveTextClickSpan)target).sink.reset();
        return null;
    }

    @Override
    public void complete(Object listener) {
        switch (kind) {
            case 1:
                ((ListAdapterHolder.Observer)listener).onRecordChanged(((ListRecordHolder) target).record.value);
                break;
            default:
                ((ListAdapterHolder.Observer)listener).onListChanged((List) target);
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        CameraPasswordSetup outer = (CameraPasswordSetup)target;

        // An OK response is tested for the RootPwdSet="yes" marker to tell an activated device
        // from one that is not.
        if (outer.isOkResponse(response)) {
            if (response.contains("root.System.RootPwdSet=\"yes\"")) {
                outer.loginCallback.onActivated();
            } else {
                outer.loginCallback.onNotActivated();
            }
        } else {
            // Any non-OK response triggers a second GET of /pwdroot/pwdRoot.shtml, whose result is
            // handled by a CameraPasswordCallback for the same setup.
            outer.createRequest().sendWithBody("GET", "/pwdroot/pwdRoot.shtml", null,
                    null, new CameraPasswordCallback(outer));
        }
    }

    @Override
    public Object awaitLatch(TaskResult result) {
        CountDownLatch latch = (CountDownLatch)target;

        // Counts the latch down once per call, releasing waiters when it reaches zero; the task
        // result itself is not read.
        latch.countDown();
        return null;
    }

    @Override
    public void onReceive(Result result) {
        CrashEventCollector collector = (CrashEventCollector)target;
        Objects.requireNonNull(collector);

        AnalyticsHub repository = (AnalyticsHub)result.get();
        CrashReportHolder event = new CrashReportHolder(repository);
        EventRelay registry = new EventRelay();
        // Registration under "clx" is tried first and "crash" only when that returns null; if both
        // return null the collector is left untouched.
        AnalyticsHub.Handle remappedLink = repository.register("clx", registry);
        if (remappedLink == null) {
            remappedLink = repository.register("crash", registry);
        }

        if (remappedLink != null) {
            EventBinder binder = new EventBinder(6);
            // The listener waits on the report holder with a 500 ms timeout.
            EventLatchListener latchListener = new EventLatchListener(event, 500, TimeUnit.MILLISECONDS);
            // The collector is locked so its subscribers list is read and its binder and listener
            // are swapped as one step.
            synchronized (collector) {
                Iterator<Breadcrumb> iterator = collector.subscribers.iterator();

                while(iterator.hasNext()) {
                    // Each assignment overwrites the previous one, so binder.value ends as the
                    // last subscriber, or unchanged when the list is empty.
                    binder.value = iterator.next();
                }

                // The same binder and listener instances are shared by the relay and the
                // collector.
                registry.collector = binder;
                registry.listener = latchListener;
                collector.collector = binder;
                collector.listener = latchListener;
            }
        }
    }

    @Override
    public void run() {
        LiveQualitySetting outer = (LiveQualitySetting)target;
        // Runs when the observed work finishes and closes the dialog opened for the live quality
        // change.
        outer.activity.dismissDialog();
    }
}
