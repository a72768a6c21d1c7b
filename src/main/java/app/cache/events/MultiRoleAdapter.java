/*
 * A stateless adapter whose single field, kind, selects the branch each interface method runs, so
 * one class acts as cursor reader, bundle decoder, extractor factory, consumer, dialog listener
 * and codec scorer. The static instances each fix one kind value. Methods that never read kind
 * behave the same for every instance. Each branch casts its argument to the type it expects, so
 * calling a method that does not match the instance's role fails with ClassCastException.
 */
package app.cache.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;

import b3.h0_2;
import b3.p0_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import m6.i0_2;

import media.a2_2;
import media.g1_2;
import media.h1_2;
import media.k1_2;
import media.n1_2;
import media.s0_2;
import media.v1_2;
import media.w0_2;
import media.y1_2;

import app.cache.events.k_2;
import app.cache.events.l_2;
import app.cache.events.t_2;

import app.account.ApiClient;
import dialog.MessageDialogFragment;

// Shared stateless callbacks; kind selects which behaviour each method runs.
public final class MultiRoleAdapter
    implements t_2.b_2, t3.n_2.a_2, z1.h_2.a_2, t3.n_2.b_2, e2.l_2, q2.r_2.g_2, t3.f_2, y7.f_2.a_2,
        b7.a_2.a_3, io.reactivex.functions.Consumer, MessageDialogFragment.OnResultListener, callbacks.ResultCallback {
  /**
   * The shared instances differ only in kind, assigned in the static block below.
   */
  public static final MultiRoleAdapter CURSOR_READER;
  public static final MultiRoleAdapter FLAG_RATING_CREATOR;
  public static final MultiRoleAdapter ROUTE_INFO_CREATOR;
  public static final MultiRoleAdapter SESSION_BUNDLE_CREATOR;
  public static final MultiRoleAdapter RATING_CREATOR;
  public static final MultiRoleAdapter MODE_RATING_CREATOR;
  public static final MultiRoleAdapter CHANNEL_INFO_CREATOR;
  public static final MultiRoleAdapter TRACKS_CREATOR;
  public static final MultiRoleAdapter MP4_EXTRACTORS;
  public static final MultiRoleAdapter TS_EXTRACTORS;
  public static final MultiRoleAdapter ADTS_EXTRACTORS;
  public static final MultiRoleAdapter MP3_EXTRACTORS;
  public static final MultiRoleAdapter RESPONSE_CONSUMER;
  public static final MultiRoleAdapter RELEASE_CONSUMER;
  public static final MultiRoleAdapter CLIP_INFO_CREATOR;
  public static final MultiRoleAdapter FILE_PARSER;
  public static final MultiRoleAdapter TARGET_SDK_EXTRACTOR;
  public static final MultiRoleAdapter CODEC_SCORER;
  public static final MultiRoleAdapter CAMERA_SELECT_DISMISS;
  public static final MultiRoleAdapter DIALOG_DISMISS;
  public static final MultiRoleAdapter ADD_DVR_DISMISS;
  public static final MultiRoleAdapter ADD_DVR_ALT_DISMISS;
  public static final MultiRoleAdapter DISCOVERY_DISMISS;
  public static final MultiRoleAdapter SEEK_LISTENER_CALL;

  /**
   * Kinds 0, 1 and 11 are reachable only through the public constructor, because none of the
   * static instances is built with them.
   */
  public final int kind;

  static {
    CURSOR_READER = new MultiRoleAdapter(3);
    FLAG_RATING_CREATOR = new MultiRoleAdapter(4);
    ROUTE_INFO_CREATOR = new MultiRoleAdapter(5);
    SESSION_BUNDLE_CREATOR = new MultiRoleAdapter(6);
    RATING_CREATOR = new MultiRoleAdapter(7);
    MODE_RATING_CREATOR = new MultiRoleAdapter(8);
    CHANNEL_INFO_CREATOR = new MultiRoleAdapter(9);
    TRACKS_CREATOR = new MultiRoleAdapter(10);
    MP4_EXTRACTORS = new MultiRoleAdapter(12);
    TS_EXTRACTORS = new MultiRoleAdapter(13);
    ADTS_EXTRACTORS = new MultiRoleAdapter(14);
    MP3_EXTRACTORS = new MultiRoleAdapter(15);
    RESPONSE_CONSUMER = new MultiRoleAdapter(16);
    RELEASE_CONSUMER = new MultiRoleAdapter(17);
    CLIP_INFO_CREATOR = new MultiRoleAdapter(18);
    FILE_PARSER = new MultiRoleAdapter(20);
    TARGET_SDK_EXTRACTOR = new MultiRoleAdapter(21);
    CODEC_SCORER = new MultiRoleAdapter(22);
    CAMERA_SELECT_DISMISS = new MultiRoleAdapter(23);
    DIALOG_DISMISS = new MultiRoleAdapter(24);
    ADD_DVR_DISMISS = new MultiRoleAdapter(25);
    ADD_DVR_ALT_DISMISS = new MultiRoleAdapter(26);
    DISCOVERY_DISMISS = new MultiRoleAdapter(27);
    SEEK_LISTENER_CALL = new MultiRoleAdapter(28);
  }

  public MultiRoleAdapter(int kind) {
    this.kind = kind;
  }

  @Override
  public void onResult(int value) {

  }

  @Override
  public Object apply(Object obj) {
    switch (kind) {
      case 1:
        Throwable t = (Throwable)obj;
        throw new w1.a_2("Timed out while trying to acquire the lock.", t);
      case 0:
        SQLiteDatabase database2 = (SQLiteDatabase)obj;
        // The join keeps only transport contexts that have at least one event, and DISTINCT
        // collapses a context with many events into one row.
        return (List) t_2.u(database2.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), l_2.q);
      default:
        Cursor cursor = (Cursor)obj;
        // Only the first row is read, so an empty cursor returns null, and a row yields its first
        // column as a boxed Long.
        if (cursor.moveToNext()) {
          return cursor.getLong(0);
        }
        return null;
    }
  }

  @Override
  public void accept(Object o) {
    switch (kind) {
      case 17:
        ((h0_2.c_2)o).b.a();
        return;
      default:
        ApiClient.Response response = (ApiClient.Response)o;
        String body = response.body;
    }
  }

  /**
   * Each call builds a new array and new extractor objects, so callers never share extractor
   * state. Kind 12, 13 and 14 each get their own extractor, and every other kind, such as 15, gets
   * o2.w_2.
   */
  public e2.h_2[] c() {
    switch (kind) {
      default:
        return new e2.h_2[] {new o2.w_2()};
      case 12:
        return new e2.h_2[] {new i2.b_2()};
      case 13:
        // -9223372036854775807L equals -Long.MAX_VALUE.
        return new e2.h_2[] {new l2.d_2(0, -9223372036854775807L)};
      case 14:
        return new e2.h_2[] {new o2.a_2()};

    }
  }

  @Override
  public Object d(JsonReader reader) throws IOException {
    reader.beginObject();
    String filename = null;
    byte[] contents = null;
    while (reader.hasNext()) {
      String nextName = reader.nextName();
      Objects.requireNonNull(nextName);
      if (!nextName.equals("filename")) {
        if (!nextName.equals("contents")) {
          reader.skipValue();
        } else {
          // Flag 2 is Base64.NO_WRAP. Malformed input makes decode throw IllegalArgumentException.
          byte[] decoded = Base64.decode(reader.nextString(), 2);
          Objects.requireNonNull(decoded, "Null contents");
          contents = decoded;
        }
      } else {
        filename = reader.nextString();
        Objects.requireNonNull(filename, "Null filename");
      }
    }
    reader.endObject();
    // Collects the names of absent fields; with both missing the message reads "Missing required
    // properties: filename contents".
    String str = "";
    if (filename == null) {
      str = str + " filename";
    }
    if (contents == null) {
      str = g.StringConcat.concat(str, " contents");
    }
    if (str.isEmpty()) {
      return new a7.f_2(filename, contents, null);
    }
    throw new IllegalStateException(g.StringConcat.concat("Missing required properties:", str));
  }

  @Override
  public void onResult(int i, MessageDialogFragment dialog) {
    switch (kind) {
      case 24:
        dialog.dismiss();
        return;
      case 25:
        dialog.dismiss();
        return;
      case 26:
        dialog.dismiss();
        return;
      case 23:
        dialog.dismiss();
        return;
      default:
        dialog.dismiss();
    }
  }

  @Override
  public String g(Object applicationContextObj) {
    ApplicationInfo applicationInfo = ((Context)applicationContextObj).getApplicationInfo();
    return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
  }

  @Override
  public int i(Object codecInfoObj) {
    q2.n_2 codecInfo = (q2.n_2)codecInfoObj;
    return codecInfo.a.startsWith("OMX.google") ? 1 : 0;
  }

  @Override
  public z1.h_2 k(Bundle bundle) {
    try {
      switch (kind) {
        default:
          ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
          m6.u_2 items = parcelableArrayList == null ? i0_2.s : t3.b_2.a(g3.a_2.G, parcelableArrayList);
          return new g3.d_2(items);
        case 4:
          // Kind 4 requires the type field to equal 0. Key 1 decides whether key 2's boolean is
          // passed to the constructor.
          t3.a_2.a(bundle.getInt(s0_2.b(0), -1) == 0);
          return bundle.getBoolean(s0_2.b(1), false) ? new s0_2(bundle.getBoolean(s0_2.b(2), false)) : new s0_2();
        case 5:
          w0_2.j_2.a_2 builder = new w0_2.j_2.a_2();
          builder.a = (Uri) bundle.getParcelable(w0_2.j_2.b(0));
          builder.b = bundle.getString(w0_2.j_2.b(1));
          builder.c = bundle.getBundle(w0_2.j_2.b(2));
          return new w0_2.j_2(builder, null);
        case 6:
          return new h1_2(bundle);
        case 7:
          // The rating type read here picks which creator decodes the same bundle. A missing type
          // reads as -1 and, like any value outside 0 to 3, throws IllegalArgumentException.
          int ratingType = bundle.getInt(Integer.toString(0, 36), -1);
          if (ratingType == 0) {
            return (n1_2) ((MultiRoleAdapter) s0_2.r).k(bundle);
          }
          if (ratingType == 1) {
            return (n1_2) ((l1.b_2) g1_2.q).k(bundle);
          }
          if (ratingType == 2) {
            return (n1_2) ((k_2) v1_2.r).k(bundle);
          }
          if (ratingType != 3) {
            throw new IllegalArgumentException("Unknown RatingType: " + ratingType);
          }
          return (n1_2) ((MultiRoleAdapter) y1_2.r).k(bundle);
        case 8:
          // The same pattern as kind 4, except that the type field must equal 3.
          t3.a_2.a(bundle.getInt(y1_2.b(0), -1) == 3);
          return bundle.getBoolean(y1_2.b(1), false) ? new y1_2(bundle.getBoolean(y1_2.b(2), false)) : new y1_2();
        case 9:
          z1.h_2.a_2<p0_2> groupsCreator = p0_2.t;
          Bundle bundle2 = bundle.getBundle(a2_2.a_2.b(0));
          // The nested groups bundle is required. Missing int and boolean arrays default to
          // zero-filled arrays of length groups.o.
          Objects.requireNonNull(bundle2);
          p0_2 groups = (p0_2) ((z1.x_2) groupsCreator).k(bundle2);
          int[] intArray = bundle.getIntArray(a2_2.a_2.b(1));
          int[] values = intArray == null ? new int[groups.o] : intArray;
          boolean[] booleanArray = bundle.getBooleanArray(a2_2.a_2.b(3));
          boolean[] states = booleanArray == null ? new boolean[groups.o] : booleanArray;
          return new a2_2.a_2(groups, bundle.getBoolean(a2_2.a_2.b(4), false), values, states);
        case 11:
          // Each absent key takes a default, in order 0, 0, 1, 1, 0.
          return new b2.d_2(bundle.containsKey(b2.d_2.c(0)) ? bundle.getInt(b2.d_2.c(0)) : 0, bundle.containsKey(b2.d_2.c(1)) ? bundle.getInt(b2.d_2.c(1)) : 0, bundle.containsKey(b2.d_2.c(2)) ? bundle.getInt(b2.d_2.c(2)) : 1, bundle.containsKey(b2.d_2.c(3)) ? bundle.getInt(b2.d_2.c(3)) : 1, bundle.containsKey(b2.d_2.c(4)) ? bundle.getInt(b2.d_2.c(4)) : 0, null);
        case 18:
          long j = bundle.getLong(c3.a_2.a_3.d(0));
          int count = bundle.getInt(c3.a_2.a_3.d(1), -1);
          ArrayList parcelableArrayList2 = bundle.getParcelableArrayList(c3.a_2.a_3.d(2));
          int[] intArray2 = bundle.getIntArray(c3.a_2.a_3.d(3));
          long[] longArray = bundle.getLongArray(c3.a_2.a_3.d(4));
          long j2 = bundle.getLong(c3.a_2.a_3.d(5));
          boolean flag = bundle.getBoolean(c3.a_2.a_3.d(6));
          // Absent arrays become empty arrays, and an absent count reads as -1.
          return new c3.a_2.a_3(j, count, intArray2 == null ? new int[0] : intArray2, parcelableArrayList2 == null ? new Uri[0] : (Uri[]) parcelableArrayList2.toArray(new Uri[0]), longArray == null ? new long[0] : longArray, j2, flag);
      }
    } catch (Throwable th) {
      throw th;
    }
  }

  @Override
  public e2.h_2[] m(Uri uri, Map map) {
    switch (kind) {
      default:
        return c();
      case 13:
        return c();
      case 14:
        return c();
      case 12:
        return c();
    }
  }

  @Override
  public void a(Object o, t3.j_2 flags) {
    a2.b_2 listener = (a2.b_2) o;
  }

  @Override
  public void h(Object o) {
    ((k1_2.d_2) o).K();
  }

  }
