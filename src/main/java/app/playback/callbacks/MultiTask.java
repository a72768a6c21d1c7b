/*
 * Packs two objects and a kind so one class can implement many callback interfaces: Requester
 * action, track list factory, string and API response handlers, RxJava function and consumer, file
 * callback and result callback. Each method casts first and second to the types its caller
 * supplied, and the methods with several uses branch on kind. The work covers finishing a device
 * sync fetch or a recorder add, loading a snapshot, toggling HDMI output and reporting PTZ errors.
 * It also builds track lists, uploads talkback audio, ends an auth wait, forwards playback events
 * and counts recorder channels that carry video.
 */
package app.playback.callbacks;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.addcamera.CameraAuthPresenter;
import kotlin.jvm.internal.Intrinsics;
import app.cloudid.AdapterLinkPresenter;
import app.collect.FixedList;
import app.collect.ItemIterator;
import app.collect.ListCollection;
import app.collect.Order;
import checks.ImageFailReason;
import app.device.CaDeviceLookup;
import app.device.DeviceSyncManager;
import app.dvr.AddDvrPresenter;
import app.dvr.DvrDeviceUtils;
import app.install.InstallSession;
import devices.DeviceListHolder;
import app.playback.decoder.DecoderStats;
import app.playback.source.TrackGroupInfo;
import app.playback.tracks.TrackSelector;
import app.playback.util.Requester;
import app.ptz.ErrorListener;
import app.ptz.PtzControlsView;
import app.ptz.PtzPresenter;
import app.snapshot.SnapshotLoader;
import app.stream.UlawFile;
import app.stream.Recorder;
import app.stream.RecordingResult;
import app.ui.BaseCameraActivity;
import app.ui.TalkbackHeaderUploadThread;
import app.ui.TalkbackListener;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import hikvision.setup.DigestHttpClient;
import hikvision.setup.RecorderSetup;
import hikvision.setup.ResponseHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import media.MediaState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class MultiTask implements Requester.Action, TrackSelector.TrackList.Factory, ResponseHandler,
        app.device.CameraDevice.ResultCallback, io.reactivex.functions.Function, UlawFile.Callback, RecorderSetup.SetupListener,
        callbacks.ResultCallback, io.reactivex.functions.Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        switch (kind) {
            // Kind 5 ends one device sync fetch for the manager held in first.
            case 5: {
                DeviceSyncManager deviceSyncManager = (DeviceSyncManager) this.first;
                Semaphore semaphore = (Semaphore) this.second;
                int defaultMode = DeviceSyncManager.FETCH_MODE_BATCH;
                Objects.requireNonNull(deviceSyncManager);
                // Only a successful body is applied to the manager's devices and passed to its
                // callback.
                if (AppUtils.isHttpSuccess(response.statusCode)) {
                    String body = response.body;
                    DeviceSyncManager.applyDeviceResponse(deviceSyncManager.devices, body, deviceSyncManager.callback);
                }
                // The semaphore is released on both paths, so a caller waiting on it is not left
                // blocked after a failed fetch.
                semaphore.release();
                return;
            }
            // Every other kind finishes adding a recorder, pairing the channel array sent earlier
            // with the response body.
            default: {
                AddDvrPresenter addDvrPresenter = (AddDvrPresenter) this.first;
                JSONArray channels = (JSONArray) this.second;
                Objects.requireNonNull(addDvrPresenter);
                // On failure the dialog closes, both presenter flags reset and the activation
                // semaphore is released, with no device added.
                if (!AppUtils.isHttpSuccess(response.statusCode)) {
                    addDvrPresenter.view.dismissProgressDialog();
                    addDvrPresenter.active = false;
                    addDvrPresenter.channelsSent = false;
                    addDvrPresenter.activationSemaphore.release();
                    return;
                }
                String body = response.body;
                // The body is applied only after a success status.
                DvrDeviceUtils.applyDeviceJson(addDvrPresenter, addDvrPresenter.recorder, channels, body);
                app.device.CameraDevice recorder = addDvrPresenter.recorder;
                // A stored device that matches the recorder is removed first, so the recorder is
                // not listed twice.
                app.device.CameraDevice existing = addDvrPresenter.findMatchingDevice(recorder);
                if (existing != null) {
                    addDvrPresenter.removeDevice(existing);
                }
                app.device.CameraDevice savedRecorder = addDvrPresenter.recorder;
                addDvrPresenter.addDevice(savedRecorder);
                // selected decides which setup event is logged for the recorder's model.
                if (addDvrPresenter.recorder.selected) {
                    addDvrPresenter.getCallback().logSetup("add_ip_model_supported", addDvrPresenter.recorder);
                } else {
                    addDvrPresenter.getCallback().logSetup("add_ip_model_unsupported", addDvrPresenter.recorder);
                }
                addDvrPresenter.view.dismissProgressDialog();
                // sortOrder takes the channel count; for example, an array of eight channels gives
                // 8.
                addDvrPresenter.recorder.sortOrder = channels.length();
                // Both branches show the recorder, but only the single-stream branch first marks
                // every channel active.
                if (AppUtils.hasMultipleStreams(addDvrPresenter.recorder)) {
                    addDvrPresenter.view.showRecorder(addDvrPresenter.recorder);
                } else {
                    // Without a stream choice every channel is activated
                    Iterator<CaDeviceLookup> iterator = addDvrPresenter.recorder.getChannelList().iterator();
                    while (iterator.hasNext()) {
                        final CaDeviceLookup next = iterator.next();
                        next.active = true;
                    }
                    addDvrPresenter.view.showRecorder(addDvrPresenter.recorder);
                }
                // These resets match the failure path, so the presenter is ready for another add
                // and any waiter on the semaphore resumes.
                addDvrPresenter.active = false;
                addDvrPresenter.channelsSent = false;
                addDvrPresenter.activationSemaphore.release();
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        ActivityCoverFlowStream activityCoverFlowStream = (ActivityCoverFlowStream) this.first;
        SnapshotLoader snapshotLoader = (SnapshotLoader) this.second;
        ApiClient.Response response = (ApiClient.Response) obj;
        Objects.requireNonNull(activityCoverFlowStream);
        // The response is not read. The result is the snapshot load for the device currently
        // shown.
        return snapshotLoader.forDevice(BaseCameraActivity.currentDevice).load();
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            // Kind 11 passes the response and the stored string to the presenter's location
            // handler.
            case 11: {
                AdapterLinkPresenter adapterLinkPresenter = (AdapterLinkPresenter) this.first;
                String s = (String) this.second;
                adapterLinkPresenter.handleLocationResponse((ApiClient.Response) obj, s);
                return;
            }
            case 12: {
                CameraDevice device = (CameraDevice) this.first;
                DeviceListHolder presenter = (DeviceListHolder) this.second;
                ApiClient.Response response = (ApiClient.Response) obj;
                Intrinsics.checkNotNullParameter(device, "$device");
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                // For kind 12, a failed status throws IllegalStateException with the response body
                // as its message and leaves the HDMI flag as it was.
                if (!AppUtils.isHttpSuccess(response.statusCode)) {
                    String responseString = response.body;
                    Intrinsics.checkNotNullExpressionValue(responseString, "response.responseString");
                    throw new IllegalStateException(responseString.toString());
                }
                // ^= true flips the flag in place and yields the new value; for example, false
                // becomes true, and true is passed to the presenter.
                boolean toggled = device.hdmiEnabled ^= true;
                presenter.presenter.onHdmiStateChanged(toggled);
                presenter.refresh(device);
                return;
            }
            // Any other kind treats the item as an error from a PTZ call and switches off the
            // named control in the view.
            default: {
                PtzPresenter ptzPresenter = (PtzPresenter) this.first;
                String s2 = (String) this.second;
                Throwable error = (Throwable) obj;
                Objects.requireNonNull(ptzPresenter);
                error.getMessage();
                ErrorListener errorListener = ptzPresenter.view;
                // When the view is null, nothing is updated and the error has no visible effect.
                if (errorListener != null) {
                    ((PtzControlsView) errorListener).activateNamed(false, s2);
                }
                return;
            }
        }
    }

    /**
     * Builds one TrackInfo per track in the group and passes each its support value from the same
     * index, so support needs at least group.length entries.
     */
    @Override
    public List createChildren(int rendererIndex, TrackGroupInfo group, int[] support) {
        TrackSelector.Parameters parameters = (TrackSelector.Parameters) this.first;
        String s = (String) this.second;
        Order<Integer> ordering = TrackSelector.ordering;
        ItemIterator emptyIterator = FixedList.EMPTY;
        ImageFailReason.checkNonNegative(4, "initialCapacity");
        // The array starts at capacity 4 and grows through the growth rule when full; for example,
        // six tracks trigger one growth before the fifth entry is stored.
        Object[] items = new Object[4];
        int size = 0;
        for (int index = 0; index < group.length; index++) {
            TrackSelector.TrackInfo trackInfo =
                    new TrackSelector.TrackInfo(rendererIndex, group, index, parameters, support[index], s);
            int newSize = size + 1;
            if (items.length < newSize) {
                items = Arrays.copyOf(items, ListCollection.Growth.newCapacity(items.length, newSize));
            }
            items[size] = trackInfo;
            size = newSize;
        }
        // Only the first size slots form the list, so spare capacity is left out, and an empty
        // group gives a list of size 0.
        return FixedList.fromArray(items, size);
    }

    public void onFileReady(File file) {
        TalkbackListener listener = (TalkbackListener) this.first;
        Recorder recorder = (Recorder) this.second;
        Objects.requireNonNull(listener);
        // A null file means the conversion failed, and only an event is logged. Otherwise the file
        // is attached to the recorder's result and uploaded.
        if (file != null) {
            final RecordingResult result = recorder.getResult();
            result.file = file;
            final ActivityCoverFlowStream activityCoverFlowStream = listener.stream;
            // The talk hint flag is reset each time a recording is sent.
            activityCoverFlowStream.hasShownTalkHint = false;
            final CameraDevice cameraDevice = BaseCameraActivity.currentDevice;
            // The upload path is built from the current device's base id and host, as
            // /twowayaudio/<base id>/<host>.
            String s = String.format("/twowayaudio/%s/%s", cameraDevice.getDeviceBaseId(), BaseCameraActivity.currentDevice.host);
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            // The account's auth token goes into the Authorization header after a fixed scheme
            // prefix.
            hashMap.put("Authorization", new StringBuilder("PelvilorToken ").append(AccountManager.instance.authToken).toString());
            // The upload runs on its own thread, so this callback returns at once.
            new TalkbackHeaderUploadThread(activityCoverFlowStream, cameraDevice, s, result, hashMap).start();
        } else {
            ActivityCoverFlowStream.logEvent(listener.stream, "talkback_conversion_failure");
        }
    }

    @Override
    public void onResult(int result) {
        CameraAuthPresenter presenter = (CameraAuthPresenter) this.first;
        app.device.CameraDevice device = (app.device.CameraDevice) this.second;
        Objects.requireNonNull(presenter);
        // Result 1 changes nothing. Any other result marks the device not installed and ends the
        // wait for its shadow answer.
        if (result != 1) {
            // A null device skips the update, but the wait still ends.
            if (device != null) {
                presenter.markUninstalled(device, false);
            }
            presenter.timeoutMonitor.releaseMonitor(device);
        }
    }

    @Override
    public void invoke(Object obj) {
        // Kind 0 forwards a state change, kind 1 forwards a first-decoder release with a name, and
        // any other value forwards a second-decoder disable followed by the generic disable for
        // decoder 2.
        switch (kind) {
            case 0: {
                HttpClient.Event event = (HttpClient.Event) this.first;
                MediaState state = (MediaState) this.second;
                ((HttpClient) obj).onStateChanged(event, state);
                return;
            }
            case 1: {
                HttpClient.Event event = (HttpClient.Event) this.first;
                String s = (String) this.second;
                ((HttpClient) obj).onFirstDecoderReleased(event, s);
                return;
            }
            default: {
                HttpClient.Event event = (HttpClient.Event) this.first;
                DecoderStats stats = (DecoderStats) this.second;
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onSecondDecoderDisabled(event, stats);
                httpClient.onDecoderDisabled(event, 2, stats);
                return;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        RecorderSetup dvrIpSetup = (RecorderSetup) this.first;
        InstallSession.SetupStep channelCallback = (InstallSession.SetupStep) this.second;
        int defaultValue = RecorderSetup.DEFAULT_VALUE;
        // Only an OK reply is used. It sets the account's pending count to the number of video
        // input channels, counts the channels with a signal into retryCount and reports both
        // values.
        if (dvrIpSetup.isOkResponse(response)) {
            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                new JSONObject();
                final JSONObject channelList = XML.toJSONObject(httpResponse.body).getJSONObject("VideoInputChannelList");
                final JSONArray jsonArray = channelList.getJSONArray("VideoInputChannel");
                // pendingCount is overwritten, but retryCount is only incremented, so it adds to
                // whatever value it already held.
                AccountManager.instance.pendingCount = jsonArray.length();
                // Counts the channels that report a video signal
                for (int i = 0; i < AccountManager.instance.pendingCount; ++i) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A channel whose resDesc is exactly NO VIDEO is not counted, and getString
                    // throws when resDesc is absent, which leads to the catch.
                    if (jsonObject != null && !jsonObject.getString("resDesc").equals("NO VIDEO")) {
                        final AccountManager instance = AccountManager.instance;
                        ++instance.retryCount;
                    }
                }
                final AccountManager instance2 = AccountManager.instance;
                int pendingCount = instance2.pendingCount;
                int retryCount = instance2.retryCount;
                channelCallback.setDisplaySize(true, pendingCount, retryCount);
            } catch (JSONException e) {
                e.toString();
                final AccountManager instance3 = AccountManager.instance;
                int pendingCount = instance3.pendingCount;
                int retryCount = instance3.retryCount;
                channelCallback.setDisplaySize(false, pendingCount, retryCount);
            }
            return;
        }
        if (!response.contains("401 ")) {
            if (!response.contains("403 ")) {
                response.contains("405 ");
            }
        }
        try {
            final JSONObject statusObject = XML.toJSONObject(DigestHttpClient.parseResponse(response).body);
            final String optString = statusObject.optString("subStatusCode");
            if (optString != null) {
                optString.equals("notActivated");
            }
        } catch (Exception e2) {
            e2.toString();
        }
    }
}
