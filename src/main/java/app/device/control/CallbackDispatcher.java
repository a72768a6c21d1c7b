package app.device.control;

import android.net.Uri;
import android.os.Bundle;

import billing.BillingOutcome;
import billing.PurchasesListener;
import app.util.PurchaseInfo;
import billing.store.ImageLoader;

import callbacks.ResultCallback;

import app.addcamera.CameraListFragment;
import cameras.DeviceTask;
import app.addcamera.DiscoveryController;
import cameras.control.DeviceControl;

import cloud.AccountConfig;
import app.account.ApiClient;

import cloudid.CloudIdPresenter;
import app.cloudid.CloudIdView;

import com.arthenica.mobileffmpeg.Config;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import devices.cache.DeviceCacheStore;

import dialogs.ChoiceDialog;

import dvr.RecorderClient;
import dvr.RecorderConnection;
import dvr.ResponseListener;
import dvr.setup.DvrInstallConfig;

import events.EventListener;
import events.bridge.AnalyticsBridge;

import ffmpeg.callback.CommandCallback;

import greeting.HelloPresenter;

import handlers.RequestCallback;

import app.evvinor.ui.CameraSelectFragment;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import mvp.BasePresenter;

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

import presenters.CameraListPresenter;

import reactive.Job;
import reactive.ThreadScheduler;
import reactive.disposables.DisposableGroup;
import reactive.disposables.DisposableHandle;
import reactive.functions.ValueCallback;
import reactive.functions.ValueMapper;
import reactive.operators.CallableJob;
import reactive.schedulers.SchedulerPool;

import recorder.RecorderController;

import settings.SettingsAction;
import settings.SettingsHandler;

import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskSource;
import tasks.util.TaskExecutors;

import transport.guard.SyncGuard;
import transport.store.PendingEventStore;

import ui.base.BaseActivity;
import ui.base.BaseFragment;

import cloud.pelrerix.UnlinkFragment;

import video.export.ClipExporter;
import video.export.ExportCallbacks;
import video.export.ExportStatusListener;

/**
 * Single-object counterpart of TaskDispatcher. dispatchId picks the body for accept, onResult and
 * onButton.
 */
