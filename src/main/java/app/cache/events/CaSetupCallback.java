/*
 * Holds a kind and three untyped objects and serves as several callback types, with each method
 * casting the stored objects to the types it needs. The ApiClient handler turns a model-lookup
 * reply into one CA device per requested channel, or, for a host with an IPv6 address, first
 * starts an activation-status request. apply, chosen by kind, either gathers drop-reason and
 * storage metrics or rebuilds queued events from a cursor. The string handler checks a
 * password-setup reply and otherwise sends a follow-up request. Because every method casts the
 * stored objects, an instance only works for the method whose objects it was built with.
 */
package app.cache.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

import media.q0_2;

import app.cache.events.a_2;
import app.cache.events.e_2;
import app.cache.events.k_2;
import app.cache.events.m_2;
import app.cache.events.t_2;

import app.account.ApiClient;
import app.evvinor.ui.AddViaIpFragment;
import app.device.CameraDevice;
import app.util.AppUtils;
import hikvision.setup.HikCameraSetup;
import hikvision.setup.ResponseHandler;
import camera.setup.CameraPasswordSetup;
import camera.setup.PasswordRootCallback;

// Shared callback holder: kind selects the branch of apply, the other methods read the stored objects.
public final class CaSetupCallback implements t_2.b_2, t3.n_2.a_2, ResponseHandler, CameraDevice.ResultCallback {
  /**
   * Only apply reads this: 0 rebuilds events, and any other value builds metrics.
   */
  public final int kind;
  /**
   * The three object fields mean different things in each method, which casts them to the types
   * that method needs.
   */
  public final Object context;
  public final Object model;
  public final Object extra;

  /**
   * kind comes last even though the fields are declared with kind first.
   */
  public CaSetupCallback(Object context, Object model, Object extra, int kind) {
    this.kind = kind;
    this.context = context;
    this.model = model;
    this.extra = extra;
  }

  @Override
  public void onResponse(ApiClient.Response response) {
    AddViaIpFragment fragment = (AddViaIpFragment) context;
    CameraDevice device = (CameraDevice) model;
    org.json.JSONArray channels = (org.json.JSONArray) extra;
    Objects.requireNonNull(fragment);
    final CameraDevice base = device;
    final String body = response.body;
    int i = 0;
    // Filled here on the IPv4 path, or passed on unfilled to the IPv6 connection callback.
    final java.util.ArrayList<CameraDevice> devices = new java.util.ArrayList<CameraDevice>();
    if (body != null && channels != null) {
      try {
        // Only the first element of "result" is used. A missing key or an empty array throws
        // JSONException, which is reported below as an invalid response.
        org.json.JSONObject result = new org.json.JSONObject(body).getJSONArray("result").getJSONObject(0);
        // optBoolean gives false when the key is absent, so a reply without the flag counts as
        // unsupported.
        if (!result.optBoolean("supported_ca")) {
          fragment.showMessage(
              AppUtils.getLocalizedString(PelvilorApplication.appContext, com.pelvilor.manythingviewer.R.string.model_unsupported), 1);
          fragment.getCaActivity().sendSetupEvent("add_ip_model_unsupported", base, null);
          app.account.AnalyticsLogger.logPopup("add_ca_add_ip_model_unsupported_p");
          return;
        }
        fragment.getCaActivity().sendSetupEvent("add_ip_model_supported", base, null);
        String ipv6Address = base.ipv6Address;
        // A null or empty IPv6 address takes the IPv4 path.
        if (ipv6Address == null || ipv6Address.length() <= 0) {
          fragment.getCaActivity().sendSetupEvent("add_ip_using_ipv4", base, null);
          // One CA device is created for every requested recorder channel.
          while (i < channels.length()) {
            int ch = channels.getInt(i);
            // For example, long_serial "AB12" and channel 3 give "AB12@03-CA". %02d pads to two
            // digits, and Locale.US keeps the digits ASCII.
            String host = java.lang.String.format(java.util.Locale.US, "%s@%02d-CA", result.optString("long_serial"), java.lang.Integer.valueOf(ch));
            CameraDevice camera = new app.device.CameraDevice();
            camera.deviceKind = "XVR";
            camera.ipAddress = host;
            camera.forceDisplayCa = true;
            camera.pendingUpdate = true;
            camera.channel = ch;
            // Credentials, ports and addresses come from the base device, so every channel device
            // reaches the same recorder.
            camera.username2 = base.username2;
            camera.password = base.password;
            camera.port = base.port;
            camera.httpPort = base.httpPort;
            camera.cloudEligible = base.cloudEligible;
            camera.inetAddress = base.inetAddress;
            camera.hostname = base.hostname;
            // optString yields an empty string for any absent key, so a missing field never
            // becomes null.
            camera.manufacturer = result.optString("manufacturer");
            camera.iconUrl = result.optString("image_url_thumb");
            camera.supportedCa = result.optBoolean("supported_ca");
            camera.displayCa = result.optBoolean("display_ca");
            camera.model2 = result.optString("model");
            camera.longSerial = result.optString("long_serial");
            camera.shortSerial = result.optString("short_serial");
            camera.location = result.optString("firmware_brand");
            camera.deviceName = result.optString("friendly_model_name");
            // Replaces the cloudEligible copied from base, so it has to stay after the fields above are
            // filled in.
            camera.cloudEligible = app.device.CameraDevice.hasCaEntry(camera);
            devices.add(camera);
            i++;
          }
          // The listener is called once, after the loop, with every device. An empty channel array
          // still calls it, with an empty list.
          fragment.listener.onDevicesAdded(devices);
          return;
        }
        // With an IPv6 address the activation status is queried over IPv6 first.
        try {
          // The address from before the IPv6 lookup is handed to the connection callback.
          java.net.InetAddress oldAddress = base.inetAddress;
          try {
            // If the lookup fails, only the stack trace is printed, and the request goes to the
            // address the device already held.
            base.inetAddress = java.net.Inet6Address.getByName(base.ipv6Address);
          } catch (java.net.UnknownHostException ne) {
            ne.printStackTrace();
          }
          hikvision.setup.DigestHttpClient request = new hikvision.setup.DigestHttpClient(base);
          request.protocol = "HTTP/1.0";
          request.timeout = 3000;
          // ConnectionTestCallback gets the fragment, old address, device, channels, parsed result
          // and device list, so what happens after the reply is decided there.
          request.sendWithBody("GET", "/SDK/activateStatus", null, null, new app.evvinor.ui.ConnectionTestCallback(fragment, oldAddress, base, channels, result, devices));
        } catch (Exception ex) {
          ex.getMessage();
          // Any exception while building or sending the request is logged as a setup event and
          // shown as a network error.
          fragment.getCaActivity().sendSetupEvent("exception_testing_ipv6", base, null);
          fragment.showMessage(fragment.getStringSafe(com.pelvilor.manythingviewer.R.string.network_error), 1);
        }
      } catch (JSONException e) {
        fragment.showMessage("Invalid response", 1);
      }
    } else {
      fragment.showMessage(fragment.getStringSafe(com.pelvilor.manythingviewer.R.string.network_error), 1);
    }
  }

