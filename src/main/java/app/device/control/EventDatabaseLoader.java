/*
 * Loads, filters and reports data for playback, event storage and recorder setup through one class
 * whose methods each read firstArg and secondArg as different types. apply reads a context's
 * events from SQLite in two queries, first the rows and then their metadata, and swaps each event
 * that has metadata for a copy that carries it. createChildren turns a group of video formats into
 * quality options, marking which ones fit a size limit derived from the view. onResponse parses a
 * recorder's input channel status, stores counts on AccountManager and reports them through
 * ActivityCallbacks.setDisplaySize. accept, call and complete forward errors, sent markers and
 * playback events to their receivers.
 */
package app.device.control;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.account.AccountManager;
import app.account.CameraDevice;
import cache.CachedData;
import checks.ImageFailReason;
import collect.ItemCollection;
import collect.ItemList;
import kotlin.jvm.internal.Intrinsics;
import devices.DeviceListHolder;
import app.cache.events.CaSetupCallback;
import events.EventDatabase;
import events.EventRecord;
import events.EventWithMetadata;
import io.reactivex.functions.Consumer;
import hikvision.setup.RecorderSetup;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.ResponseHandler;
import app.install.InstallSession;
import media.ResponseContext;
import playback.PlaybackCallbacks;
import selection.QualitySelector;
import source.FormatGroup;
import source.LoadInfo;
import store.SessionStore;
import transport.EventContext;
import transport.EventData;
import util.MathUtils;
import util.Requester;
import video.VideoSize;