public final class CallbackDispatcher implements SyncGuard.GuardedWork, PlayerCore.UpdateListener,
        ListenerRegistry.Notification, ExtractorSource, SourceFactory.ExtractorSupplier, EventListener,
        TaskContinuation, RecorderConnection.AddressListener, ResponseListener, PurchasesListener, ValueCallback,
        ValueMapper, ChoiceDialog.ButtonListener, ResultCallback, CommandCallback {
    // selects which callback body runs
    public final int dispatchId;
    public final Object handler;

    public CallbackDispatcher(Object obj, int i) {
        this.dispatchId = i;
        this.handler = obj;
    }

    /**
     * Restores a plan from existing purchases, and only code 0 is treated as success. Each upgrade
     * id gets "_sub" appended and is lowercased before lookup, so "Pro" is looked up as "pro_sub".
     */
    @Override
    public void onPurchasesResult(BillingOutcome result, List list) {
        ActivityMyPlan.RestoreClickListener listener = (ActivityMyPlan.RestoreClickListener) this.handler;
        Objects.requireNonNull(listener);
        if (result.code == 0) {
            try {
                // A fresh ImageLoader(1) replaces any earlier cloudSession before the lookup
                // starts.
                listener.outer.cloudSession = new ImageLoader(1);
                ArrayList arrayList = new ArrayList<>();
                int i = 0;
                for (int j = 0; j < listener.outer.upgradeIds.size(); j++) {
                    String productId = (String) listener.outer.upgradeIds.get(j) + "_sub";
                    ImageLoader inventory = listener.outer.cloudSession;
                    String lowerId = productId.toLowerCase();
                    if (inventory.purchases.containsKey(lowerId)) {
                        arrayList.add(productId.toLowerCase());
                    }
                }
                // When several upgrades are owned, str ends at the last match, so only the last
                // one in upgradeIds order is recorded. A match that maps to null makes
                // requireNonNull throw, and the catch below absorbs that.
                if (arrayList.size() > 0) {
                    String str = null;
                    for (; i < arrayList.size(); i++) {
                        str = (String) arrayList.get(i);
                        Objects.requireNonNull((PurchaseInfo) listener.outer.cloudSession.purchases.get(str));
                    }
                    PurchaseInfo purchaseInfo = (PurchaseInfo) listener.outer.cloudSession.purchases.get(str);
                    ActivityMyPlan.recordPurchase(listener.outer, purchaseInfo, "restore");
                }
            } catch (Exception e) {
                // Any exception ends the restore without recording a purchase.
                boolean bool = ActivityMyPlan.purchaseInProgress;
                e.toString();
            }
        } else {
            boolean bool2 = ActivityMyPlan.purchaseInProgress;
        }
    }

    /**
     * The incoming response is ignored. The request is a GET to the account's fetchsettings
     * endpoint; for example apiBase "B" and uid "42" give "B/fetchsettings?uid=42".
     */
    @Override
    public Object apply(Object obj) {
        DeviceCacheStore deviceCacheStore = (DeviceCacheStore) this.handler;
        ApiClient.Response response = (ApiClient.Response) obj;
        HttpService httpService = deviceCacheStore.httpService;
        AccountConfig account = deviceCacheStore.account;
        Objects.requireNonNull(httpService);
        return androidx.recyclerview.widget.b_2.c("GET", String.format("%s/fetchsettings?uid=%s", account.apiBase, account.uid), null,
                null, null);
    }

    @Override
    public void accept(Object obj) {
        // Id 11 and the default show a message once subscribed. Id 16 reads the error message and
        // does nothing more. Id 18 reports error code -1 with the throwable's text.
        switch (this.dispatchId) {
            case 11: {
                BaseActivity activitySettings = (ActivitySettingsNew) this.handler;
                DisposableHandle disposable = (DisposableHandle) obj;
                String[] strArr = ActivitySettingsNew.resolutionLabels;
                activitySettings.showMessageDialog("", "", 3, null);
                return;
            }
            case 16: {
                DiscoveryController controller = (DiscoveryController) this.handler;
                Throwable throwable = (Throwable) obj;
                Objects.requireNonNull(controller);
                throwable.getMessage();
                return;
            }
            case 18: {
                BasePresenter presenter = (CloudIdPresenter) this.handler;
                Throwable throwable = (Throwable) obj;
                ((CloudIdView) presenter.view).onError(-1, throwable.toString());
                return;
            }
            default: {
                SettingsHandler settingsHandler = (SettingsAction) this.handler;
                DisposableHandle disposable = (DisposableHandle) obj;
                settingsHandler.activity.showNotice("", "", 3);
                return;
            }
        }
    }

    @Override
    public void onComplete(long j, int i) {
        ClipExporter exporter = (ClipExporter) this.handler;
        Objects.requireNonNull(exporter);
        // Return codes 0 and 255 both report status 3. Any other code reports status 2 and passes
        // the code and the library's output to the failure callback.
        if (i == 0) {
            ClipExporter.Listener listener = exporter.listener;
            if (listener != null) {
                ExportStatusListener statusListener = ((ExportCallbacks) listener).statusListener;
                if (statusListener != null) {
                    ((ActivityCoverFlowStream.ExportClickListener.StatusCallback) statusListener).onStatus(3);
                }
            }
        } else if (i == 255) {
            ClipExporter.Listener listener = exporter.listener;
            if (listener != null) {
                ExportStatusListener statusListener = ((ExportCallbacks) listener).statusListener;
                if (statusListener != null) {
                    ((ActivityCoverFlowStream.ExportClickListener.StatusCallback) statusListener).onStatus(3);
                }
            }
        } else {
            String.format("Async command execution failed with returnCode=%d.", Integer.valueOf(i));
            Config.c(4);
            ClipExporter.Listener listener = exporter.listener;
            if (listener != null) {
                // This runs only when a listener is set. A missing status listener still lets the
                // failure callback run.
                String output = Config.b();
                ExportCallbacks callbacks = (ExportCallbacks) listener;
                ExportStatusListener statusListener = callbacks.statusListener;
                if (statusListener != null) {
                    ((ActivityCoverFlowStream.ExportClickListener.StatusCallback) statusListener).onStatus(2);
                }
                callbacks.resultCallback.onFailure(i, output);
            }
        }
    }

    @Override
    public void onEvent(String localId, Bundle bundle) {
        ((AnalyticsBridge) this.handler).listener.onEvent(localId, bundle);
    }

    @Override
    public void onResult(int i) {
        switch (this.dispatchId) {
            case 14: {
                RecorderController controller = (RecorderController) this.handler;
                // 1 means connected. Any other value releases the player, refreshes the view and
                // saves the current recorder.
                if (i == 1) {
                    controller.view.onConnected();
                } else {
                    controller.player.release();
                    controller.view.refresh();
                    controller.saveRecorder(controller.recorder);
                }
                return;
            }
            default: {
                HelloPresenter presenter = (HelloPresenter) this.handler;
                // On 1, pending is cleared and a DeviceTask for the current device index runs on
                // the background scheduler. Its handle joins disposables so it is disposed with
                // the group.
                if (i == 1) {
                    DeviceControl deviceControl = presenter.deviceControl;
                    deviceControl.pending = false;
                    DisposableGroup disposables = deviceControl.disposables;
                    int deviceIndex = deviceControl.deviceIndex;
                    DeviceTask task = new DeviceTask(deviceControl, deviceIndex, 1);
                    Job job = new CallableJob<>(task);
                    ThreadScheduler scheduler = SchedulerPool.background;
                    disposables.add(job.runOn(scheduler).deliverOn(scheduler).start());
                } else {
                    presenter.analytics().logAction("hello_action_failure");
                    presenter.view.showError();
                }
                return;
            }
        }
    }

    @Override
    public void onButton(int i, ChoiceDialog dialog) {
        switch (this.dispatchId) {
            case 13: {
                CameraSelectFragment.ConfirmListener listener = (CameraSelectFragment.ConfirmListener) this.handler;
                Objects.requireNonNull(listener);
                // Only button 0 confirms. The list is refreshed from the source's current value,
                // then the progress view becomes invisible.
                if (i == 0) {
                    CameraSelectFragment fragment = listener.outer;
                    fragment.cameraList.update(fragment.source.current());
                    listener.outer.binding.progressView.setVisibility(4);
                }
                // The dialog is closed for every button, confirmed or not.
                dialog.close(false, false);
                return;
            }
            case 15: {
                BaseFragment fragment = (CameraListFragment) this.handler;
                int screenId = CameraListFragment.screenId;
                Objects.requireNonNull(fragment);
                // Only button 0 reloads the camera list, and any other button just closes the
                // dialog.
                if (i == 0) {
                    ((CameraListPresenter) fragment.presenter).reload();
                }
                dialog.close(false, false);
                return;
            }
            default: {
                // This branch ignores the button index and leaves the dialog open.
                UnlinkFragment fragment = (UnlinkFragment) this.handler;
                int screenId = UnlinkFragment.screenId;
                Objects.requireNonNull((unlink.d_2) fragment.presenter);
                // The unlink time is saved in private preferences named after the presenter class,
                // then the host activity finishes.
                PelvilorApplication.instance.getSharedPreferences(unlink.d_2.class.getSimpleName(), 0).edit()
                        .putLong("lastUnlinkMs", System.currentTimeMillis()).apply();
                fragment.hostActivity().finish();
                return;
            }
        }
    }

    @Override
    public void invoke(Object obj) {
        MetadataBundle metadata = (MetadataBundle) this.handler;
        ((PlayerController.Listener) obj).onMetadata(metadata);
    }

    @Override
    public void onAddressConnected() {
        RecorderConnection connection = (RecorderConnection) this.handler;
        boolean debug = RecorderConnection.debug;
        Objects.requireNonNull(connection);
        // Logs the chosen address before asking the camera for its status.
        connection.logMessage("Using address: [" + connection.config.address + "]");
        connection.checkCameraStatus();
    }

    @Override
    public void onResponse(String s) {
        DvrInstallConfig installConfig = (DvrInstallConfig) this.handler;
        Objects.requireNonNull(installConfig);
        // "CONNECTION_ERROR" marks the host unreachable. Only that path also sets the stored
        // status to offline.
        if (!s.equals("CONNECTION_ERROR")) {
            try {
                RecorderClient client = new RecorderClient(installConfig.host(), installConfig.credentials);
                installConfig.client = client;
                DeferredCall call = new DeferredCall(installConfig, 10);
                client.http.request("GET", "/ISAPI/System/deviceInfo", null, null, new RequestCallback(client, call, 4));
            } catch (UnknownHostException e) {
                e.toString();
                installConfig.listener.onStatus("OFFLINE");
            }
            // A second client replaces installConfig.client, so this one is kept while the
            // deviceInfo request runs on the first. An unknown host in either attempt reports
            // OFFLINE without touching the stored status.
            try {
                RecorderClient client = new RecorderClient(installConfig.host(), installConfig.credentials);
                installConfig.client = client;
                client.fetchStatus(new CallbackRelay(installConfig, 7));
            } catch (UnknownHostException e) {
                e.toString();
                installConfig.listener.onStatus("OFFLINE");
            }
        } else {
            installConfig.listener.onStatus("OFFLINE");
            installConfig.setStatus("offline");
        }
    }

    public TrackExtractor[] buildExtractors() {
        TrackFormat format = (TrackFormat) this.handler;
        TrackExtractor[] extractors = new TrackExtractor[1];
        SubtitleDecoders decoders = (SubtitleDecoders.Builtin) SubtitleDecoders.DEFAULT_FACTORY;
        // Always returns exactly one extractor. Unsupported formats get an UnsupportedExtractor
        // carrying the format instead of an empty array.
        extractors[0] = decoders.supports(format) ? new SubtitleTrackExtractor(decoders.create(format), format) : new Extractors.UnsupportedExtractor(format);
        return extractors;
    }

    @Override
    public Object onTaskDone(PendingTask task) {
        TaskSource taskSource = (TaskSource) this.handler;
        ExecutorService executorService = TaskExecutors.BACKGROUND;
        // A failed task must carry an error, otherwise requireNonNull throws.
        if (task.isSuccessful()) {
            taskSource.setResult(task.getResult());
        } else {
            Exception error = task.getError();
            Objects.requireNonNull(error);
            taskSource.setError(error);
        }
        return null;
    }

    @Override
    public TrackExtractor[] buildExtractors(Uri uri, Map map) {
        // The uri and map are ignored, so every source gets the same subtitle extractor.
        return buildExtractors();
    }

    @Override
    public Object execute() {
        // Guarded work that purges expired pending events and returns the store's result.
        return ((PendingEventStore) this.handler).purgeExpired();
    }
}
