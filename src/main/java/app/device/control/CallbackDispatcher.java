/*
 * Routes many unrelated callback interfaces through one object that holds an int selector and a
 * handler object. Each interface method casts the handler to the type its body needs and works on
 * it. These bodies cover billing restore, a settings fetch, dialog and error results, media
 * command results, extractor building, task completion and event purging. Only accept and the two
 * onResult methods read dispatchId. The others ignore it, so whoever builds the object must pair
 * the handler with the interface the caller will invoke. A handler of the wrong type fails at its
 * cast with a ClassCastException.
 */
package app.device.control;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.util.PurchaseInfo;
import billing.store.ImageLoader;

import callbacks.ResultCallback;

import app.addcamera.CameraAuthPresenter;
import app.addcamera.DiscoveryFragment;
import app.addcamera.DiscoverWaitTask;
import app.addcamera.DiscoveryController;
import shadow.ActionWaiter;

import cloud.AccountConfig;
import app.account.ApiClient;


import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import devices.cache.DeviceCacheStore;

import dialog.MessageDialogFragment;

import hikvision.setup.ResponseHandler;
import app.install.DvrInstallConfig;

import events.EventListener;
import events.bridge.AnalyticsBridge;


import app.ui.installtype.InstallTypePresenter;


import app.evvinor.ui.CameraSelectFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;


import net.HttpService;

import playback.core.PlayerController;
import playback.core.PlayerCore;
import playback.core.TrackFormat;
import playback.extractor.ExtractorSource;
import playback.extractor.TrackExtractor;
import playback.metadata.MetadataBundle;
import playback.source.Extractors;
import playback.source.SourceFactory;
import playback.text.SubtitleDecoders;
import playback.text.SubtitleTrackExtractor;
import playback.util.ListenerRegistry;


import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.dvr.AddDvrPresenter;


import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskSource;
import tasks.util.TaskExecutors;

import transport.guard.SyncGuard;
import transport.store.PendingEventStore;

import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;

import cloud.pelrerix.UnlinkFragment;
import cloud.pelrerix.UnlinkPresenter;

import app.player.FfmpegStreamController;
import app.player.PlaybackCallback;
import app.player.StreamConfig;
import com.pelvilor.manythingviewer.Activities.CoverFlowStreamListener;

/**
 * Single-object counterpart of TaskDispatcher. dispatchId picks the body for accept and both
 * onResult methods.
 */
