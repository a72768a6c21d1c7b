/*
 * Records a timed series of labelled intervals and sends them once as a "timing" event through
 * MetadataUploader. init must run first: it creates the event list, clears the flags and captures
 * network type and app version. start begins recording and lap adds the time since the previous
 * event. send appends stop and total entries when running and started are both set, then builds
 * and queues the event once per init. addEvent drops anything while not running or after sending.
 */
package app.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Iterator;

import app.stream.MetadataUploader;
import app.util.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTimer {

    public Context context;
    /**
     * Added to the system clock by now(), but only when its magnitude exceeds 20 ms.
     */
    public double timeOffset;
    public String action;
    public boolean sent, running, started;
    public double startTime, lastEventTime;
    public ArrayList<Object> events;
    public JSONObject extras, networkInfo;

    public EventTimer(Context context) {
        this.context = context;
    }

    public void start(){
        running = true;
        // running must be set first because addEvent ignores events otherwise. The value here is
        // the absolute clock, so the entry holds epoch seconds.
        addEvent(now(), "start", true);
        startTime = now();
    }

    public void send() {
        if (running && started) {
            addEvent(now(), "stop", true);
            // truncate is false, so the total is recorded even after the 26-entry cap is reached.
            addEvent(now() - startTime, "total", false);
            running = false;
        }
        // The sent flag limits this to one event per init; later calls do nothing until init runs
        // again.
        if(!sent) {
            JSONObject event = MetadataUploader.instance.eventBuilder.newEvent("timing");
            ArrayList<Object> data = new ArrayList<>();
            try {
                // A copy is sent; if copying throws, the entries copied so far are still sent.
                for (int i = 0; i < events.size(); i++) {
                    data.add(events.get(i));
                }
            } catch (Exception e) {
                // send whatever could be copied
            }
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("action", action);
                value.put("data", new JSONArray(data));
                // If extras is null, the exception skips the network fields as well, and the event
                // is queued with only action and data.
                Iterator<String> extraKeys = extras.keys();
                while (extraKeys.hasNext()) {
                    String key = extraKeys.next();
                    value.put(key, extras.get(key));
                }
                Iterator<String> networkKeys = networkInfo.keys();
                while (networkKeys.hasNext()) {
                    String key = networkKeys.next();
                    value.put(key, networkInfo.get(key));
                }
            } catch (Exception e) {
                // the event is sent even if it could not be filled completely
            }
            MetadataUploader.instance.queueEvent(event, true);
            sent = true;
        }
    }

    public final double now() {
        // Offsets within ±20 ms are ignored and the plain clock is used.
        if (Math.abs(timeOffset) > 20) {
            return System.currentTimeMillis() + timeOffset;
        }
        return System.currentTimeMillis();
    }

    public void init(String action) {
        events = new ArrayList<>();
        this.action = action;
        running = false;
        sent = false;
        started = false;

        // network type (wifi, wwan, etc)
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        String network = "unknown";
        // Any connected type other than mobile, for example ethernet, is reported as wifi.
        if(activeNetwork == null || !activeNetwork.isConnected()){
            network = "offline";
        }else if(activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE){
            network = "wifi";
        }else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            network = "wwan";


        // app version
        String version = AppUtils.getAppVersionString();

        networkInfo = new JSONObject();

        try {
            networkInfo.put("network", network);
            networkInfo.put("version", version);
        } catch (JSONException e) {

        }
    }


    public void lap(String event) {
        // Before any event has been recorded the lap is 0; after start it measures from the start
        // entry.
        double time = lastEventTime > 0 ? now() - lastEventTime : 0;
        addEvent(time, event, true);
    }

    public final void addEvent(double time, String event, boolean truncate) {
        if (running && !sent) {
            // Truncatable events are accepted while the list holds 25 or fewer, so up to 26 such
            // entries are kept.
            if (!truncate || events.size() <= 25) {
                double now = now();
                double elapsedSeconds = time / 1000;
                // Milliseconds become seconds with two decimals, e.g. 1234 ms gives "1.23". The
                // default locale decides the decimal mark.
                String seconds = String.format("%.2f", elapsedSeconds);
                JSONObject json = new JSONObject();
                try {
                    json.put(event, seconds);
                } catch (JSONException e) {
                }
                events.add(json);
                // Set to the current time even for the total entry, so a later lap measures from
                // here.
                lastEventTime = now;
            }
        }
    }
}