public final class EventDatabaseLoader
        implements SessionStore.Section, EventDatabase.Transform, Requester.Event, QualitySelector.Choice.Factory,
        ResponseHandler, Consumer {
    /**
     * Captured values whose meaning depends on the method called; kind is read only by complete.
     */
    public final Object firstArg, secondArg;
    public final int kind;

    public EventDatabaseLoader(Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public Object apply(Object value) {
        EventDatabase outer = (EventDatabase) firstArg;
        EventContext cls = (EventContext) secondArg;
        SQLiteDatabase db = (SQLiteDatabase) value;
        Objects.requireNonNull(outer);
        ArrayList<EventRecord> records = new ArrayList<>();
        // Without a stored id for the context the event query is skipped and records stays empty.
        Long contextId = outer.findContextId(db, cls);

        if (contextId != null) {
            // Rows are capped at the retention load limit and turned into EventRecords by a
            // CaSetupCallback that fills records.
            Cursor cursor = db.query("events", new String[]{"_id", "transport_name", "timestamp_ms",
                            "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                    "context_id = ?", new String[]{contextId.toString()}, null, null, null,
                    String.valueOf(outer.retention.getLoadLimit()));
            EventDatabase.forEachRow(cursor, new CaSetupCallback(outer, records, cls, 0));
        }

        Map<Long, Set<EventDatabase.Metadata>> metadataSetMap = new HashMap<>();
        // Ids are inlined as numbers, for example records with ids 4 and 7 give "event_id IN
        // (4,7)"; with no records the clause is "event_id IN ()", which SQLite accepts and which
        // matches no rows.
        StringBuilder selection = new StringBuilder("event_id IN (");
        int varsAdded = 0;

        while (varsAdded < records.size()) {
            selection.append(records.get(varsAdded).getId());
            varsAdded++;
            if (varsAdded < records.size()) {
                selection.append(',');
            }
        }
        selection.append(')');

        Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"},
                selection.toString(), null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                // Metadata rows are grouped by event id, creating a set the first time an id is
                // seen.
                Set<EventDatabase.Metadata> metadataSet = metadataSetMap.get(rowId);
                if (metadataSet == null) {
                    metadataSet = new HashSet<>();
                    metadataSetMap.put(rowId, metadataSet);
                }

                metadataSet.add(new EventDatabase.Metadata(cursor.getString(1), cursor.getString(2), null));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }

        // replace every event that has metadata with a copy carrying it
        ListIterator iter = records.listIterator();
        while (iter.hasNext()) {
            EventRecord rec = (EventRecord) iter.next();
            if (!metadataSetMap.containsKey(rec.getId())) {
                continue;
            }
            // The event is copied through its builder and every name/value pair from its set is
            // added before the new record is built with the same id and context.
            EventData.Builder builder = rec.getEvent().toBuilder();
            for (EventDatabase.Metadata metadata : metadataSetMap.get(rec.getId())) {
                builder.addMetadata(metadata.name, metadata.value);
            }
            long id = rec.getId();
            EventContext context = rec.getContext();
            EventData event = builder.build();
            EventWithMetadata cls2 = new EventWithMetadata(id, context, event);
            iter.set(cls2);
        }
        return records;
    }

    @Override
    public void accept(Object value) {
        DeviceListHolder outer = (DeviceListHolder) firstArg;
        CameraDevice camera = (CameraDevice) secondArg;
        Throwable error = (Throwable) value;

        Intrinsics.checkNotNull(outer, "this$0");
        Intrinsics.checkNotNull(camera, "$device");
        // The error's message is shown against the device the failed request was for; both
        // captured values are checked for null first.
        outer.showError(error.getMessage(), camera);
    }

    @Override
    public List createChildren(int indexInBar, FormatGroup viewHolder, int[] measureSpec) {
        QualitySelector.Parameters outer = (QualitySelector.Parameters) firstArg;
        int[] param = (int[]) secondArg;
        // Minimum size for this track, taken from secondArg at indexInBar.
        int minSize = param[indexInBar];
        int viewWidth = outer.viewWidth;
        int viewHeight = outer.viewHeight;
        boolean aspectRatio = outer.swapForOrientation;
        // The area limit applies only when both view dimensions are set; with either at
        // Integer.MAX_VALUE, smallestAreaUsed stays MAX_VALUE and every option fits.
        boolean allowUpscaling = viewWidth != Integer.MAX_VALUE && viewHeight != Integer.MAX_VALUE;
        int smallestAreaUsed = Integer.MAX_VALUE;

        // find the smallest area that still fills at least 98% of the view
        if (allowUpscaling) {
            int size = Integer.MAX_VALUE;

            for (int i = 0; i < viewHolder.length; i++) {
                ResponseContext view = viewHolder.formats[i];
                int vidWidth = view.width;
                if (vidWidth > 0) {
                    int vidHeight = view.height;
                    if (vidHeight > 0) {
                        int reqWidth = viewWidth;
                        int reqHeight = viewHeight;
                        // When swapping is on and the format's orientation differs from the
                        // view's, the requested width and height are exchanged.
                        if (aspectRatio) {
                            boolean wideView = vidWidth > vidHeight;
                            boolean wideRequest = reqWidth > reqHeight;
                            if (wideView != wideRequest) {
                                int temp = reqWidth;
                                reqWidth = reqHeight;
                                reqHeight = temp;
                            }
                        }
                        Point constrainedSize;
                        // Scales the request to the format's aspect ratio, rounding up; for a
                        // 1920x1080 view and a 1280x720 format, 1280*1080 equals 1920*720, so the
                        // target is (1920, ceil(1920*720/1280)) = (1920, 1080).
                        if (vidWidth * reqHeight >= reqWidth * vidHeight) {
                            constrainedSize = new Point(reqWidth, MathUtils.ceilDiv(reqWidth * vidHeight, vidWidth));
                        } else {
                            constrainedSize = new Point(MathUtils.ceilDiv(reqHeight * vidWidth, vidHeight), reqHeight);
                        }

                        int dimArea = view.width * view.height;
                        // A format counts if it reaches 98% of that target on both axes, such as
                        // 1920 >= 1881 and 1080 >= 1058; 1280x720 misses, 1920x1080 qualifies with
                        // area 2073600, and the smallest qualifying area wins.
                        if (view.width >= (int) ((float) constrainedSize.x * 0.98f)
                                && view.height >= (int) ((float) constrainedSize.y * 0.98f)) {
                            if (dimArea < size) {
                                size = dimArea;
                            }
                        }
                    }
                }
            }
            // If no format qualifies, size is still MAX_VALUE and the limit is dropped.
            smallestAreaUsed = size;
        }

        ImageFailReason.checkNonNegative(4, "initialCapacity");
        // Starts with room for four options and grows via expandedCapacity when a group has more
        // formats.
        Object[] objArray = new Object[4];

        int childNumber = 0;
        for (int k = 0; k < viewHolder.length; k++) {
            ResponseContext child = viewHolder.formats[k];
            int vidSize = -1;
            // Formats with an unknown width or height keep vidSize -1 and fail the check whenever
            // an area limit is set.
            if (child.width != -1 && child.height != -1) {
                vidSize = child.width * child.height;
            }

            boolean fitsConstraints = smallestAreaUsed == Integer.MAX_VALUE
                    || (vidSize != -1 && vidSize <= smallestAreaUsed);

            // measureSpec must have an entry for every format index; each option records whether
            // it fits the area limit.
            QualitySelector.Option wrappedChild = new QualitySelector.Option(indexInBar, viewHolder, k, outer,
                    measureSpec[k], minSize, fitsConstraints);

            int nextChildNum = childNumber + 1;
            if (objArray.length < nextChildNum) {
                objArray = Arrays.copyOf(objArray,
                        ItemCollection.Builder.expandedCapacity(objArray.length, nextChildNum));
            }
            objArray[childNumber] = wrappedChild;
            childNumber = nextChildNum;
        }
        // Only the first childNumber slots are wrapped, so spare capacity in the array is not
        // exposed.
        return ItemList.asList(objArray, childNumber);
    }

    @Override
    public Object call() {
        RemoveTextClickSpan outer = (RemoveTextClickSpan) this.firstArg;
        Iterable list = (Iterable) this.secondArg;

        // Marks the given events as sent through the span's loader and returns nothing.
        outer.loader.markSent(list);
        return null;
    }

    @Override
    public void complete(Object listener) {
        switch (kind) {
            case 2:
                ((PlaybackCallbacks) listener).onLoaded((PlaybackCallbacks.Listener) firstArg, (LoadInfo) secondArg);
                break;
            case 3:
                ((PlaybackCallbacks) listener).onCached((PlaybackCallbacks.Listener) firstArg, (CachedData) secondArg);
                break;
            case 4:
                ((PlaybackCallbacks) listener).onListed((PlaybackCallbacks.Listener) firstArg, (List) secondArg);
                break;
            case 5:
                ((PlaybackCallbacks) listener).onError((PlaybackCallbacks.Listener) firstArg, (Exception) secondArg);
                break;
            default: {
                PlaybackCallbacks.Listener eventTime = (PlaybackCallbacks.Listener) firstArg;
                VideoSize size = (VideoSize) secondArg;
                PlaybackCallbacks callbacks = (PlaybackCallbacks) listener;
                // Any other kind reports the start first and then the state change with the size's
                // width, height, rotation and pixel ratio.
                callbacks.onStarted(eventTime, size);
                callbacks.onStateChanged(eventTime, size.width, size.height, size.rotation, size.pixelRatio);
                break;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        RecorderSetup outer = (RecorderSetup) firstArg;
        // secondArg is declared as a setup step but is cast to ActivityCallbacks for each report.
        InstallSession.SetupStep _return = (InstallSession.SetupStep) secondArg;

        // Each path ends in one setDisplaySize call: true with the counters after an OK response
        // that parses, and false, 0, 0 otherwise.
        if (outer.isOkResponse(response)) {
            DigestHttpClient.HttpResponse netResponse = DigestHttpClient.parseResponse(response);

            try {
                JSONObject jInputChannelStatusList = new JSONObject();
                jInputChannelStatusList = XML.toJSONObject(netResponse.body).getJSONObject("InputProxyChannelStatusList");
                JSONArray jInputChannelStatus = jInputChannelStatusList.optJSONArray("InputProxyChannelStatus");
                // A single InputProxyChannelStatus element becomes an object, so it is wrapped in
                // an array; any other shape throws and the catch reports failure.
                if (jInputChannelStatus == null) {
                    jInputChannelStatus = new JSONArray().put(jInputChannelStatusList.getJSONObject("InputProxyChannelStatus"));
                }
                // pendingCount becomes the number of status entries and bounds the counting loop.
                AccountManager.instance.pendingCount = jInputChannelStatus.length();

                // count the channels that are connected or still being connected
                for (int i = 0; i < AccountManager.instance.pendingCount; i++) {
                    JSONObject jCurrentStatus = jInputChannelStatus.getJSONObject(i);
                    if (jCurrentStatus != null) {
                        // A missing chanDetectResult throws JSONException, which sends the false,
                        // 0, 0 report instead of counts.
                        String sOnlineStatus = jCurrentStatus.getString("chanDetectResult");
                        if (sOnlineStatus.contentEquals("connect") ||
                                sOnlineStatus.contentEquals("poePortDetecting") ||
                                sOnlineStatus.contentEquals("connecting")) {
                            // Each channel reported as "connect", "poePortDetecting" or
                            // "connecting" adds one; statuses connect, offline and connecting give
                            // 2 of 3.
                            AccountManager.instance.retryCount++;
                        }
                    }
                }
                ((ActivityCallbacks) _return).setDisplaySize(true, AccountManager.instance.pendingCount,
                        AccountManager.instance.retryCount);

            } catch (JSONException e) {
                e.toString();
                ((ActivityCallbacks) _return).setDisplaySize(false, 0, 0);
            }
        } else {
            if (response.contains("401 ") || response.contains("403 ")) {

            } else if (response.contains("405 ")) {

            }

            try {
                // Parsing errors here are caught, so the failure report below is still sent.
                JSONObject json = XML.toJSONObject(DigestHttpClient.parseResponse(response).body);
                String status = json.optString("subStatusCode");
                if (status != null) {
                    if (status.equals("notActivated")) {
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
            ((ActivityCallbacks) _return).setDisplaySize(false, 0, 0);
        }
    }
}