  @Override
  public Object apply(Object obj) {
    switch (kind) {
      // For any kind other than 0: context is the store, model a map of drop records keyed by
      // string, extra the metrics builder, and obj a cursor of (key, reason code, dropped count)
      // rows.
      default:
        t_2 analytics2 = (t_2)context;
        Map<String, List<r1.c_2>> dropEvents = (Map)model;
        r1.a_2.a_3 metricsBuilder = (r1.a_2.a_3)extra;
        Cursor cursor = (Cursor)obj;
        Objects.requireNonNull(analytics2);
        r1.c_2.a_2 reason;
        r1.c_2.a_2 reasonUnknown = r1.c_2.a_2.REASON_UNKNOWN;
        while (cursor.moveToNext()) {
          String key = cursor.getString(0);
          // Codes 1 to 6 map in order to MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG,
          // MAX_RETRIES_REACHED, INVALID_PAYLOD and SERVER_ERROR, so code 4 gives
          // MAX_RETRIES_REACHED. Code 0 becomes REASON_UNKNOWN without logging.
          int reasonCode = cursor.getInt(1);
          // Unrecognised reason codes are logged and counted as REASON_UNKNOWN.
          if (reasonCode != 0) {
            reason = r1.c_2.a_2.MESSAGE_TOO_OLD;
            if (reasonCode != 1) {
              reason = r1.c_2.a_2.CACHE_FULL;
              if (reasonCode != 2) {
                reason = r1.c_2.a_2.PAYLOAD_TOO_BIG;
                if (reasonCode != 3) {
                  reason = r1.c_2.a_2.MAX_RETRIES_REACHED;
                  if (reasonCode != 4) {
                    reason = r1.c_2.a_2.INVALID_PAYLOD;
                    if (reasonCode != 5) {
                      reason = r1.c_2.a_2.SERVER_ERROR;
                      if (reasonCode != 6) {
                        s1.a_2.a("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                        reason = reasonUnknown;
                      }}}}}}} else {
            reason = reasonUnknown;
          }
          long eventsDropped = cursor.getLong(2);
          // A key's list is created the first time the key appears, so later rows for that key
          // append in cursor order.
          if (!dropEvents.containsKey(key)) {
            dropEvents.put(key, new ArrayList<>());
          }
          dropEvents.get(key).add(new r1.c_2(eventsDropped, reason));
        }
        // Every map entry becomes one builder entry, including any entries the map held before
        // this call.
        for (Map.Entry<String, List<r1.c_2>> entry : dropEvents.entrySet()) {
          metricsBuilder.b.add(new r1.d_2(entry.getKey(), Collections.unmodifiableList(entry.getValue())));
        }
        long time = analytics2.p.a();
        SQLiteDatabase database2 = analytics2.q();
        // endTransaction runs in finally, so the transaction is closed even when the query or the
        // mapper throws.
        database2.beginTransaction();
        r1.f_2 state;
        try {
          state = (r1.f_2) t_2.u(database2.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new m_2(time));
          database2.setTransactionSuccessful();
        } finally {
          database2.endTransaction();
        }
        metricsBuilder.a = state;
        long pageCount = analytics2.q().compileStatement("PRAGMA page_count").simpleQueryForLong();
        // Storage in use is page size times page count; for example, 4096-byte pages × 250 pages
        // gives 1,024,000 bytes.
        long totalStorageBytes = analytics2.q().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
        long maxStorageSizeBytes = ((a_2) e_2.a).b;
        r1.e_2 storageStats = new r1.e_2(totalStorageBytes, maxStorageSizeBytes);
        metricsBuilder.c = new r1.b_2(storageStats);
        metricsBuilder.d = analytics2.s.get();
        return new r1.a_2(metricsBuilder.a, Collections.unmodifiableList(metricsBuilder.b), metricsBuilder.c, metricsBuilder.d);
      // For kind 0: context is the store, model the output list and extra is attached to each
      // event. Rows are read by column index, and the method returns null because its results go
      // into the list.
      case 0:
        t_2 analytics = (t_2)context;
        List<v1.b_2> inlinedEvents = (List)model;
        n1.q_2 backendFactory = (n1.q_2)extra;
        Cursor eventCursor = (Cursor)obj;
        Objects.requireNonNull(analytics);
        while (eventCursor.moveToNext()) {
          long eventId = eventCursor.getLong(0);
          // A nonzero column 7 means the payload bytes are in column 5 of this row.
          boolean inline = eventCursor.getInt(7) != 0;
          n1.m_2.a_2 builder = n1.m_2.a();
          builder.f(eventCursor.getString(1));
          builder.e(eventCursor.getLong(2));
          builder.g(eventCursor.getLong(3));
          if (inline) {
            String encoding = eventCursor.getString(4);
            // A null encoding falls back to the shared default t_2.t.
            builder.d(new n1.l_2(encoding == null ? t_2.t : new k1.b_2(encoding), eventCursor.getBlob(5)));
          } else {
            // Payloads that are not stored inline are read back from event_payloads.
            String encoding = eventCursor.getString(4);
            // The payload rows for this event are read in sequence_num order and turned into one
            // byte array by k_2.r.
            builder.d(new n1.l_2(encoding == null ? t_2.t : new k1.b_2(encoding),
                (byte[]) t_2.u(analytics.q().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), k_2.r)));
          }
          // Column 6 is copied only when non-null, so a null column leaves that builder field
          // unset.
          if (!eventCursor.isNull(6)) {
            Integer code = eventCursor.getInt(6);
            ((n1.h_2.b_2) builder).b = code;
          }
          n1.m_2 event = builder.b();
          inlinedEvents.add(new v1.b_2(eventId, backendFactory, event));
        }
        return null;
    }
  }

  @Override
  public void h(Object obj) {
    a2.b_2.a_2 eventData = (a2.b_2.a_2) context;
    q0_2 mediaFormat = (q0_2) model;
    c2.i_2 evaluation = (c2.i_2) extra;
    a2.b_2 listener = (a2.b_2) obj;
    listener.c(eventData, mediaFormat);
    listener.G(eventData, mediaFormat, evaluation);
    listener.D(eventData, 1, mediaFormat);
  }

  @Override
  public void onResponse(String string) {
    CameraPasswordSetup cameraPasswordSetup = (CameraPasswordSetup)this.context;
    HikCameraSetup.AddressCallback addressCallback = (HikCameraSetup.AddressCallback)model;
    InetAddress address = (InetAddress)extra;
    if (cameraPasswordSetup.isOkResponse(string)) {
      addressCallback.onAddressConnected();
    } else {
      cameraPasswordSetup.createRequest().sendWithBody("GET", "/pwdroot/pwdRoot.shtml", null, null, new PasswordRootCallback(cameraPasswordSetup, addressCallback, address));
    }
  }
}
