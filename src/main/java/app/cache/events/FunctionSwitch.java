/*
 * Bundles many small callbacks behind one class: each instance carries a kind code, and every
 * interface method switches on that code to pick its behaviour, so a kind only makes sense for the
 * methods that have a case or default for it. The branches cover mapping database cursors,
 * wrapping timeouts, choosing backend sets, reading binary images from JSON, dismissing message
 * dialogs, rebuilding media state from Bundles and detecting the device type. No branch shares
 * mutable state; the only field is the immutable kind, so instances are shared as static
 * constants.
 */
package app.cache.events;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;
import android.util.SparseBooleanArray;

import tracks.Item;
import tracks.ItemList;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import streams.ReaderFactory;
import streams.RetryBackend;
import streams.StreamBackend;

import media.Bundleable;
import media.ListAdapterHolder;
import media.MediaMetadata;
import media.MetadataCreators;
import media.SessionState;
import media.TrackOptions;

import ads.AdState;
import app.addcamera.DiscoveryFragment;
import app.camera.setup.CameraPresenter;
import app.evvinor.ui.CameraSelectFragment;
import app.evvinor.ui.InstallationProgressFragment;
import app.dvr.AddDvrFragment;
import backends.Backend;
import backends.BackendFactory;
import bundling.CreatorSwitch;
import io.reactivex.functions.Consumer;
import crash.BinaryImage;
import crash.CrashReport;
import dialog.MessageDialogFragment;
import dispatch.Dispatcher;
import framed.FramedBackend;
import helpers.BundleLists;
import helpers.FlagSet;
import helpers.TimeOffset;
import helpers.TypeDetector;
import json.JsonParser;
import lifecycle.Notifier;
import lifecycle.ResetCounter;
import lifecycle.Resettable;
import payload.PayloadFormat;
import priority.PriorityCodes;
import callbacks.ResultCallback;
import routing.ResultRouter;
import segmented.SegmentedBackend;
import selection.Selector;
import serial.ObjectEncoder;
import simple.SimpleBackend;
import storage.StoreException;
import text.Strings;
import transport.TransportContext;
import transport.TransportContextImpl;

