/*
 * Works like a two-object callback dispatcher: a selector, a handler and a context object are
 * shared by many interface methods. Each method casts both objects to the types its body needs and
 * then forwards to playback listeners, the event database, tasks, dialogs or analytics. Only
 * accept and the one-argument invoke switch on dispatchId. Every other method has a single body,
 * so the pair of objects must match the interface through which the instance is called.
 */
package app.device.control;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import callbacks.ResultCallback;

import app.account.ApiClient;
import app.account.HighResLoader;
import app.account.PopupDialogFragment;

import app.cloudid.AdapterLinkPresenter;
import app.cloudid.CloudIdView;

import com.pelvilor.manythingviewer.Activities.ActivityImageViewer;

import dialog.MessageDialogFragment;

import handlers.AnalyticsEventCollector;
import handlers.PlaybackEventListener;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import playback.core.PlaybackSettings;
import playback.core.PlayerController;
import playback.decoder.DecoderStats;
import playback.text.CaptionGroup;
import playback.util.EventFlags;
import playback.util.ListenerRegistry;

import app.devices.DeviceLogger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import crash.CrashReportHolder;

import tasks.TaskSource;
import tasks.util.Outcome;

import transport.PayloadEncoding;
import transport.ScheduleCallback;
import transport.context.SendContext;
import transport.guard.SyncGuard;
import transport.store.CursorFunctions;
import transport.store.EventDatabase;

import app.ui.BaseCameraActivity;

