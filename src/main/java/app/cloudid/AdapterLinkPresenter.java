/*
 * Links an adapter to the account by its cloud id. submitCloudId sends the first link request, and
 * its response reaches handleLocationResponse. That method either follows a returned location with
 * a second request or passes the response to handleLinkResponse. handleLinkResponse branches on
 * the status code: 200 connects the host with the returned link, fetches the adapter's platform
 * details and waits up to 30 seconds for onConnected, while 307 posts to the Location header. The
 * dialog kept in pendingLink is stored when the first request is subscribed and dismissed when a
 * link or platform response is handled.
 */
package app.cloudid;

import app.account.ApiClient;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;
import app.device.control.CallbackDispatcher;
import app.device.control.ChannelStatusCallbacks;
import app.device.control.EventRelay;
import app.device.control.TaskDispatcher;
import app.playback.callbacks.MultiTask;

import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;

import data.ApiResult;
import presenter.LabelsPresenter;

import dialog.MessageDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import connection.ConnectionManager;

import media.DeferredAction;

import io.reactivex.internal.functions.Functions;

import shadow.IotShadowManager;

import crash.CrashReportHolder;

import io.reactivex.schedulers.Schedulers;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterLinkPresenter
extends DevicePresenterBase<CloudIdView> {
    // Released once the adapter reports in; awaited after a successful link
    public final Semaphore adapterFoundSignal = new Semaphore(0);
    /**
     * Its value field holds the dialog that ResultCallback mode 0 stores from
     * view.getContainedView(); handleLinkResponse and the platform response callback hand that
     * value to view.setContainedView.
     */
    public final CrashReportHolder pendingLink = new CrashReportHolder(6);

    public AdapterLinkPresenter(CloudIdView view, DevicePresenter devicePresenter) {
        super(view, devicePresenter);
    }

    @Override
    public void onConnected() {
        IotShadowManager manager = (IotShadowManager) getHost();
        // Posting to the manager's handler runs the DeferredAction on that handler's thread later,
        // not inline in this callback.
        manager.handler.post(new DeferredAction(manager, this, 12));
        // Adds one permit to adapterFoundSignal, which starts at zero, so a pending tryAcquire in
        // handleLinkResponse returns true; if no wait is in progress the permit stays and the next
        // wait returns at once.
        this.adapterFoundSignal.release();
        this.view.showLinkedAdapter();
        this.getCallback().logInfo("adapter_found", this.getCloudIdJson());
    }

    /**
     * Starts the link flow for one cloud id: stores it on the device, then requests a link against
     * the account's authenticator URL on the io scheduler. The response goes to
     * AdapterResponseCallback mode 0, and an error goes to CloudErrorCallback, which shows error
     * code -1.
     */
    public void submitCloudId(String cloudId) {
        // Only a non-empty id is stored on the device; an empty id shows an error and sends no request.
        if (cloudId != null && !cloudId.isEmpty()) {
            this.getDevice().serialNumber = cloudId;
        } else {
            CloudIdView view = this.view;
            view.showEmptyCloudIdError();
            return;
        }
        Observable<ApiClient.Response> task = this.getProvider().createLinkRequest(cloudId, this.getProvider().accountManager.authenticatorUrl).toFuture();
        Scheduler scheduler = Schedulers.io();
        ResultCallback subscribeCallback = new ResultCallback(this, 0);
        AdapterResponseCallback responseCallback = new AdapterResponseCallback(this, cloudId, 0);
        CloudErrorCallback errorCallback = new CloudErrorCallback(this, 0);
        // doOnSubscribe runs before the request, so pendingLink.value is set before any response
        // can reach handleLinkResponse and dismiss it; observeOn(io) keeps every later callback,
        // including the 30-second wait, off the main thread.
        Disposable disposable = task.subscribeOn(scheduler).doOnSubscribe(subscribeCallback).observeOn(scheduler)
                .subscribe(responseCallback, errorCallback, Functions.EMPTY_ACTION);
        this.disposables.add(disposable);
    }

    /**
     * Handles the final link response for cloudId: it first dismisses the dialog held in
     * pendingLink, then branches by status; 500, 404 and 400 are logged and passed to
     * showStatusError, 403 is logged and shows access denied, and any other unlisted code goes to
     * showError with the body.
     */
    public final void handleLinkResponse(ApiClient.Response response, String cloudId) {
        this.view.setContainedView((MessageDialogFragment) this.pendingLink.value);
        int statusCode = response.statusCode;
        if (statusCode == 200) {
            this.getCallback().logInfo("adapter_link_response_200", this.getCloudIdJson());
            String body = response.body;
            // The anonymous TypeToken subclass keeps the generic type ApiResult<CaLink>, so Gson
            // builds a CaLink inside the wrapper instead of a plain map.
            Type type = new TypeToken<ApiResult<CaLink>>(){}.getType();

            ApiResult wrapper = (ApiResult) new Gson().fromJson(body, type);
            ConnectionManager connectionManager = getHost();
            CaLink link = (CaLink) wrapper.getData();
            ((IotShadowManager) connectionManager).connect(link);
            LabelsPresenter labels = getProvider();
            Object[] args = new Object[3];
            args[0] = labels.accountManager.authenticatorUrl;
            args[1] = cloudId;
            args[2] = labels.accountManager.userId;
            // With base URL B and cloud id X the request goes to B/adapter/X/platform.
            String url = String.format("%s/adapter/%s/platform", args);
            HashMap headers = new HashMap();
            // Authorization is the "PelvilorToken " prefix followed by the account's auth token.
            headers.put("Authorization", new StringBuilder("PelvilorToken ").append(labels.accountManager.authToken).toString());
            Observable task = androidx.recyclerview.widget.RequestObservables.request("GET", url, null, null, headers);
            Scheduler scheduler = Schedulers.io();
            // The GET's response goes to AdapterResponseCallback mode 1, which reads the platform
            // limit; an error goes to CloudErrorCallback mode 1.
            AdapterResponseCallback platformCallback = new AdapterResponseCallback(this, cloudId, 1);
            CloudErrorCallback errorCallback = new CloudErrorCallback(this, 1);
            Action onComplete = Functions.EMPTY_ACTION;
            Disposable disposable = task.subscribeOn(scheduler).observeOn(scheduler).subscribe(platformCallback, errorCallback, onComplete);
            disposables.add(disposable);
            try {
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Blocks this io thread for up to 30 seconds until onConnected releases a permit;
                // if none arrives in time the timeout is logged and a connection error shown, and
                // an interrupt ends the wait without either.
                boolean acquired = this.adapterFoundSignal.tryAcquire(30L, timeUnit);
                if (!acquired) {
                    this.getCallback().logInfo("adapter_link_timeout", this.getCloudIdJson());
                    this.view.showConnectionError();
                }
            } catch (InterruptedException interruptedException) {
                return;
            }
        } else if (statusCode == 307) {
            // A 307 with no Location header, or with an empty list of values for it, is shown as
            // an error with its status and body.
            if (!response.headers.containsKey("Location")) {
                CloudIdView view = this.view;
                view.showError(response.statusCode, response.body);
                return;
            }
            int size = response.headers.get((Object)"Location").size();
            if (size < 1) {
                CloudIdView view = this.view;
                view.showError(response.statusCode, response.body);
                return;
            }

            List list = (List) response.headers.get((Object) "Location");
            // A fresh holder, separate from pendingLink, is shared by this request's subscribe and
            // complete callbacks.
            CrashReportHolder holder = new CrashReportHolder(6);

            LabelsPresenter labels = getProvider();
            // Only the first Location value is used; it is posted to as given, with the same
            // Authorization header form as the platform request.
            String uri = (String) list.get(0);
            Objects.requireNonNull(labels);
            String location = uri;
            HashMap<String, String> headers = new HashMap<>();
            String token = labels.accountManager.authToken;
            String tokenString = new StringBuilder("PelvilorToken ").append(token).toString();
            headers.put("Authorization", tokenString);
            // Unlike the other requests in this flow, this one delivers its callbacks on the
            // Android main thread.
            Observable<ApiClient.Response> task = androidx.recyclerview.widget.RequestObservables.request("POST", location, null, null, headers)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            ChannelStatusCallbacks callbacks = new ChannelStatusCallbacks(this, holder, 9);
            Observable<ApiClient.Response> task2 = task.doOnSubscribe(callbacks);

            TaskDispatcher dispatcher = new TaskDispatcher(this, holder, 10);
            Consumer<Object> noOp = Functions.emptyConsumer();
            Action onComplete = Functions.EMPTY_ACTION;

            MultiTask onNext = new MultiTask(this, cloudId, 11);

            CallbackDispatcher onError = new CallbackDispatcher(this, 18);
            Disposable disposable = task2.doOnComplete(dispatcher).subscribe(onNext, onError, onComplete);
            disposables.add(disposable);
        } else if (statusCode == 500) {
            this.getCallback().logInfo("adapter_link_response_500", this.getCloudIdJson());
            this.view.showStatusError(response.statusCode);
        } else if (statusCode == 404) {
            this.getCallback().logInfo("adapter_link_response_404", this.getCloudIdJson());
            this.view.showStatusError(response.statusCode);
        } else if (statusCode == 400) {
            this.getCallback().logInfo("adapter_link_response_400", this.getCloudIdJson());
            this.view.showStatusError(response.statusCode);
        } else if (statusCode == 403) {
            this.getCallback().logInfo("adapter_link_response_403", this.getCloudIdJson());
            this.view.showAccessDenied();
        } else {
            CloudIdView view = this.view;
            view.showError(statusCode, response.body);
        }
    }

    /**
     * Handles the first link response. A 200 body is parsed as JSON, and if its "location" string
     * is missing or empty (optString then returns ""), the same response is treated as the link
     * response. Otherwise a new link request goes to that location, its result goes to
     * TaskDispatcher with cloudId, and its error goes to ResultCallback mode 1, which shows error
     * code -1. Any non-200 status goes straight to handleLinkResponse.
     */
    public final void handleLocationResponse(ApiClient.Response response, String cloudId) {
        if (response.statusCode == 200) {
            try {
                String body = response.body;
                JSONObject json = new JSONObject(body);
                String location = json.optString("location");
                if (location == null || location.isEmpty()) {
                    this.handleLinkResponse(response, cloudId);
                    return;
                }
                Observable<ApiClient.Response> task = getProvider().createLinkRequest(cloudId, location).toFuture();
                Scheduler scheduler = Schedulers.io();
                Observable<ApiClient.Response> filteredTask = task.subscribeOn(scheduler).observeOn(scheduler);

                EventRelay completeRelay = new EventRelay(this, 15);
                Consumer<Object> noOp = Functions.emptyConsumer();
                Action onCompleteAction = Functions.EMPTY_ACTION;

                TaskDispatcher onSuccessCallback = new TaskDispatcher(this, cloudId, 9);
                ResultCallback onErrorCallback = new ResultCallback(this, 1);
                Disposable finalDisposable = filteredTask.doOnComplete(completeRelay)
                        .subscribe(onSuccessCallback, onErrorCallback, onCompleteAction);

                disposables.add(finalDisposable);
            } catch (JSONException e) {
                // A body that is not valid JSON is only printed, and the flow stops here.
                e.printStackTrace();
            }
        } else {
            this.handleLinkResponse(response, cloudId);
        }
    }
}
