/*
 * Routes callbacks from many listener interfaces through one class: each instance pairs an integer
 * id with a target object, and each interface method casts the target, and usually the argument,
 * to the types that id implies before acting on them. Methods that switch on id send unknown ids
 * to their default branch. loadDeviceSupport, evaluateMatch, onDisplayChanged, onResult,
 * dispatchAll, onResponse and statusChanged take one target type without checking id. An instance
 * works only when the id and target given to the constructor match the interface it is later
 * called through; a mismatch fails with ClassCastException at the cast.
 */
package app.device.control;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.DeviceInfo;
import app.cache.CacheHolder;
import kotlin.jvm.internal.Intrinsics;
import app.evvinor.ui.CameraSelectFragment;
import app.cloudid.AdapterLinkPresenter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.common.Callbacks;
import io.reactivex.disposables.Disposable;
import app.common.Logger;
import app.common.Requester;
import app.device.CameraDevice;
import app.download.CachedFile;
import app.download.DownloadContext;
import app.download.DownloadExecutors;
import app.install.DvrInstallConfig;
import app.install.InstallSession;
import app.matching.MatchCandidate;
import app.matching.MatchRules;
import app.misc.ResultHandler;
import g.StringConcat;
import app.onvif.OnvifDevice;
import app.playback.callbacks.PlaybackHandler;
import app.britetor.AnalyticsResult;
import app.britetor.BritetorHelper;
import app.britetor.BritetorItem;
import app.session.SessionStore;
import app.settings.AnalyticsSetting;
import app.settings.RecordingModeSetting;
import callbacks.SetupAction;
import app.setup.state.SetupRecord;
import app.tasks.TaskCallback;
import app.tasks.TaskHandler;
import app.tasks.TaskResult;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import app.video.FrameReleaseHelper;
import cloud.pelrerix.UnlinkPresenter;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;
import dialog.MessageDialogFragment;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.RecorderSetup;
import hikvision.setup.ResponseHandler;
import media.ListAdapterHolder;
import media.ListRecord;
import media.MetadataInfoFragment;
import media.ResponseContext;