public final class CallbackDispatcher implements SyncGuard.GuardedWork, PlayerCore.UpdateListener,
        ListenerRegistry.Notification, ExtractorSource, SourceFactory.ExtractorSupplier, EventListener,
        TaskContinuation, hikvision.setup.HikCameraSetup.AddressCallback, ResponseHandler, SkuDetailsResponseListener, Consumer,
        Function, MessageDialogFragment.OnResultListener, ResultCallback, ExecuteCallback {
    // selects which callback body runs
    public final int dispatchId;
    /**
     * Object the chosen body acts on. Every method casts it without checking, so its runtime type
     * must match the body that ends up running.
     */
    public final Object handler;

    /**
     * Argument order is handler first, selector second. The selector matters only for accept and
     * the two onResult methods.
     */
    public CallbackDispatcher(Object obj, int i) {
        this.dispatchId = i;
        this.handler = obj;
    }

    /**
     * Response code 0 is the billing library's OK code, and any other code leaves everything
     * unchanged. On OK it stores a fresh ImageLoader(1) as the activity's cloudSession. It then
     * collects every upgrade id whose "<id>_sub" form, lowercased, is a key of that object's
     * purchases map, and saves the last match with source "restore". For example, upgradeIds
     * ["Pro", "Basic"] with only "pro_sub" in purchases saves purchases.get("pro_sub"). Any
     * exception in the block ends the method before savePurchase.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List list) {
        ActivityMyPlan.RestoreClickListener listener = (ActivityMyPlan.RestoreClickListener) this.handler;
        Objects.requireNonNull(listener);
        if (result.getResponseCode() == 0) {
            try {
                listener.outer.cloudSession = new ImageLoader(1);
                ArrayList arrayList = new ArrayList<>();
                int i = 0;
                for (int j = 0; j < listener.outer.upgradeIds.size(); j++) {
                    // The suffix is appended before lowercasing, so "Pro" becomes "Pro_sub" and is
                    // looked up as "pro_sub". Entries are added to the list already lowercased.
                    String productId = (String) listener.outer.upgradeIds.get(j) + "_sub";
                    ImageLoader inventory = listener.outer.cloudSession;
                    String lowerId = productId.toLowerCase();
                    if (inventory.purchases.containsKey(lowerId)) {
                        arrayList.add(productId.toLowerCase());
                    }
                }
                // An empty match list saves nothing.
                if (arrayList.size() > 0) {
                    String str = null;
                    // i starts at 0 from its declaration above. Every matched purchase must be
                    // non-null, or requireNonNull throws and the catch below skips saving. When
                    // the loop ends, str holds the last matched id, so only that one is saved.
                    for (; i < arrayList.size(); i++) {
                        str = (String) arrayList.get(i);
                        Objects.requireNonNull((PurchaseInfo) listener.outer.cloudSession.purchases.get(str));
                    }
                    PurchaseInfo purchaseInfo = (PurchaseInfo) listener.outer.cloudSession.purchases.get(str);
                    ActivityMyPlan.savePurchase(listener.outer, purchaseInfo, "restore");
                }
            } catch (Exception e) {
                boolean bool = ActivityMyPlan.purchaseInProgress;
                e.toString();
            }
        } else {
            boolean bool2 = ActivityMyPlan.purchaseInProgress;
        }
    }

    /**
     * Used as an Rx Function, it turns each upstream item into a GET request built from the
     * store's account. For example, apiBase "A" and uid "42" give "A/fetchsettings?uid=42". The
     * upstream item must be an ApiClient.Response or the cast throws.
     */
    @Override
    public Object apply(Object obj) {
        DeviceCacheStore deviceCacheStore = (DeviceCacheStore) this.handler;
        ApiClient.Response response = (ApiClient.Response) obj;
        HttpService httpService = deviceCacheStore.httpService;
        AccountConfig account = deviceCacheStore.account;
        Objects.requireNonNull(httpService);
        return androidx.recyclerview.widget.RequestObservables.request("GET", String.format("%s/fetchsettings?uid=%s", account.apiBase, account.uid), null,
                null, null);
    }

    /**
     * The body is picked by dispatchId. Ids 11 and default expect a Disposable and open a dialog
     * of type 3. Ids 16 and 18 expect a Throwable.
     */
    @Override
    public void accept(Object obj) {
        switch (this.dispatchId) {
            case 11: {
                // Id 11 shows a dialog with empty title and message and type 3 on the settings
                // activity.
                BaseCameraActivity activitySettings = (ActivitySettingsNew) this.handler;
                Disposable disposable = (Disposable) obj;
                String[] strArr = ActivitySettingsNew.resolutionLabels;
                activitySettings.showDialogWithListener("", "", 3, null);
                return;
            }
            case 16: {
                // Id 16 requires a non-null controller and produces no visible effect.
                DiscoveryController controller = (DiscoveryController) this.handler;
                Throwable throwable = (Throwable) obj;
                Objects.requireNonNull(controller);
                throwable.getMessage();
                return;
            }
            case 18: {
                app.cloudid.AdapterLinkPresenter presenter = (app.cloudid.AdapterLinkPresenter) this.handler;
                Throwable throwable = (Throwable) obj;
                // The error reaches the view with code -1 and the full toString text, which is the
                // exception class name followed by its message.
                presenter.view.showError(-1, throwable.toString());
                return;
            }
            // Any id other than 11, 16 and 18 lands here, so the handler must be a
            // LiveQualitySetting.
            default: {
                app.settings.BaseSetting settingsHandler = (app.settings.LiveQualitySetting) this.handler;
                Disposable disposable = (Disposable) obj;
                settingsHandler.activity.showDialog("", "", 3);
                return;
            }
        }
    }

    /**
     * Acts as the mobile-ffmpeg execution callback, where i is the return code: 0 means success
     * and 255 means cancelled. Both of those report playback state 3. Any other code reports state
     * 2 and passes the code and the last command output to reportError. For example, return code 1
     * reports state 2, then calls reportError(1, output).
     */
    @Override
    public void apply(long j, int i) {
        StreamConfig exporter = (StreamConfig) this.handler;
        Objects.requireNonNull(exporter);
        if (i == 0) {
            StreamConfig.StreamConfigCallback listener = exporter.callback;
            if (listener != null) {
                // The callback must be an FfmpegStreamController. If its playerListener is null,
                // no state is reported, but the method still returns normally.
                PlaybackCallback statusListener = ((FfmpegStreamController) listener).playerListener;
                if (statusListener != null) {
                    ((CoverFlowStreamListener) statusListener).onPlaybackState(3);
                }
            }
        } else if (i == 255) {
            StreamConfig.StreamConfigCallback listener = exporter.callback;
            if (listener != null) {
                PlaybackCallback statusListener = ((FfmpegStreamController) listener).playerListener;
                if (statusListener != null) {
                    ((CoverFlowStreamListener) statusListener).onPlaybackState(3);
                }
            }
        } else {
            String.format("Async command execution failed with returnCode=%d.", Integer.valueOf(i));
            // Priority 4 is the Android Log.INFO level, so the failing command's output is written
            // to the log before anyone is notified.
            Config.printLastCommandOutput(4);
            StreamConfig.StreamConfigCallback listener = exporter.callback;
            if (listener != null) {
                // The output is read only when a callback exists to receive it.
                String output = Config.getLastCommandOutput();
                FfmpegStreamController callbacks = (FfmpegStreamController) listener;
                PlaybackCallback statusListener = callbacks.playerListener;
                if (statusListener != null) {
                    ((CoverFlowStreamListener) statusListener).onPlaybackState(2);
                }
                // reportError runs even when playerListener is null, so callers of the error path
                // get the code and output whether or not a state listener is attached.
                callbacks.listener.reportError(i, output);
            }
        }
    }

    /**
     * Passes the id and bundle through unchanged to the bridge's listener.
     */
    @Override
    public void onEvent(String localId, Bundle bundle) {
        ((AnalyticsBridge) this.handler).listener.onEvent(localId, bundle);
    }

    /**
     * Id 14 drives a recorder activation through AddDvrPresenter. Every other id drives the
     * install-type flow.
     */
    @Override
    public void onResult(int i) {
        switch (this.dispatchId) {
            case 14: {
                AddDvrPresenter controller = (AddDvrPresenter) this.handler;
                // 1 means published. Any other value ends the activation wait, closes the progress
                // dialog and saves the current recorder.
                if (i == 1) {
                    controller.view.showProgressDialog();
                } else {
                    // The permit is released first, so whatever waits on the semaphore can move on
                    // before the dialog closes and the save begins.
                    controller.activationSemaphore.release();
                    controller.view.dismissProgressDialog();
                    controller.saveRecorder(controller.recorder);
                }
                return;
            }
            default: {
                InstallTypePresenter presenter = (InstallTypePresenter) this.handler;
                // On 1, running is cleared and a DiscoverWaitTask for the wait index runs on
                // the io scheduler. Its handle joins disposables so it is disposed with
                // the group.
                if (i == 1) {
                    ActionWaiter deviceControl = presenter.retryTimer;
                    deviceControl.running = false;
                    CompositeDisposable disposables = deviceControl.disposables;
                    int deviceIndex = deviceControl.index;
                    DiscoverWaitTask task = new DiscoverWaitTask(deviceControl, deviceIndex, 1);
                    disposables.add(Observable.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe());
                } else {
                    // On failure, the action is logged before the connection error is shown.
                    presenter.getCallback().logAction("hello_action_failure");
                    presenter.view.showConnectionError();
                }
                return;
            }
        }
    }

    /**
     * The body is picked by dispatchId: 13 confirms a camera selection, 15 retries discovery, and
     * any other id records an unlink.
     */
    @Override
    public void onResult(int i, MessageDialogFragment dialog) {
        switch (this.dispatchId) {
            case 13: {
                CameraSelectFragment fragment = (CameraSelectFragment) this.handler;
                Objects.requireNonNull(fragment);
                // Only button 0 confirms. The flagged cameras are handed on, then the next button
                // becomes invisible.
                if (i == 0) {
                    fragment.selectionListener.onCamerasSelected(fragment.cameraAdapter.getFlaggedCameras());
                    fragment.header.rightButtonHolder.setVisibility(View.INVISIBLE);
                }
                // The dialog is dismissed whatever button was pressed.
                dialog.dismiss();
                return;
            }
            case 15: {
                BaseFragment fragment = (DiscoveryFragment) this.handler;
                int screenId = DiscoveryFragment.DEFAULT_REQUEST;
                Objects.requireNonNull(fragment);
                // Only button 0 discovers the cameras again, and any other button just closes the
                // dialog.
                if (i == 0) {
                    ((CameraAuthPresenter) fragment.presenter).sendDiscover();
                }
                dialog.dismiss();
                return;
            }
            // The default body ignores the button index. It stores the current time under
            // "lastUnlinkMs" in private preferences named after UnlinkPresenter, then finishes the
            // hosting activity. This body does not dismiss the dialog.
            default: {
                UnlinkFragment fragment = (UnlinkFragment) this.handler;
                Objects.requireNonNull((UnlinkPresenter) fragment.presenter);
                PelvilorApplication.getInstance().getSharedPreferences(UnlinkPresenter.class.getSimpleName(), 0).edit()
                        .putLong("lastUnlinkMs", System.currentTimeMillis()).apply();
                fragment.getActivity().finish();
                return;
            }
        }
    }

    /**
     * The handler is the metadata, and obj is a listener that receives it. One call delivers to
     * one listener.
     */
    @Override
    public void invoke(Object obj) {
        MetadataBundle metadata = (MetadataBundle) this.handler;
        ((PlayerController.Listener) obj).onMetadata(metadata);
    }

    /**
     * The address is logged before the status check starts, so the log shows which address the
     * check used.
     */
    @Override
    public void onAddressConnected() {
        hikvision.setup.HikCameraSetup connection = (hikvision.setup.HikCameraSetup) this.handler;
        boolean debug = hikvision.setup.HikCameraSetup.verbose;
        Objects.requireNonNull(connection);
        connection.logMessage("Using address: [" + connection.device.inetAddress + "]");
        connection.checkCameraStatus();
    }

    @Override
    public void onResponse(String s) {
        // s must be non-null, because equals is called on it. A null response throws
        // NullPointerException before either branch runs.
        DvrInstallConfig installConfig = (DvrInstallConfig) this.handler;
        Objects.requireNonNull(installConfig);
        // "CONNECTION_ERROR" marks the recorder unreachable. Otherwise its device info and its
        // channel counts are asked for.
        if (!s.equals("CONNECTION_ERROR")) {
            // The install config's session must be a RecorderSetup. The device-info request and
            // the channel fetch are started back to back, and neither waits for the other's reply.
            hikvision.setup.RecorderSetup session = (hikvision.setup.RecorderSetup) installConfig.session;
            session.client.sendWithBody("GET", "/ISAPI/System/deviceInfo", null, null, new app.playback.callbacks.MultiAction(session, new EventRelay(installConfig, 20), 7));
            session.fetchChannels(new ActivityCallbacks(installConfig, 7));
        } else {
            installConfig.listener.onInstallStatus("OFFLINE");
        }
    }

    /**
     * Returns a one-element array. It holds a subtitle extractor when the default decoder factory
     * supports the format, and otherwise an unsupported-format extractor that keeps the same
     * format. The handler must be a TrackFormat.
     */
    public TrackExtractor[] buildExtractors() {
        TrackFormat format = (TrackFormat) this.handler;
        TrackExtractor[] extractors = new TrackExtractor[1];
        // DEFAULT_FACTORY must be the built-in implementation, or this cast throws.
        SubtitleDecoders decoders = (SubtitleDecoders.Builtin) SubtitleDecoders.DEFAULT_FACTORY;
        // create is only called after supports returns true, so an unsupported format never
        // reaches the decoder factory.
        extractors[0] = decoders.supports(format) ? new SubtitleTrackExtractor(decoders.create(format), format) : new Extractors.UnsupportedExtractor(format);
        return extractors;
    }

    /**
     * Copies a finished task's outcome into the TaskSource: the result on success, and otherwise
     * the error, which must be non-null. The return value is always null.
     */
    @Override
    public Object onTaskDone(PendingTask task) {
        TaskSource taskSource = (TaskSource) this.handler;
        ExecutorService executorService = TaskExecutors.BACKGROUND;
        if (task.isSuccessful()) {
            taskSource.setResult(task.getResult());
        } else {
            Exception error = task.getError();
            Objects.requireNonNull(error);
            taskSource.setError(error);
        }
        return null;
    }

    /**
     * Ignores the uri and headers and builds a new array on every call from the held format.
     */
    @Override
    public TrackExtractor[] buildExtractors(Uri uri, Map map) {
        return buildExtractors();
    }

    /**
     * Runs as SyncGuard guarded work, purging expired entries from the store and returning
     * whatever purgeExpired returns.
     */
    @Override
    public Object execute() {
        return ((PendingEventStore) this.handler).purgeExpired();
    }
}
