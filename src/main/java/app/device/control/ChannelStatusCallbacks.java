/*
 * Routes callbacks that need two captured values to their receivers, carrying both values in
 * firstArg and secondArg. accept and complete switch on kind to decide how those values and the
 * incoming one are cast; call switches on kind 0 versus the rest. onResponse parses a recorder's
 * video input channel list and then chains a channel status request, so it is one step in a setup
 * sequence. onReceive fans a result out to two receivers, and run forwards a device change to the
 * list presenter.
 */
package app.device.control;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.account.ApiClient;
import app.account.CameraDevice;
import app.alertrules.AlertRulesPresenter;
import callback.generic.Callbackable;
import callback.generic.Result;
import app.cloudid.AdapterLinkPresenter;
import kotlin.jvm.internal.Intrinsics;
import crash.CrashReportHolder;
import devices.DeviceListHolder;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import hikvision.setup.RecorderSetup;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.InputProxyChannelHandler;
import hikvision.setup.ResponseHandler;
import media.ChannelData;
import media.ResponseData;
import metrics.DropReport;
import playback.PlaybackCallbacks;
import app.ptz.PtzControlsView;
import app.ptz.PtzPresenter;
import app.ptz.ErrorListener;
import app.rules.AlertRule;
import source.LoadInfo;
import store.SessionStore;
import transport.EventContext;
import util.Requester;

public final class ChannelStatusCallbacks
        implements SessionStore.Section, Requester.Event, Callbackable.Receiver, ResponseHandler, Consumer, Action {
    /**
     * Selects the branch in accept, call and complete; onResponse, onReceive and run ignore it.
     */
    public final int kind;
    /**
     * Captured values whose types depend on the method and kind; a mismatch shows up as a
     * ClassCastException at the cast.
     */
    public final Object firstArg, secondArg;

    public ChannelStatusCallbacks(Object a, Object b, int kind) {
        this.kind = kind;
        this.firstArg = a;
        this.secondArg = b;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 8: {
                AlertRulesPresenter outer = (AlertRulesPresenter) firstArg;
                AlertRule rule = (AlertRule) secondArg;
                ApiClient.Response res = (ApiClient.Response) value;

                ((app.presenter.EventSource<app.alertrules.AlertRulesView>) outer).view.showRule(outer.view);
                // After the delete response, the view is told to show the presenter's view, the
                // rule is dropped from the presenter's list, and loading is shown, in that order.
                outer.rules.remove(rule);
                ((app.presenter.EventSource<app.alertrules.AlertRulesView>) outer).view.showLoading();
                break;
            }
            case 9: {
                AdapterLinkPresenter outer = (AdapterLinkPresenter) firstArg;
                CrashReportHolder holder = (CrashReportHolder) secondArg;
                Disposable disposable = (Disposable) value;
                // On subscription the holder captures the contained view, so later code can reach
                // it through holder.value.
                holder.value = outer.view.getContainedView();
                break;
            }
            default:
                PtzPresenter outer = (PtzPresenter) firstArg;
                String direction = (String) secondArg;
                Disposable it = (Disposable) value;
                // The PTZ button for the given direction is disabled when the request is
                // subscribed; a null view is skipped, and a non-null view must be a
                // PtzControlsView.
                ErrorListener view = outer.view;
                if (view != null) {
                    ((PtzControlsView) view).disableButton(direction);
                }
                break;
        }
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                RemoveTextClickSpan outer = (RemoveTextClickSpan) firstArg;
                EventContext cls = (EventContext) secondArg;

                // Kind 0 loads the stored events for the given context through the span's loader
                // and returns them.
                return outer.loader.loadEvents(cls);
            }
            default: {
                RemoveTextClickSpan outer = (RemoveTextClickSpan) firstArg;
                Map counts = (Map) secondArg;
                Objects.requireNonNull(outer);
                // each entry maps a name to the number of events dropped for it
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    outer.sink.recordDropped(((Integer) entry.getValue()).intValue(),
                            DropReport.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    @Override
    public void complete(Object listener) {
        switch (kind) {
            // Kinds 2, 3 and 4 deliver data, channels and details; any other kind treats secondArg
            // as the Exception for onFailure.
            case 2:
                ((PlaybackCallbacks) listener).onDataReady((PlaybackCallbacks.Listener) firstArg, (ResponseData) secondArg);
                break;
            case 3:
                ((PlaybackCallbacks) listener).onChannelsReady((PlaybackCallbacks.Listener) firstArg, (ChannelData) secondArg);
                break;
            case 4:
                ((PlaybackCallbacks) listener).onDetailsReady((PlaybackCallbacks.Listener) firstArg, (LoadInfo) secondArg);
                break;
            default:
                ((PlaybackCallbacks) listener).onFailure((PlaybackCallbacks.Listener) firstArg, (Exception) secondArg);
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        Objects.requireNonNull((RecorderSetup)firstArg);

        JSONArray onMem = new JSONArray();
        JSONArray idMem = new JSONArray();
        // onMem, idMem and valid stay empty and false unless the OK branch parses the list, and
        // they are handed on either way.
        AtomicBoolean valid = new AtomicBoolean(false);

        if (((RecorderSetup)firstArg).isOkResponse(response)) {
            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                JSONObject jRoot = XML.toJSONObject(httpResponse.body).getJSONObject("VideoInputChannelList");
                JSONArray vicArr = new JSONArray();

                // XML.toJSONObject yields an object for a single VideoInputChannel element and an
                // array for several, so getJSONObject throws in the second case and the array is
                // read instead.
                try {
                    //only one vic object, put it as is
                    vicArr.put(jRoot.getJSONObject("VideoInputChannel"));
                } catch(Exception ex) {
                    //more than one object, get array
                    try {
                        // If neither form is present the array stays empty, the loop does nothing,
                        // and valid is still set to true.
                        vicArr = jRoot.getJSONArray("VideoInputChannel");
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; i < vicArr.length(); i++) {
                    onMem.put(vicArr.getJSONObject(i));
                    // optInt returns 0 when a channel has no numeric id, so idMem lines up with
                    // onMem by position.
                    idMem.put(vicArr.getJSONObject(i).optInt("id"));

                }
                valid.set(true);
            } catch (JSONException e) {
                e.toString();
            }

        }
        ((RecorderSetup)firstArg).client.sendWithBody("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status",
                null, null, new InputProxyChannelHandler((RecorderSetup)firstArg, onMem, idMem, valid,
                        (RecorderSetup.SetupListener)secondArg));
    }

    @Override
    public void onReceive(Result result) {
        Callbackable.Receiver first = (Callbackable.Receiver) firstArg;
        Callbackable.Receiver second = (Callbackable.Receiver) secondArg;
        // Both receivers get the same result, first then second; an exception from the first stops
        // the second from being called.
        first.onReceive(result);
        second.onReceive(result);
    }

    @Override
    public void run() {
        DeviceListHolder outer = (DeviceListHolder)firstArg;
        CameraDevice camera = (CameraDevice)secondArg;

        // Each check throws with the given name when the captured value is null, before the
        // presenter is told which device changed.
        Intrinsics.checkNotNull(outer, "this$0");
        Intrinsics.checkNotNull(camera, "$device");
        outer.presenter.onDeviceChanged(camera);
    }
}