import android.view.Display;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class EventRelay implements SessionStore.Listener, Requester.Listener, MatchRules.Matcher, FrameReleaseHelper.DisplayHelper.Listener, TaskCallback, ResponseHandler, InstallSession.Listener, Consumer, MessageDialogFragment.OnResultListener, Action, Callbacks,
        com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback {
    /**
     * Chosen at construction; picks the switch branch in accept, handleResult, run and
     * dispatchToHandler, and is ignored by the other callbacks.
     */
    public final int id;
    /**
     * Receiver of the callback; its runtime type must match what the branch for the id casts it
     * to.
     */
    public final Object target;

    /**
     * Handles four payloads by id: 11 an analytics response, 12 a Throwable, 16 an API response,
     * and any other id a Disposable.
     */
    @Override
    public void accept(Object obj) {
        switch (this.id) {
            // Parses the response body into analytics labels for the current channel, stores them
            // in eventViewsByAlert and adds one view per result to the label layout.
            case 11:
                ActivityEventFlow activityEventFlow = (ActivityEventFlow) this.target;
                ApiClient.Response response = (ApiClient.Response) obj;
                int tag = ActivityEventFlow.debugTag;
                Objects.requireNonNull(activityEventFlow);
                String body = response.body;
                Map<DeviceInfo, Set<AnalyticsResult>> map = activityEventFlow.eventViewsByAlert;
                DeviceInfo channel = BaseCameraActivity.currentChannel;
                Comparator<BritetorItem> comparator = BritetorHelper.sortOrder;
                HashSet<AnalyticsResult> results = new HashSet<>();
                try {
                    // A missing "result" key, bad JSON or a bad element throws JSONException;
                    // entries parsed before it stay in the set, so the channel may get a partial
                    // or empty set rather than none.
                    JSONArray jSONArray = new JSONObject(body).getJSONArray("result");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        AnalyticsResult analyticsResult = new AnalyticsResult();
                        // Each field is optional; a null or absent key leaves that field at its
                        // AnalyticsResult default, e.g. an element with only "label" yields a
                        // result with just primaryText set.
                        if (!jSONObject.isNull("label")) {
                            analyticsResult.primaryText = jSONObject.getString("label");
                        }
                        if (!jSONObject.isNull("text")) {
                            analyticsResult.secondaryText = jSONObject.getString("text");
                        }
                        if (!jSONObject.isNull("confidence")) {
                            analyticsResult.score = jSONObject.getInt("confidence");
                        }
                        results.add(analyticsResult);
                    }
                } catch (JSONException e) {
                    e.toString();
                }
                // Replaces any earlier set for this channel, and runs even after a parse failure.
                map.put(channel, results);
                // Views are appended after the layout's existing children rather than replacing
                // them, and the HashSet gives no fixed order.
                for (AnalyticsResult result : activityEventFlow.eventViewsByAlert.get(BaseCameraActivity.currentChannel)) {
                    LinearLayout linearLayout = activityEventFlow.britetorLabelLayout;
                    // With no label layout the loop still runs but adds nothing.
                    if (linearLayout != null) {
                        linearLayout.addView(BritetorHelper.createAnalyticsView(activityEventFlow, result));
                    }
                }
                return;
            // A failed rules fetch closes the current dialog, then shows a failure message; the
            // Throwable itself is not shown.
            case 12:
                ActivitySettingsNew activitySettingsNew = (ActivitySettingsNew) this.target;
                Throwable error = (Throwable) obj;
                String[] labels = ActivitySettingsNew.resolutionLabels;
                activitySettingsNew.dismissDialog();
                activitySettingsNew.showDialogWithListener("", "Failed to fetch rules", 0, null);
                return;
            // Only failures are acted on: when AppUtils.isHttpSuccess rejects the status code, the
            // raw body goes to onError; a success returns without any call.
            case 16:
                ResultHandler resultHandler = (ResultHandler) this.target;
                ApiClient.Response apiResponse = (ApiClient.Response) obj;
                Intrinsics.checkNotNull(resultHandler, "this$0");
                if (!AppUtils.isHttpSuccess(apiResponse.statusCode)) {
                    resultHandler.onError(apiResponse.body);
                    return;
                }
                return;
            // Any other id: the target is an AnalyticsSetting and the Disposable is not used; its
            // activity shows a dialog with code 3.
            default:
                AnalyticsSetting analyticsSetting = (AnalyticsSetting) this.target;
                Disposable disposable = (Disposable) obj;
                analyticsSetting.activity.showDialog("", "", 3);
                return;
        }
    }

    /**
     * Id 7 cleans up a finished download and reports TRUE or FALSE; other ids forward the result
     * to a TaskHandler and return null.
     */
    @Override
    public Object handleResult(TaskResult taskResult) {
        switch (this.id) {
            case 7:
                DownloadContext downloadContext = (DownloadContext) this.target;
                Objects.requireNonNull(downloadContext);
                // A failed task returns FALSE without touching any file; on success the return is
                // TRUE whether or not the delete worked, since both delete outcomes only read the
                // path.
                if (taskResult.isSuccess()) {
                    CachedFile cachedFile = (CachedFile) taskResult.getResult();
                    // The cached file is closed before its File is deleted.
                    cachedFile.close();
                    File file = cachedFile.getFile();
                    if (file.delete()) {
                        file.getPath();
                    } else {
                        file.getPath();
                    }
                } else {
                    taskResult.getError();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            default:
                TaskHandler taskHandler = (TaskHandler) this.target;
                ExecutorService executor = DownloadExecutors.executor;
                if (taskResult.isSuccess()) {
                    taskHandler.onSuccess(taskResult.getResult());
                    return null;
                }
                // requireNonNull turns a failed result that carries no error into a
                // NullPointerException here instead of calling onError with null.
                Exception error = taskResult.getError();
                Objects.requireNonNull(error);
                taskHandler.onError(error);
                return null;
        }
    }

    /**
     * Checks the flags in the order ok, activated, authenticated: ok false with both others false
     * reports NOT_ACTIVATED and not_activated, while ok false with both true reports only
     * NOT_SUPPORTED. When ok, it fills the target's device from jSONObject, asks the
     * authenticator's /deviceSupport endpoint about it and copies the answer back onto the same
     * device.
     */
    public void loadDeviceSupport(boolean ok, boolean authenticated, boolean activated, JSONObject jSONObject) {
        DvrInstallConfig dvrInstallConfig = (DvrInstallConfig) this.target;
        if (ok) {
            InstallSession installSession = dvrInstallConfig.session;
            String.format("getDeviceSupport: %s", jSONObject.toString());
            CameraDevice cameraDevice = dvrInstallConfig.device;
            // The name is derived first so the request below can include it; hostname is not read
            // from jSONObject and keeps whatever the device already held.
            cameraDevice.name = installSession.buildDeviceId(jSONObject);
            cameraDevice.manufacturer = jSONObject.optString("manufacturer");
            cameraDevice.model2 = jSONObject.optString("model");
            cameraDevice.longSerial = jSONObject.optString("serial");
            cameraDevice.deviceKind = jSONObject.optString("device_type");
            // Each device field is sent only when non-empty, so a device with no serial simply
            // omits deviceData[0][long_serial]; uid and token are appended in every case.
            ArrayList arrayList = new ArrayList();
            String name = cameraDevice.name;
            if (name != null && !name.isEmpty()) {
                arrayList.add(new BasicNameValuePair("deviceData[0][name]", cameraDevice.name));
            }
            String hostname = cameraDevice.hostname;
            if (hostname != null && !hostname.isEmpty()) {
                arrayList.add(new BasicNameValuePair("deviceData[0][hostname]", cameraDevice.hostname));
            }
            String longSerial = cameraDevice.longSerial;
            if (longSerial != null && !longSerial.isEmpty()) {
                arrayList.add(new BasicNameValuePair("deviceData[0][long_serial]", cameraDevice.longSerial));
            }
            String manufacturer = cameraDevice.manufacturer;
            if (manufacturer != null && !manufacturer.isEmpty()) {
                arrayList.add(new BasicNameValuePair("deviceData[0][manufacturer]", cameraDevice.manufacturer));
            }
            String deviceType = cameraDevice.deviceKind;
            if (deviceType != null && !deviceType.isEmpty()) {
                arrayList.add(new BasicNameValuePair("deviceData[0][device_type]", cameraDevice.deviceKind));
            }
            AccountManager accountManager = AccountManager.instance;
            String baseUrl = accountManager.authenticatorUrl;
            String phoneUid = AppUtils.getPhoneUid();
            String token = accountManager.authToken;
            arrayList.add(new BasicNameValuePair("uid", phoneUid));
            arrayList.add(new BasicNameValuePair("token", token));
            ApiClient.Response httpRequest = ApiClient.executeRequest(StringConcat.append(new StringBuilder(), baseUrl, "/deviceSupport"), arrayList, "GET", null, null);
            // A status rejected by isHttpSuccess skips parsing and falls to the HTTP_BAD_RESPONSE
            // status below, with no reportResult.
            if (AppUtils.isHttpSuccess(httpRequest.statusCode)) {
                String body = httpRequest.body;
                try {
                    JSONArray results = new JSONObject(body).optJSONArray("result");
                    // Every entry overwrites the same device and sends its own status, so with
                    // several entries the last one decides the final state; a missing or empty
                    // array leaves the device as filled above and sends no status from the loop.
                    for (int i = 0; results != null && i < results.length(); i++) {
                        JSONObject deviceJson = (JSONObject) results.opt(i);
                        cameraDevice.pendingUpdate = true;
                        cameraDevice.name = deviceJson.optString("name");
                        cameraDevice.hostname = deviceJson.optString("hostname");
                        deviceJson.optJSONArray("warnings");
                        cameraDevice.manufacturer = deviceJson.optString("manufacturer");
                        cameraDevice.model2 = deviceJson.optString("model");
                        cameraDevice.shortSerial = deviceJson.optString("short_serial");
                        cameraDevice.longSerial = deviceJson.optString("long_serial");
                        cameraDevice.region = deviceJson.optString("region");
                        deviceJson.optString("platform");
                        cameraDevice.selected = deviceJson.optBoolean("supported");
                        cameraDevice.supportedCa = deviceJson.optBoolean("supported_ca");
                        cameraDevice.hasCloudCopy = deviceJson.optBoolean("display");
                        cameraDevice.iconUrl = deviceJson.optString("image_url_thumb");
                        deviceJson.optString("firmware_url_template");
                        cameraDevice.firmware2 = deviceJson.optString("firmware_version");
                        deviceJson.optString("app_url_template");
                        cameraDevice.owner2 = deviceJson.optString("firmware_url");
                        cameraDevice.lastSeen = deviceJson.optString("app_version");
                        cameraDevice.token2 = deviceJson.optString("app_url");
                        cameraDevice.deviceName = deviceJson.optString("friendly_model_name");
                        cameraDevice.createdTime = deviceJson.optLong("model_id");
                        // region was set from "region" above; this later assignment from
                        // firmware_region is the value kept.
                        cameraDevice.region = deviceJson.optString("firmware_region");
                        cameraDevice.displayName = deviceJson.optString("previous_firmware_version_cap");
                        deviceJson.optString("platform");
                        cameraDevice.host2 = deviceJson.optString("rescue_url");
                        cameraDevice.ipAddress = deviceJson.optString("long_serial");
                        cameraDevice.phoneId = deviceJson.optString("phoneid");
                        // The "supported" value stored in selected chooses both this per-entry
                        // status and the final reportResult.
                        if (cameraDevice.selected) {
                            dvrInstallConfig.listener.onInstallStatus("READY_FOR_INSTALL");
                        } else {
                            dvrInstallConfig.listener.onInstallStatus("NOT_SUPPORTED");
                        }
                    }
                } catch (JSONException e) {
                    e.toString();
                    dvrInstallConfig.listener.onInstallStatus("HTTP_BAD_RESPONSE");
                }
                // For example, a single entry with "supported": true gives READY_FOR_INSTALL, then
                // reportResult("success").
                if (cameraDevice.selected) {
                    dvrInstallConfig.reportResult("success");
                    return;
                } else {
                    dvrInstallConfig.reportResult("unsupported");
                    return;
                }
            }
            dvrInstallConfig.listener.onInstallStatus("HTTP_BAD_RESPONSE");
        } else if (!activated) {
            dvrInstallConfig.listener.onInstallStatus("NOT_ACTIVATED");
            dvrInstallConfig.reportResult("not_activated");
        } else if (!authenticated) {
            dvrInstallConfig.listener.onInstallStatus("NOT_AUTHENTICATED");
            dvrInstallConfig.reportResult("unauthenticated");
        } else {
            dvrInstallConfig.listener.onInstallStatus("NOT_SUPPORTED");
        }
    }

    /**
     * Ids 14 and 15 put the dialog kept by the presenter into its view; any other id closes the
     * RecordingModeSetting activity's dialog.
     */
    @Override
    public void run() {
        switch (this.id) {
            case 14:
                UnlinkPresenter unlinkPresenter = (UnlinkPresenter) this.target;
                // A non-null holder value that is not a MessageDialogFragment throws
                // ClassCastException here.
                unlinkPresenter.view.setContainedView((MessageDialogFragment) unlinkPresenter.stepHolder.value);
                return;
            case 15:
                AdapterLinkPresenter adapterLinkPresenter = (AdapterLinkPresenter) this.target;
                adapterLinkPresenter.view.setContainedView((MessageDialogFragment) adapterLinkPresenter.pendingLink.value);
                return;
            default:
                ((RecordingModeSetting) this.target).activity.dismissDialog();
                return;
        }
    }

    /**
     * Stores the pair read by every callback; the argument order is target first, then id.
     */
    public EventRelay(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    /**
     * Ids 2 and 3 hand the target to the Binder passed in; any other id reverses the roles, with
     * obj as the PlaybackHandler and the target as its callback.
     */
    @Override
    public void dispatchToHandler(Object obj) {
        switch (this.id) {
            case 2:
                MetadataInfoFragment metadataInfoFragment = (MetadataInfoFragment) this.target;
                ListAdapterHolder.Binder binder = (ListAdapterHolder.Binder) obj;
                int pageSize = ListRecord.pageSize;
                binder.bind(metadataInfoFragment);
                return;
            case 3:
                CacheHolder cacheHolder = (CacheHolder) this.target;
                ((ListAdapterHolder.Binder) obj).attach(cacheHolder);
                return;
            default:
                PlaybackHandler.Callback callback = (PlaybackHandler.Callback) this.target;
                ((PlaybackHandler) obj).handle(callback);
                return;
        }
    }

    /**
     * Three-way result: 1 when the candidate matches the response context, 0 when it does not, and
     * -1 when matching throws MatchException, so callers can tell an error from a miss.
     */
    @Override
    public int evaluateMatch(Object obj) {
        ResponseContext responseContext = (ResponseContext) this.target;
        MatchCandidate matchCandidate = (MatchCandidate) obj;
        Pattern pattern = MatchRules.pattern;
        try {
            return matchCandidate.matches(responseContext) ? 1 : 0;
        } catch (MatchRules.MatchException e) {
            return -1;
        }
    }

    /**
     * Derives the frame interval from the display refresh rate; a null display gives no rate, so a
     * warning is logged and both intervals get the same fixed negative value.
     */
    @Override
    public void onDisplayChanged(Display display) {
        FrameReleaseHelper frameReleaseHelper = (FrameReleaseHelper) this.target;
        Objects.requireNonNull(frameReleaseHelper);
        if (display != null) {
            double refreshRate = display.getRefreshRate();
            Double.isNaN(refreshRate);
            Double.isNaN(refreshRate);
            Double.isNaN(refreshRate);
            // Truncating division: at 60 Hz, 1e9 / 60 = 16,666,666.67 becomes 16,666,666 ns.
            long intervalNs = (long) (1.0E9d / refreshRate);
            frameReleaseHelper.frameIntervalNs = intervalNs;
            // The adjusted interval is 80 percent, multiplied before dividing to stay in integer
            // math: 16,666,666 × 80 / 100 = 13,333,332 ns.
            frameReleaseHelper.adjustedIntervalNs = (intervalNs * 80) / 100;
            return;
        }
        Logger.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        frameReleaseHelper.frameIntervalNs = -9223372036854775807L;
        frameReleaseHelper.adjustedIntervalNs = -9223372036854775807L;
    }

    @Override
    public void onResult(int i, MessageDialogFragment messageDialogFragment) {
        CameraSelectFragment cameraSelectFragment = (CameraSelectFragment) this.target;
        int noArg = CameraSelectFragment.NO_ARG;
        Objects.requireNonNull(cameraSelectFragment);
        // The dialog is dismissed first, so it cannot be clicked again while the check runs.
        // Result 1 does nothing more.
        messageDialogFragment.dismiss();
        if (i != 1) {
            // The cast requires cameras to be an ArrayList at runtime.
            Iterator it = ((ArrayList) cameraSelectFragment.cameraAdapter.cameras).iterator();
            boolean allHaveProfiles = true;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CameraDevice cameraDevice = (CameraDevice) it.next();
                // Only checked ONVIF devices count; unchecked or non-ONVIF devices never block,
                // and an empty list passes.
                if (cameraDevice instanceof OnvifDevice) {
                    // A profileCount of zero or less stops the scan at the first such device.
                    if (cameraDevice.checked && ((OnvifDevice) cameraDevice).profileCount <= 0) {
                        allHaveProfiles = false;
                        break;
                    }
                }
            }
            // When every checked ONVIF device has profiles, warnDynamicIp is cleared and the flow
            // continues through nextClickListener.
            if (allHaveProfiles) {
                cameraSelectFragment.warnDynamicIp = false;
                cameraSelectFragment.nextClickListener.onAction();
                return;
            }
            // Otherwise a warning about missing ONVIF profiles is shown, with SetupAction id 13 as
            // its handler, and the next step is not taken here.
            cameraSelectFragment.createDialog(AppUtils.getLocalizedString(cameraSelectFragment.getContext(), R.string.warning), AppUtils.getLocalizedString(cameraSelectFragment.getContext(), R.string.couldnt_find_onvif_profiles), 4, new SetupAction(cameraSelectFragment, 13));
        }
    }

    /**
     * Replays every record from the dependencies' event cache to the state listener as
     * notifyUpdated(record, 1), in the order getAll returns them, then returns null.
     */
    @Override
    public Object dispatchAll() {
        SetupDependencies setupDependencies = (SetupDependencies) this.target;
        for (SetupRecord setupRecord : setupDependencies.client.getAll()) {
            setupDependencies.store.notifyUpdated(setupRecord, 1);
        }
        return null;
    }

    /**
     * Handles the recorder's reply to an activation check; a response that isOkResponse rejects
     * goes straight to reportError.
     */
    @Override
    public void onResponse(String response) {
        RecorderSetup recorderSetup = (RecorderSetup) this.target;
        if (recorderSetup.isOkResponse(response)) {
            DigestHttpClient.HttpResponse parsed = DigestHttpClient.parseResponse(response);
            try {
                // The body is XML converted to JSON; a missing ActivateStatus element or Activated
                // field throws JSONException and is reported with its text. Activated true sets
                // the config flag and moves on to time sync; false ends with the localized
                // please-activate message.
                if (XML.toJSONObject(parsed.body).getJSONObject("ActivateStatus").getBoolean("Activated")) {
                    recorderSetup.config.activated = true;
                    recorderSetup.syncTime();
                    return;
                }
                recorderSetup.finishWithMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.please_activate_dvr));
            } catch (JSONException e) {
                recorderSetup.reportError(e.toString());
            }
        } else {
            recorderSetup.reportError(response);
        }
    }

    /**
     * Id 17: a shadow update was published; its ResultCallback gets 1 when delivered, else 0.
     */
    @Override
    public void statusChanged(MessageDeliveryStatus status, Object userData) {
        ((callbacks.ResultCallback) this.target).onResult(status == MessageDeliveryStatus.Success ? 1 : 0);
    }
}