public final class FunctionSwitch implements Analytics2.Transform, Bundleable.Creator, TypeDetector, Resettable.Callback,
        BackendFactory, ResultRouter.Listener, JsonParser.Reader, Dispatcher.Handler,
        MessageDialogFragment.OnResultListener, Consumer, ResultCallback {
    /**
     * Shared instances, one per kind used elsewhere; the constant's name does not change
     * behaviour, only the number passed to the constructor does.
     */
    public static final app.cache.events.FunctionSwitch BACKEND_FACTORY = new app.cache.events.FunctionSwitch(12);
    public static final app.cache.events.FunctionSwitch BUNDLE_PARSER = new app.cache.events.FunctionSwitch(14);
    public static final app.cache.events.FunctionSwitch BUNDLE_PARSER_ALT = new app.cache.events.FunctionSwitch(16);
    public static final app.cache.events.FunctionSwitch CONFIG_STATE_HANDLER = new app.cache.events.FunctionSwitch(7);
    public static final app.cache.events.FunctionSwitch CURSOR_LIST_MAPPER = new app.cache.events.FunctionSwitch(1);
    public static final app.cache.events.FunctionSwitch CURSOR_NON_EMPTY_CHECK = new app.cache.events.FunctionSwitch(2);
    public static final app.cache.events.FunctionSwitch DETAIL_ACTION = new app.cache.events.FunctionSwitch(23);
    public static final app.cache.events.FunctionSwitch DEVICE_INFO_ACTION = new app.cache.events.FunctionSwitch(20);
    public static final app.cache.events.FunctionSwitch DEVICE_TYPE_DETECTOR = new app.cache.events.FunctionSwitch(3);
    public static final app.cache.events.FunctionSwitch EVENT_ACTION = new app.cache.events.FunctionSwitch(25);
    public static final app.cache.events.FunctionSwitch FEATURE_ACTIVITY_HANDLER = new app.cache.events.FunctionSwitch(5);
    public static final app.cache.events.FunctionSwitch LIST_ACTION = new app.cache.events.FunctionSwitch(21);
    public static final app.cache.events.FunctionSwitch LOG_ACTION = new app.cache.events.FunctionSwitch(24);
    public static final app.cache.events.FunctionSwitch NOTIFY_ACTION = new app.cache.events.FunctionSwitch(26);
    public static final app.cache.events.FunctionSwitch PLACEHOLDER_ACTION = new app.cache.events.FunctionSwitch(19);
    public static final app.cache.events.FunctionSwitch PLAYLIST_HANDLER = new app.cache.events.FunctionSwitch(8);
    public static final app.cache.events.FunctionSwitch SCHEDULER_FACTORY = new app.cache.events.FunctionSwitch(11);
    public static final app.cache.events.FunctionSwitch SETTINGS_ACTION = new app.cache.events.FunctionSwitch(22);
    public static final app.cache.events.FunctionSwitch SHADOW_JSON_READER = new app.cache.events.FunctionSwitch(17);
    public static final app.cache.events.FunctionSwitch TIMEOUT_MAPPER = new app.cache.events.FunctionSwitch(0);
    public static final app.cache.events.FunctionSwitch TRACK_BUNDLE_PARSER = new app.cache.events.FunctionSwitch(18);
    public static final app.cache.events.FunctionSwitch TRANSPORT_FACTORY = new app.cache.events.FunctionSwitch(13);
    /**
     * Selects the branch in every switching method; a code with no matching case falls to that
     * method's default.
     */
    public final int kind;

    public FunctionSwitch(int kind) {
        this.kind = kind;
    }

    /**
     * Used as a database transform: the kind decides whether the input is a Throwable to wrap or a
     * Cursor to read.
     */
    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 0: {
                Throwable error = (Throwable) input;
                PayloadFormat unused = Analytics2.FORMAT;
                // Turns a timeout while opening the database into a StoreException that keeps the
                // original error as its cause; this branch never returns.
                throw new StoreException("Timed out while trying to open db.", error);
            }
            case 1: {
                Cursor cursor = (Cursor) input;
                PayloadFormat unused = Analytics2.FORMAT;
                ArrayList list = new ArrayList<>();
                // Walks every remaining row; column 0 is not read, column 1 is the backend name,
                // column 2 the priority code and column 3 the optional extras. An empty cursor
                // yields an empty list.
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityCodes.fromCode(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    // Extras are stored as Base64 text; a null column stays null rather than
                    // becoming an empty array.
                    byte[] bytes = string == null ? null : Base64.decode(string, 0);
                    // The builder is cast to the implementation type because extras are set
                    // directly on its field.
                    TransportContextImpl.Builder implBuilder = (TransportContextImpl.Builder) builder;
                    implBuilder.extras = bytes;
                    list.add(implBuilder.build());
                }
                return list;
            }
            // Kind 2 and any other kind land here, reporting only whether the cursor has at least
            // one row; the cursor's position is not moved.
            default: {
                Cursor cursor = (Cursor) input;
                PayloadFormat unused = Analytics2.FORMAT;
                return cursor.getCount() > 0;
            }
        }
    }

    /**
     * Kind 6 receives a listener and fires its event; every other kind receives a Throwable, reads
     * its message and lets the error stop here without rethrowing.
     */
    @Override
    public void accept(Object result) {
        switch (this.kind) {
            case 6:
                ((Notifier.Listener) result).onEvent();
                return;
            default: {
                Throwable error = (Throwable) result;
                int unused = ActivityEventFlow.debugTag;
                error.getMessage();
                return;
            }
        }
    }

    /**
     * Returns a fresh array on each call, so callers never share backend instances across calls.
     */
    public Backend[] createBackends() {
        switch (this.kind) {
            // Kind 8 supplies no backends at all, leaving the caller with an empty array.
            case 8:
                return new Backend[0];
            case 9:
                return new Backend[]{new FramedBackend(0)};
            case 10:
                return new Backend[]{new SegmentedBackend(0, null, null, Collections.emptyList())};
            case 11:
                return new Backend[]{new SimpleBackend()};
            case 12:
                return new Backend[]{new StreamBackend(0)};
            // Kind 13 and any other unlisted kind get a single retrying backend built from fixed
            // arguments.
            default:
                return new Backend[]{new RetryBackend(1, new TimeOffset(0L), new ReaderFactory(0), 112800)};
        }
    }

    /**
     * Kind 17 hands the reader to the shared parser; all other kinds read one binary-image object
     * and consume it fully, from begin to end.
     */
    @Override
    public Object readFromJson(JsonReader reader) throws IOException {
        switch (this.kind) {
            case 17:
                return JsonParser.parse(reader);
            default: {
                ObjectEncoder unused = JsonParser.ENCODER;
                reader.beginObject();
                Long baseAddress = null;
                Long size = null;
                String name = null;
                String uuid = null;
                // Keys may come in any order; a repeated key overwrites the value read earlier.
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    switch (key) {
                        case "name": {
                            name = reader.nextString();
                            // A null name fails here with its own message, before the
                            // required-property check below.
                            Objects.requireNonNull(name, "Null name");
                            break;
                        }
                        case "size":
                            size = reader.nextLong();
                            break;
                        case "uuid": {
                            // The uuid arrives Base64 encoded and is decoded to text with the
                            // crash report's charset; it is optional, so a missing uuid stays
                            // null.
                            byte[] bytes = Base64.decode(reader.nextString(), 2);
                            uuid = new String(bytes, CrashReport.CHARSET);
                            break;
                        }
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            break;
                        default:
                            // Unknown keys are skipped so extra fields in the JSON do not break
                            // parsing.
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                // Collects every missing required field into one message. For example, with
                // baseAddress present but size and name absent, missing becomes " size" then "
                // size name", giving "Missing required properties: size name".
                String missing;
                if (baseAddress == null) {
                    missing = " baseAddress";
                } else {
                    missing = "";
                }
                if (size == null) {
                    missing = Strings.concat(missing, " size");
                }
                if (name == null) {
                    missing = Strings.concat(missing, " name");
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException(Strings.concat("Missing required properties:", missing));
                }
                // Reached only when baseAddress, size and name are all set; the last argument is
                // always null.
                return new BinaryImage(baseAddress, size, name, uuid, null);
            }
        }
    }

    /**
     * Kind 23 dismisses only for result id 1; every other kind dismisses whatever the id.
     */
    @Override
    public void onResult(int id, MessageDialogFragment dialog) {
        switch (this.kind) {
            case 20: {
                int unused = ActivityDeviceList.INITIAL_VALUE;
                dialog.dismiss();
                return;
            }
            case 22: {
                int unused = InstallationProgressFragment.initialState;
                dialog.dismiss();
                return;
            }
            case 23: {
                int unused = CameraSelectFragment.NO_ARG;
                // Any other id leaves the dialog open.
                if (id == 1) {
                    dialog.dismiss();
                }
                return;
            }
            case 24: {
                int unused = AddDvrFragment.DEFAULT_STATE;
                dialog.dismiss();
                return;
            }
            default: {
                int unused = DiscoveryFragment.DEFAULT_REQUEST;
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * Rebuilds a stored object from a Bundle; each branch reads fixed keys and substitutes a
     * default object when a nested bundle is absent, so a partly filled bundle still yields a
     * value.
     */
    @Override
    public Bundleable fromBundle(Bundle bundle) {
        switch (this.kind) {
            case 3: {
                // The session id defaults to an empty string when absent.
                String string = bundle.getString(SessionState.keyFor(0), "");
                Objects.requireNonNull(string);
                Bundle settingsBundle = bundle.getBundle(SessionState.keyFor(1));
                // Each nested part is rebuilt by its own creator only when present; otherwise its
                // UNSET or EMPTY constant is used.
                SessionState.Settings settings = settingsBundle == null ? SessionState.Settings.UNSET
                        : (SessionState.Settings) ((CreatorSwitch) SessionState.Settings.CREATOR).fromBundle(settingsBundle);
                Bundle metadataBundle = bundle.getBundle(SessionState.keyFor(2));
                MediaMetadata metadata = metadataBundle == null ? MediaMetadata.EMPTY
                        : (MediaMetadata) ((MetadataCreators) MediaMetadata.CREATOR).fromBundle(metadataBundle);
                Bundle segmentBundle = bundle.getBundle(SessionState.keyFor(3));
                SessionState.SegmentState segment = segmentBundle == null ? SessionState.SegmentState.UNSET
                        : (SessionState.SegmentState) ((SegmentCreators) SessionState.Segment.CREATOR).fromBundle(segmentBundle);
                Bundle extrasBundle = bundle.getBundle(SessionState.keyFor(4));
                SessionState.Extras extras;
                if (extrasBundle == null) {
                    extras = SessionState.Extras.EMPTY;
                } else {
                    SessionState.Extras unused = SessionState.Extras.EMPTY;
                    extras = (SessionState.Extras) ExtrasCreators.EXTRAS.fromBundle(extrasBundle);
                }
                // The third constructor argument is always null in this path.
                return new SessionState(string, segment, null, settings, metadata, extras);
            }
            case 4: {
                ListAdapterHolder.Data unused = ListAdapterHolder.Data.EMPTY;
                // Integer.toString(0, 36) is just "0", the key the selected indices are stored
                // under.
                ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(Integer.toString(0, 36));
                ListAdapterHolder.Data data;
                if (integerArrayList == null) {
                    data = ListAdapterHolder.Data.EMPTY;
                } else {
                    // Each stored index becomes a true entry; a missing list gives the EMPTY data
                    // instead of an empty flag set.
                    SparseBooleanArray array = new SparseBooleanArray();
                    for (int i = 0; i < integerArrayList.size(); i++) {
                        array.append(integerArrayList.get(i).intValue(), true);
                    }
                    data = new ListAdapterHolder.Data(new FlagSet(array, null), null);
                }
                return data;
            }
            case 5: {
                int index = bundle.getInt(TrackOptions.Period.keyFor(0), 0);
                // Absent values default to index 0, a duration sentinel one above Long.MIN_VALUE,
                // position 0, flag false and no ad state.
                long duration = bundle.getLong(TrackOptions.Period.keyFor(1), -9223372036854775807L);
                long position = bundle.getLong(TrackOptions.Period.keyFor(2), 0L);
                boolean flag = bundle.getBoolean(TrackOptions.Period.keyFor(3));
                Bundle adBundle = bundle.getBundle(TrackOptions.Period.keyFor(4));
                AdState adState = adBundle != null ? (AdState) ((CreatorSwitch) AdState.CREATOR).fromBundle(adBundle) : AdState.NONE;
                TrackOptions.Period period = new TrackOptions.Period();
                // The first two fields are left null; only the numeric state and the ad state
                // survive the round trip.
                period.set(null, null, index, duration, position, adState, flag);
                return period;
            }
            case 14: {
                ItemList unused = ItemList.EMPTY;
                ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                // Items are read from the parcelable list under key "0" and each is converted back
                // with the item creator; a missing list yields an empty ItemList.
                return parcelableArrayList == null ? new ItemList()
                        : new ItemList((Item[]) BundleLists.fromBundles(Item.CREATOR, parcelableArrayList).toArray(new Item[0]));
            }
            // Kinds 16, 18 and any other unlisted kind rebuild selector parameters from the whole
            // bundle.
            default: {
                Selector.Params unused = Selector.Params.DEFAULT;
                return new Selector.Params.Builder(bundle, null).build();
            }
        }
    }

    /**
     * Every branch calls createBackends, so the uri and map never affect the result; the kind
     * alone picks the backends.
     */
    @Override
    public Backend[] create(Uri uri, Map hashMap) {
        switch (this.kind) {
            case 8:
                return createBackends();
            case 9:
                return createBackends();
            case 10:
                return createBackends();
            case 11:
                return createBackends();
            case 12:
                return createBackends();
            default:
                return createBackends();
        }
    }

    /**
     * Returns a short type label from system features, whatever the kind; the first match wins, so
     * a device reporting both TV and watch features is labelled tv.
     */
    @Override
    public String detectDeviceType(Object context) {
        String str = "";
        if (((Context) context).getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        // Each later check is gated by the API level at which that feature name was introduced, so
        // older releases are never queried for it.
        if (Build.VERSION.SDK_INT >= 20 && ((Context) context).getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (Build.VERSION.SDK_INT >= 23 && ((Context) context).getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        // A device with none of these features, or below API 26 at this step, gets the empty
        // string.
        if (Build.VERSION.SDK_INT < 26 || !((Context) context).getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return str;
        }
        return "embedded";
    }

    @Override
    public void onReset() {
        int unused = ResetCounter.count;
    }

    @Override
    public void onResult(int status) {
        int unused = CameraPresenter.UNSET_FLAG;
    }
}