public final class TaskDispatcher implements SyncGuard.GuardedWork, EventDatabase.DbFunction,
        ListenerRegistry.Notification, ListenerRegistry.FlushNotification, ScheduleCallback,
        Consumer, Action, HighResLoader.LoadCallback, ResultCallback,
        MessageDialogFragment.CredentialsCallback {
    // selects which callback body runs
    public final int dispatchId;
    /**
     * Second object, whose meaning depends on the method. It can be a send context, a link string,
     * a dialog, a player, a logger or an outcome.
     */
    public final Object context;
    public final Object handler;

    /**
     * The constructor takes the handler first, then the context, then the selector.
     */
    public TaskDispatcher(Object obj, Object obj2, int i) {
        this.dispatchId = i;
        this.handler = obj;
        this.context = obj2;
    }

    /**
     * Wraps the flags together with the collector's event-time map into an EventSet, and reports
     * it to one listener, with the context as the player.
     */
    @Override
    public void invoke(Object obj, EventFlags flags) {
        ((PlaybackEventListener) obj).onEventsReported((PlayerController) this.context, new PlaybackEventListener.EventSet(flags, ((AnalyticsEventCollector) this.handler).eventTimeMap));
    }

    /**
     * If the send context has no id, the method returns FALSE without a query. Otherwise it checks
     * whether any event row carries that id, and LIMIT 1 stops at the first row found. For
     * example, id 7 runs the query with "7" and returns TRUE if at least one event row has
     * context_id 7.
     */
    @Override
    public Object apply(Object obj) {
        EventDatabase store = (EventDatabase) this.handler;
        SendContext sendContext = (SendContext) this.context;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;
        Long jobId = store.findContextId(sQLiteDatabase, sendContext);
        return jobId == null ? Boolean.FALSE : (Boolean) EventDatabase.readCursor(store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{jobId.toString()}), CursorFunctions.HAS_ROW);
    }

    @Override
    public void accept(Object obj) {
        switch (this.dispatchId) {
            case 9: {
                AdapterLinkPresenter cloudIdPresenter = (AdapterLinkPresenter) this.handler;
                String str = (String) this.context;
                // Id 9 passes the response on along with the string stored as context.
                cloudIdPresenter.handleLinkResponse((ApiClient.Response) obj, str);
                return;
            }
            default: {
                Activity activity = (BaseCameraActivity) this.handler;
                PopupDialogFragment dialog = (PopupDialogFragment) this.context;
                Disposable disposable = (Disposable) obj;
                BaseCameraActivity current = BaseCameraActivity.instance;
                Objects.requireNonNull(activity);
                // A null dialog shows nothing. The isAdded check keeps an attached dialog from
                // being shown twice, and any exception from show is caught, leaving the dialog
                // unshown.
                if (dialog != null) {
                    try {
                        if (!dialog.isAdded()) {
                            // The fragment tag is the current millisecond count, so each show gets
                            // a different tag.
                            dialog.show(activity.getFragmentManager(), Long.toString(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            }
        }
    }

    /**
     * Opens the downloaded image in the viewer and hides the loading indicator. Clearing pending
     * last lets the downloader take the next request.
     */
    public void openImageViewer(String path) {
        HighResLoader downloader = (HighResLoader) this.handler;
        BaseCameraActivity activity = (BaseCameraActivity) this.context;
        Objects.requireNonNull(downloader);
        Intent intent = new Intent(activity, ActivityImageViewer.class);
        intent.putExtra("ImagePathKey", path);
        activity.startActivity(intent);
        activity.dismissDialog();
        downloader.pending = false;
    }

    /**
     * The handler string becomes the "key" field of the logged details. Result 1 logs success and
     * any other value logs failure. A null logger logs nothing.
     */
    @Override
    public void onResult(int i) {
        String str = (String) this.handler;
        DeviceLogger analytics = (DeviceLogger) this.context;
        JSONObject details = new JSONObject();
        try {
            details.put("key", str);
        } catch (JSONException unused) {
        }
        if (i == 1) {
            if (analytics != null) {
                analytics.logInfo("clear_devices_success", details);
            }
        } else if (analytics != null) {
            analytics.logInfo("clear_devices_failure", details);
        }
    }

    /**
     * Runs as guarded work and loads the events stored for this send context from the uploader's
     * event store.
     */
    @Override
    public Object execute() {
        RemoveTextClickSpan uploader = (RemoveTextClickSpan) this.handler;
        SendContext sendContext = (SendContext) this.context;
        return uploader.eventStore.loadEvents(sendContext);
    }

    /**
     * The body is picked by dispatchId: 2 sends decoder counters, 3 sends playback settings, 5
     * sends the command set, and any other id sends captions. obj is the listener that is
     * notified.
     */
    @Override
    public void invoke(Object obj) {
        switch (this.dispatchId) {
            case 2: {
                PlaybackEventListener.EventMoment eventTime = (PlaybackEventListener.EventMoment) this.handler;
                DecoderStats stats = (DecoderStats) this.context;
                ((PlaybackEventListener) obj).onCountersEnabled(eventTime, stats);
                ((PlaybackEventListener) obj).onTrackCountersEnabled(eventTime, 1, stats);
                return;
            }
            case 3: {
                PlaybackEventListener.EventMoment eventTime = (PlaybackEventListener.EventMoment) this.handler;
                PlaybackSettings settingsValue = (PlaybackSettings) this.context;
                ((PlaybackEventListener) obj).onPlaybackSettingsChanged(eventTime, settingsValue);
                return;
            }
            case 5: {
                PlaybackEventListener.EventMoment eventTime = (PlaybackEventListener.EventMoment) this.handler;
                PlayerController.CommandSet commands = (PlayerController.CommandSet) this.context;
                ((PlaybackEventListener) obj).onCommandSetChanged(eventTime, commands);
                return;
            }
            default: {
                PlaybackEventListener.EventMoment eventTime = (PlaybackEventListener.EventMoment) this.handler;
                CaptionGroup captions = (CaptionGroup) this.context;
                ((PlaybackEventListener) obj).onCaptions(eventTime, captions);
                return;
            }
        }
    }

    /**
     * A non-null exception fails the task source. Only a null exception sets the held outcome as
     * its result.
     */
    @Override
    public void onSchedule(Exception exc) {
        TaskSource taskSource = (TaskSource) this.handler;
        Outcome outcome = (Outcome) this.context;
        if (exc != null) {
            taskSource.setError(exc);
        } else {
            taskSource.setResult(outcome);
        }
    }

    /**
     * The presenter's view must be a CloudIdView, and the holder's value must be a
     * MessageDialogFragment.
     */
    @Override
    public void run() {
        AdapterLinkPresenter presenter = (AdapterLinkPresenter) this.handler;
        CrashReportHolder request = (CrashReportHolder) this.context;
        presenter.view.setContainedView((MessageDialogFragment) request.value);
    }
}
