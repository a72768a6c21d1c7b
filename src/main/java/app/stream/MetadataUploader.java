/*
 * Collects camera events into one pending JSON object, writes it out as stamped metadata files,
 * and uploads those files along with queued still images, thumbnails and video chunks. Four path
 * lists (metadata, thumb, still, mp4) mirror per-type directories on disk. Files are written first
 * and then registered with addToQueue, and upload code removes both the file and its entry once a
 * transfer succeeds or is given up. An UploadPoller thread wakes every 250 ms and starts at most
 * one AsyncTask per queue; static flags set in onPreExecute and cleared in onPostExecute make the
 * next tick skip a queue whose task is still running. eventJson is both the pending event document
 * and the lock for writes to it, so initQueues must run before any event is queued.
 */
package app.stream;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraSettingsManager;
import app.account.TimedToken;
import app.config.CacheOffsets;
import app.io.IoUtils;
import app.camera.VideoRecorder;
import app.stats.StreamStats;
import app.ui.BaseCameraActivity;
import app.ui.StringHelper;
import app.util.AppUtils;
import sound.ByteUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingrecorder.Classes.ClassImageManager;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataUploader {
	/**
	 * The shared instance; while this initializer runs the field is still null, so the
	 * constructor's check passes for this object.
	 */
	public static final MetadataUploader instance = new MetadataUploader();

	/**
	 * Assigned from outside; sessionStartEvent, MetadataUploadTask and saveImageAndMetadata call
	 * it without a null check, so it must be set before they run.
	 */
	public CameraSettingsManager settingsManager;

	/**
	 * Each uploading flag is true from a task's onPreExecute until its onPostExecute, and the
	 * poller starts no new task for that queue while it is set; mp4Paused only holds back new mp4
	 * uploads.
	 */
	public static boolean mp4Paused, imageUploading = false, thumbUploading = false,
						 	metadataUploading = false, mp4Uploading = false;

	public EventBuilder eventBuilder;

	// interval data
	public JSONArray interval, intervalAudio;
	/**
	 * Start of the buffered interval in milliseconds; flushIntervalData sends it as seconds under
	 * tstart and then resets it to 0.
	 */
	public long intervalStart;
	/**
	 * Guards interval, intervalAudio and intervalStart in flushIntervalData, which takes this lock
	 * before the eventJson lock; code needing both should keep that order.
	 */
	public final Object eventLock = new Object();

	// events data
	public JSONObject eventJson;

	// file records
	public ArrayList<String> metadataQueue; 	// session metadata file
	public ArrayList<String> thumbQueue;		// thumbnail and thumb metadata files
	public ArrayList<String> stillQueue;		// still images and still image metadata files
	public ArrayList<String> mp4Queue;			// mp4 files

	// upload monitoring
	public UploadPoller poller;

	/**
	 * Names of the last image and mp4 entry tried, compared on each failure to decide whether it
	 * is a retry of the same file.
	 */
	public String lastImageName = "default", lastMp4Name = "";
	/**
	 * The retry counts hold consecutive failures of the file named above; sessionMode is written
	 * as hex digits into alert objects.
	 */
	public int imageRetryCount = 0, brokenImageCount = 0, mp4RetryCount = 0, sessionMode = 0;
	/**
	 * Wall-clock milliseconds at which the last image task started and finished.
	 */
	public long lastImageUploadStart = 0, lastImageUploadEnd = 0;
	// The stamp that names the last metadata file written.
	public long lastMetadataStamp = 0;

	/**
	 * Only a construction that runs before instance is assigned, which is the one for instance
	 * itself, builds the queues; any later object keeps null queues and a null eventJson until
	 * initQueues is called on it.
	 */
	public MetadataUploader(){
		if (instance == null) {
			this.initQueues();
		}
	}

	/**
	 * Appends one event to the event_data array of the pending object, creating the array on first
	 * use; with push set it also writes the whole pending object to a metadata file and makes sure
	 * the poller is running. A JSONException leaves the event out, but the push still happens.
	 */
	public void queueEvent(JSONObject data, boolean push){
		synchronized (eventJson) {
			try {
				JSONObject jo = this.getEventData(false);

				if(!jo.has("event_data")){ // create key
					jo.put("event_data", new JSONArray());
				}

				JSONArray a = jo.getJSONArray("event_data");
				a.put(data);
			} catch (JSONException e) {
				e.getMessage();
			}

			if(push){
				this.writeSessionMetadata();
				this.startPoller();
			}
		}
	}

	/**
	 * Keeps the fraction, so 1500 ms becomes 1.5.
	 */
	public static double millisToSeconds(long ms){

		return ((double)ms / 1000);
	}

	// add video and audio data to the queued metadata for the next session
	public void flushIntervalData(){
		// Interval data is attached only when both the video and audio arrays exist; either way
		// the buffers are reset and a metadata file is written, so an incomplete interval is
		// dropped.
		synchronized (eventLock){
			try{
				JSONObject i = new JSONObject();
				if(interval != null && intervalAudio != null){;

					i.put("video", interval);
					i.put("audio", intervalAudio);

					synchronized (eventJson){
						// tstart and interval_data go into the same pending object as queued
						// events, so they leave with the write below.
						getEventData(false).put("tstart", millisToSeconds(intervalStart));
						getEventData(false).put("interval_data", i);
					}
				}
			} catch (JSONException e) {
			}

			// destroy interval data object
			intervalStart = 0;
			interval = null;
			intervalAudio = null;

			writeSessionMetadata();
		}
	}

	/*  create the event json object with attached interval and other streamData */
	public void writeSessionMetadata(){
		// Fills in device and session status fields, writes the pending object as <stamp>.met in
		// the metadata directory, queues that file and then empties the object. When
		// isUploadAllowed reports too little free space it returns before touching anything, so
		// pending events stay in memory for a later write.
		long now = System.currentTimeMillis();

		synchronized (eventJson) {
			if(!isUploadAllowed()) return;

			// A second write in the same millisecond would reuse the name and replace the first file's events.
			now = Math.max(now, lastMetadataStamp + 1);
			// Example: two calls in the same millisecond with the clock at 5000 produce 5000.met
			// and then 5001.met, and the stamp never goes backwards even if the clock does.
			lastMetadataStamp = now;

			try {

				this.getEventData(false).put("time", now);
				this.getEventData(false).put("battery", "ok");

				LoginSession session = LoginSession.instance;
				double batteryValue = session.lastSeen;
				// -1 or lower leaves batteryvalue out.
				if(batteryValue > -1){
					this.getEventData(false).put("batteryvalue", batteryValue);
				}

				this.getEventData(false).put("mode", CacheOffsets.getMode());
				this.getEventData(false).put("rom_status", ActivityCamera.recordOnMotion ? "enabled" : "disabled");
				this.getEventData(false).put("power", session.state);
				this.getEventData(false).put("light", "ok");
				this.getEventData(false).put("connection", "wifi");
				this.getEventData(false).put("session_id", ActivityCamera.sessionId);
				this.getEventData(false).put("status", CacheOffsets.getStatus());
				this.getEventData(false).put("bandwidth", "ok");

				try {
					JSONObject cloudSettings = new JSONObject();
					// Only the settings timestamp is sent; a null settingsManager or any failure
					// here is swallowed and just omits settings_data.
					cloudSettings.put("timestamp", settingsManager.getTimestamp());
					this.getEventData(false).put("settings_data", cloudSettings);
				} catch (Exception e){
					e.toString();
				}

			} catch (JSONException e) {
				e.getMessage();
			}

			try {
				// The object is serialized before getEventData(true) clears it, so the file holds
				// exactly what was pending at this moment.
				this.writeMetadataFile(this.getEventData(false).toString().getBytes("UTF-8"), now + ".met");
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
			}

			// clear the event data for the next write
			this.getEventData(true);
		}
	}

	/**
	 * Always returns the same eventJson object; with recreate set it first removes every key in
	 * place instead of replacing the object, because that object is also the lock other threads
	 * hold.
	 */
	public JSONObject getEventData(boolean recreate){
		// clear the eventdata when flag is set to true
		if(recreate == true){
			synchronized (eventJson) {
				Iterator keys = eventJson.keys();

				while (keys.hasNext()) {
					keys.next();
					keys.remove();
				}
			}
		}

		return eventJson;
	}

	/**
	 * Most builders start from newEvent, giving a type, a value object that the builder fills and
	 * a time in seconds; alertEvent builds a flat object instead. Builders only create objects,
	 * and callers pass them on to queueEvent or attach them elsewhere.
	 */
	public class EventBuilder {

		/**
		 * All durations are whole seconds. With startedAt 100000, lastScreenStartTime 40000 and
		 * lastHearthBeat 70000, deltaSinceLastScreenStart is 60, applicationWasPausedFor 30 and
		 * timeSpentOnLastScreen 30.
		 */
		public JSONObject resumeEvent(long startedAt, long lastScreenStartTime, long lastHearthBeat, float angle, float angle2){
			JSONObject event = this.newEvent("resume_event");

			// The stored heartbeat falls back to startedAt, which makes estimatedPauseLength 0
			// when none was saved.
			long tstart = AccountManager.instance.prefs.getLong("HearthBeat", startedAt);

			long deltaSinceLastScreenStart = (startedAt - lastScreenStartTime) / 1000L;
			long applicationWasPausedFor = (startedAt - lastHearthBeat) / 1000L;
			long estimatedPauseLength = (startedAt - tstart) / 1000L;

			// Off since last screen started
			long timeSpentOnLastScreen = (lastHearthBeat - lastScreenStartTime) / 1000L;

			// A heartbeat older than the screen start would give a negative time, so it is clamped
			// to 0.
			if(timeSpentOnLastScreen <= 0){
				timeSpentOnLastScreen = 0L;
			}

			// A pause at least as long as the time since the screen started is reported as 0; in
			// the example above, a heartbeat at 30000 would give 70 against 60 and be zeroed.
			if(applicationWasPausedFor >= deltaSinceLastScreenStart){
				applicationWasPausedFor = 0L;
			}

			long estimatedTimeSpentOnLastScreen = (tstart - lastScreenStartTime) / 1000L;

			try {
				JSONObject value = event.getJSONObject("value");
				value.put("deltaSinceLastScreenStart", deltaSinceLastScreenStart);
				value.put("applicationWasPausedFor", applicationWasPausedFor);
				value.put("estimatedPauseLength", estimatedPauseLength);
				value.put("timeSpentOnLastScreen", timeSpentOnLastScreen);
				value.put("estimatedTimeSpentOnLastScreen", estimatedTimeSpentOnLastScreen);
				value.put("immediateMovement", angle);
				value.put("pastMovement", angle2);
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

		// SPECIFIC USE EVENTS

		public JSONObject sessionStartEvent(){
			// device_model joins manufacturer and model with no separator, and device_name gets an
			// A- prefix; a null settingsManager throws here, since only JSONException is caught.
			JSONObject event = this.newEvent("session");
			boolean romActive = ActivityCamera.recordOnMotion;

			JSONObject sessionData = null;
			try {
				sessionData = event.getJSONObject("value");

				sessionData.put("id", ActivityCamera.sessionId);
				sessionData.put("e", "start");
				sessionData.put("record_on_motion", romActive);
				sessionData.put("device_model", Build.MANUFACTURER + Build.MODEL);
				sessionData.put("model_simple", Build.MODEL);
				sessionData.put("app_version", AppUtils.getAppVersionString());
				sessionData.put("device_name", "A-" + settingsManager.getDeviceName());
				sessionData.put("os_version", Build.VERSION.RELEASE);
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

		/**
		 * Recording-only counters appear while recordingActive is true, otherwise only the time
		 * since the last stop; token age, motion-recording state, brightness, connection type,
		 * heap use, battery and free space follow. JSONException from the puts reaches the caller.
		 */
		public JSONObject sessionStopEvent(ActivityCamera activity) throws JSONException {
			long now = System.currentTimeMillis();

			JSONObject event = this.newEvent("stop");
			JSONObject value = event.getJSONObject("value");

			// ts is in whole seconds, while the duration fields below are in milliseconds.
			value.put("ts", (now / 1000));

			if(ActivityCamera.recordingActive){
				value.put("sesLen", now - ActivityCamera.recordingStartMs);

				if(ActivityCamera.lastCheckB > 0){
					value.put("lastModeSw", now - ActivityCamera.lastCheckB);
				}

				if(StreamWatchdog.lastRestartTime > 0){
					value.put("lastRestart", now - StreamWatchdog.lastRestartTime);
				}

				if(StreamWatchdog.lastStreamError > 0){
					value.put("lastStrErr", now - StreamWatchdog.lastStreamError);
				}

				if(StreamWatchdog.streamErrorCount > 0){
					value.put("strErrs", StreamWatchdog.streamErrorCount);
				}

				if(StreamWatchdog.streamErrorCount > 0){
					// Hours come from integer division, so a 59-minute session gives 0 and the
					// per-hour field is left out rather than dividing by zero; at 90 minutes with
					// 7 errors, hours is 1 and strErrPerH is 7.
					long hours = (now - ActivityCamera.recordingStartMs) / 1000L / 60L / 60L;
					// rates are only reported once the session has lasted a full hour
					if(hours > 0){
						long streamErrorsPerHour = StreamWatchdog.streamErrorCount / hours;
						value.put("strErrPerH", streamErrorsPerHour);
					}
				}

				if(StreamStats.streamCount > 0){
					value.put("streams", StreamStats.streamCount);
				}

				if(StreamStats.streamCount > 0){
					// Same rule for streams: 150 minutes give 2 hours, and 9 streams give strPerH
					// 4.
					long hours = (now - ActivityCamera.recordingStartMs) / 1000L / 60L / 60L;
					if(hours > 0){
						long strPerH = StreamStats.streamCount / hours;
						value.put("strPerH", strPerH);
					}
				}

				value.put("vq", SecondTicker.queuedCount);

				// Index 1 of the parsed quality level is sent as br only when positive.
				if(VideoRecorder.parseLevel(activity.videoQuality)[1] > 0){
					value.put("br", VideoRecorder.parseLevel(activity.videoQuality)[1]);
				}
			}

			if(!ActivityCamera.recordingActive) {
				if(ActivityCamera.recordingStopMs > 0){
					value.put("lastSessionStop", now - ActivityCamera.recordingStopMs);
				}
			}

			value.put("camOn", ActivityCamera.recordingActive);

			// Token age
			try {
				// Token parsing or any other failure here just leaves tAge out.
				TimedToken tT = new TimedToken(AccountManager.instance.authToken);

				// issuedAt is in seconds and is scaled to milliseconds; tAge is then sent back in
				// whole seconds.
				long iAt = tT.issuedAt * 1000;

				if(iAt > 0){
					long tAge = (System.currentTimeMillis() - iAt);

					value.put("tAge", (int)(tAge / 1000));
				}
			} catch (Exception e){
				e.toString();
			}

			value.put("mode", CacheOffsets.getMode());

			// romStatus is disabled when motion recording is off, standby when it is on but
			// recording is not active, and recording or waiting depending on whether an alert is
			// running.
			if(ActivityCamera.recordOnMotion) {
				if(ActivityCamera.recordingActive){
					if(ActivityCamera.alertActive){
						value.put("romStatus", "recording");
					} else {
						value.put("romStatus", "waiting");
					}
				} else {
					value.put("romStatus", "standby");
				}
			} else {
				value.put("romStatus", "disabled");
			}

			// backlight	The brightness of the screen on device
			double backlight = -1d;
			try {
				// Brightness 128 becomes 128/255 = 0.50196, formatted as 0.50 and parsed back to
				// 0.5; the US locale keeps the decimal point that parseDouble expects. If the
				// setting is missing, -1 is sent.
				backlight = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				backlight = backlight / 255d;
				NumberFormat numberformat = NumberFormat.getNumberInstance(Locale.US);
				numberformat.setMinimumFractionDigits(2);
				numberformat.setMaximumFractionDigits(2);

				backlight = Double.parseDouble(numberformat.format(backlight));
			} catch (Settings.SettingNotFoundException ex){
				ex.printStackTrace();
			}
			value.put("backlight", backlight);

			// Cellular wins over the offline flag, so a cellular connection reports wwan even when
			// offline is set.
			if(ActivityCamera.cellularNetwork){
                value.put("cType", "wwan");
            } else {
                if(BaseCameraActivity.offline){
                    value.put("cType", "none");
                } else {
                    value.put("cType", "wifi");
                }
			}

			Context c = PelvilorApplication.appContext;

			ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			try{
				Runtime info = Runtime.getRuntime();

				// Java heap figures: memR is the heap in use, and memF is how far it can still
				// grow before maxMemory.
				long freeBytes = info.freeMemory();
				long totalBytes = info.totalMemory();
				long maxBytes = info.maxMemory();
				long usedBytes = totalBytes - freeBytes;

				// memR	Amount of memory reserved by the recorder | bytes
				value.put("memR", usedBytes);

				// memF	Amount of memory available to the recorder | bytes
				value.put("memF", maxBytes - usedBytes);
			} catch (Exception e){
				e.toString();
			}

			// Battery data:

			// batLv	Battery level reported by device | ratio 0-1
			value.put("batLv", (double) ActivityCamera.batteryPercent / 100d);

			// Above, 85 percent gives batLv 0.85. Any pluggedState other than 0 is reported as
			// mains.
			if(ActivityCamera.pluggedState == 0){
				value.put("batSt", "unplugged");
			} else {
				value.put("batSt", "mains");
			}

			// space Amount of free space available to store recordings | megabytes
			// free space is only measured again after 5 minutes
			long spaceBytesMegaBytes;
			// The StatFs reading is reused for five minutes, with AppUtils.startTime holding when
			// it was taken and AppUtils.lastUpdateTime the megabyte value.
			if((System.currentTimeMillis() - AppUtils.startTime) < 300000L) {
				spaceBytesMegaBytes = AppUtils.lastUpdateTime;
			} else {
				AppUtils.startTime = System.currentTimeMillis();

				Context c2 = PelvilorApplication.appContext;
				StatFs stat = new StatFs(c2.getDir("pelvilorMeta", 0).getPath());

				// Available bytes are divided by 1,048,576 in float, so 262144 free blocks of 4096
				// bytes give 1024.
				spaceBytesMegaBytes = (long)(((long)stat.getBlockSize() * (long)stat.getAvailableBlocks()) / 1.048576e+6f);

				AppUtils.lastUpdateTime = spaceBytesMegaBytes;
			}

			// A zero or negative result leaves space out.
			if(spaceBytesMegaBytes > 0){
				value.put("space", spaceBytesMegaBytes);
			}

			value.put("ver", "12.2.0 a(969)");

			return event;
		}

		public JSONObject sessionStopMovementEvent(double movement, double past){
			JSONObject event = this.newEvent("session");

			try {
				JSONObject sessionData = event.getJSONObject("value");

				sessionData.put("id", ActivityCamera.sessionId);
				sessionData.put("e", "stop");
				sessionData.put("movement", movement);
				sessionData.put("pastMovement", past);

			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

		/**
		 * @param tstart	Start of the alert in seconds, also used as its id
		 * @param type	Type for this notification
		 * @return	An alert json object
		 */
		public JSONObject alertEvent(long tstart, String type){

			JSONObject alert = new JSONObject();

			try {
				alert.put("id", tstart);
				alert.put("startt", (tstart * 1000));
				alert.put("endt", System.currentTimeMillis());
				// sessionMode is written as at least two lowercase hex digits, so 10 becomes 0a;
				// startt is tstart in milliseconds, and endt is when this object is built.
				alert.put("smx", String.format("%02x", sessionMode));
				alert.put("rom", ActivityCamera.recordOnMotion);
				alert.put("type", type);
			} catch (JSONException e) {
				e.getMessage();
			}

			return alert;
		}

		public JSONObject chunkEvent(JSONObject chunk, String fname, String dirId, long fSize, double secs, int bitrate){
			JSONObject event = this.newEvent("chunk");

			try {
				JSONObject value = event.getJSONObject("value");
				value.put("startt", chunk.optLong("startt"));
				value.put("endt", chunk.optLong("endt"));
				value.put("fname", fname);
				value.put("path", "destin://" + dirId + "/");
				value.put("session", chunk.optLong("session"));
				value.put("filesize", fSize);

				value.put("codec", chunk.optString("codec"));
				value.put("time_s", secs);
				value.put("bitrate", bitrate);

				if(chunk.has("alert")) {
					JSONObject alert = chunk.optJSONObject("alert");
					value.put("alert", alert);
				}
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;

		}

		public JSONObject chunkFailedEvent(double secs, long startt, long size, long endt, int resCode, String response){
			JSONObject event = this.newEvent("chunk_failed");

			try {

				JSONObject value = event.getJSONObject("value");
				value.put("time_s", secs);
				value.put("startt", startt);
				value.put("size_kb", size);
				value.put("endt", endt);
				value.put("resCode", resCode);
				value.put("response", response);
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;

		}

		public JSONObject connectionEvent(String e){
			JSONObject event = this.newEvent("connection");

			try {
				JSONObject value = event.getJSONObject("value");
				value.put("connection", e);

			} catch (JSONException e2) {
				e2.getMessage();
			}

			return event;
		}

		public JSONObject crashEvent(String report){
			// value: report
			JSONObject event = this.newEvent("crash");

			try {
				JSONObject value = event.getJSONObject("value");
				value.put("report", report);

			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

		public JSONObject settingsEvent(String identifier, JSONObject newValue){
			// Uses identifier as the event type and replaces the empty value object with newValue.
			JSONObject se = this.newEvent(identifier);

			try{
				se.remove("value");

				se.put("value", newValue);
			} catch (JSONException e){
				e.getMessage();
			}

			return se;
		}

		public JSONObject settingsChangeEvent(String forDevice, String action, Object from, Object fromDevice, String key, Object to){
			JSONObject event = this.newEvent("settings");

			try{
				JSONObject value = event.getJSONObject("value");

				value.put("action", action);
				value.put("from", from);
				value.put("from_device", fromDevice);
				value.put("for_device", forDevice);
				value.put("key", key);
				value.put("to", to);

			} catch (JSONException e){
				e.getMessage();
			}

			return event;
		}

		public JSONObject appEvent(String action){
			JSONObject appEvent = this.newEvent("app");

			try {
				JSONObject value = appEvent.getJSONObject("value");
				value.put("action", action);
			} catch (JSONException e) {
				e.getMessage();
			}

			return appEvent;
		}

		public JSONObject uiEvent(String action){
			JSONObject ui = this.newEvent("ui");
			try {
				JSONObject value = ui.getJSONObject("value");
				value.put("action", action);
			} catch (JSONException e) {
				e.getMessage();
			}

			return ui;
		}

		public JSONObject appDebugEvent(String action){
			JSONObject ui = this.newEvent("app_debug");
			try {
				JSONObject value = ui.getJSONObject("value");
				value.put("action", action);
			} catch (JSONException e) {
				e.getMessage();
			}

			return ui;
		}

		public JSONObject androidDebugEvent(String message) {
			JSONObject debug_event = this.newEvent("android_debug");
			try {
				JSONObject value = debug_event.getJSONObject("value");
				value.put("DebugMessage", message);
			} catch (JSONException e) {
				e.getMessage();
			}

			return debug_event;
		}

		/**
		 * Every event built here has an empty value object for the caller to fill and a time in
		 * seconds with a millisecond fraction.
		 */
		public final JSONObject newEvent(String type){
			JSONObject event = new JSONObject();

			try {
				event.put("type", type);
				event.put("value", new JSONObject());

				event.put("time", millisToSeconds(System.currentTimeMillis()));
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

		/**
		 * Same shape as newEvent, but value is a plain string instead of an object.
		 */
		public final JSONObject newValueEvent(String type, String value){
			JSONObject event = new JSONObject();

			try {
				event.put("type", type);
				event.put("value", value);

				event.put("time", millisToSeconds(System.currentTimeMillis()));
			} catch (JSONException e) {
				e.getMessage();
			}

			return event;
		}

	}

	/**
	 * Can be called repeatedly: it always makes a new EventBuilder but only fills null fields,
	 * reading each queue from its directory the first time. The clear at the end runs only for a
	 * newly created event object.
	 */
	public final void initQueues(){
		// Event Builder
		this.eventBuilder = new EventBuilder();
		// This object is also the lock for all event writes, so it must exist before any event is
		// queued. It is created only once, so pending events and the lock object are kept.
		boolean newEventJson = this.eventJson == null;
		if(newEventJson) {
			this.eventJson = new JSONObject();
		}

		// Each queue starts as the sorted list of files already in its directory, so files left
		// from an earlier run are uploaded again.
		if(metadataQueue == null) {
			metadataQueue = this.listQueuedFiles("metadata");
		}

		if(thumbQueue == null){
			thumbQueue = this.listQueuedFiles("thumb");
		}

		if(stillQueue == null){
			stillQueue = this.listQueuedFiles("still");
		}

		if(mp4Queue == null){
			mp4Queue = this.listQueuedFiles("mp4files");
		}

		if(newEventJson) this.getEventData(true);
	}

	/**
	 * Uploads and metadata writes are gated on free disk space only.
	 */
	public final boolean isUploadAllowed(){
		return AppUtils.hasEnoughFreeSpace(false);
	}

	/**
	 * 0 is metadata, 1 thumb, 2 still, 3 mp4; any other index returns null, and callers that
	 * synchronize on the result would fail, so only 0 to 3 may be passed.
	 */
	public ArrayList<String> getQueue(int qType){
		switch (qType) {
			default:
				return null;
			case 0:
				return this.metadataQueue;
			case 1:
				return this.thumbQueue;
			case 2:
				return this.stillQueue;
			case 3:
				return this.mp4Queue;
		}
	}

	/**
	 * Reports whether the file exists, not whether it is listed; a missing file is also taken out
	 * of the queue.
	 */
	public final boolean isFileQueued(int queue, File file) {
		if(!file.exists()){
			// missing files are dropped from the index
			if(this.getQueue(queue).contains(file.getPath())) {
				this.getQueue(queue).remove(file.getPath());
			}

			return false;
		}

		return true;
	}

	/**
	 * Returns up to max paths from the front of the queue while holding its lock; slots whose file
	 * has vanished stay null, so callers must skip null entries.
	 */
	public static String[] getLimitedPaths(MetadataUploader metadataUploader, int qIndex, int max) {
		synchronized(metadataUploader.getQueue(qIndex)) {
			max = Math.min(max, metadataUploader.getQueue(qIndex).size());

			String[] paths = new String[max];

			for (int i = 0; i < max; i++) {
				if(metadataUploader.isFileQueued(qIndex, new File(metadataUploader.getQueue(qIndex).get(i)))){
					paths[i] = metadataUploader.getQueue(qIndex).get(i);
				} else {
					--max;
				}
			}

			return paths;
		}
	}

	/**
	 * Reads the entry at offset under the queue lock, then checks the file outside it; null means
	 * an empty queue or a file that no longer exists, which is also pruned from the queue.
	 */
	public static String getPathAt(MetadataUploader metadataUploader, int qIndex, int offset){
		String path = null;

		synchronized(metadataUploader.getQueue(qIndex)) {
			if (metadataUploader.getQueue(qIndex).size() > 0) {
				path = metadataUploader.getQueue(qIndex).get(offset);
			}
		}

		if(!(path == null)){
			if(!metadataUploader.isFileQueued(qIndex, new File(path))){
				path = null;
			}
		}

		return path;
	}

	public String readFileText(File f){
		byte[] byteData;
		// The buffer is sized from the file length; a missing file has length 0 and yields an
		// empty string, which callers use to detect absence.
		int len = (int)f.length();
		byteData = new byte[len];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);
			fis.read(byteData, 0, len);
		} catch (FileNotFoundException x) {
			x.getMessage();
		} catch (IOException x) {
			x.getMessage();
		}finally {
			IoUtils.closeQuietly(fis);
		}

		return new String(byteData);
	}

	/**
	 * Like readFileText but returns raw bytes; a missing path gives an empty array.
	 */
	public byte[] readFileBytes(String path){
		byte[] bytes;
		File f = new File(path);
		int len = (int)f.length();
		bytes = new byte[len];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);
			fis.read(bytes, 0, len);
		} catch (FileNotFoundException x) {
			x.getMessage();
		} catch (IOException x) {
			x.getMessage();
		}finally {
			IoUtils.closeQuietly(fis);
		}

		return bytes;
	}

	// REMOVE FROM QUEUE
	public void removeFromQueue(int qIndex, String path){
		// Deletes the file and its entry together; on an empty queue nothing happens, not even the
		// delete.
		synchronized(getQueue(qIndex)) {
			if (!this.getQueue(qIndex).isEmpty()) {
				// delete the file
				File f = new File(path);

				if (f.exists()) {
					f.delete();
				}

				this.getQueue(qIndex).remove(path);
			}
		}
	}

	/**
	 * Drops the front entry, which for the still and thumb queues is the oldest image because
	 * their names are millisecond stamps kept in name order; used to make room when the disk is
	 * full.
	 */
	public void removeFirstFromQueue(int qIndex){
		synchronized(getQueue(qIndex)) {
			if (!this.getQueue(qIndex).isEmpty()) {
				// delete the file
				String qPath = this.getQueue(qIndex).get(0);
				File f = new File(qPath);

				if(f.exists()){
					f.delete();
				}

				this.getQueue(qIndex).remove(0);
			}
		}
	}

	// POLLER -- ACTUALLY JUST A QUEUEING TIMER
	public class UploadPoller extends Thread {
		/**
		 * Set true when the thread starts and false when it ends; startPoller reads it to decide
		 * whether a new thread is needed.
		 */
		public volatile boolean running = false;

		@Override public void run() {

			this.running = true;

			// running is true from the start of run, so the loop keeps going until another thread
			// clears it; after that it continues only while some queue has entries and the device
			// is not offline.
			while ((hasPendingUploads(MetadataUploader.this) && !BaseCameraActivity.offline) || this.running) {
				try {
					// Nothing starts without a valid token; metadata uploads proceed while the
					// camera streams, but still, thumb and mp4 uploads wait until streaming stops.
					if (AccountManager.instance.isTokenValid()) {

						if (!metadataUploading && getQueue(0).size() > 0) {
							MetadataUploadTask task = new MetadataUploadTask();
							task.execute();
						}

						if (!AppUtils.isCameraStreaming()) {
							if (!imageUploading && getQueue(2).size() > 0) {
								ImageUploadTask task = new ImageUploadTask(0);
								task.execute();
							}

							if (!thumbUploading && getQueue(1).size() > 0) {
								ImageUploadTask task = new ImageUploadTask(1);
								task.execute();
							}

							if (!mp4Uploading && getQueue(3).size() > 0) {
								if (!mp4Paused) {
									Mp4UploadTask task = new Mp4UploadTask();
									task.execute();
								}
							}
						}
					}

					// 250 ms between checks; an interrupt only cuts the sleep short.
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.getMessage();
				}
			}

			this.running = false;
		}
	}

	/**
	 * True when any of the four queues has an entry; for example, three empty queues give
	 * doneUploads 3, which is below 4.
	 */
	public static boolean hasPendingUploads(MetadataUploader metadataUploader){
		int doneUploads = 0;

		if(metadataUploader.getQueue(0).size() < 1) doneUploads++;
		if(metadataUploader.getQueue(2).size() < 1) doneUploads++;
		if(metadataUploader.getQueue(1).size() < 1) doneUploads++;
		if(metadataUploader.getQueue(3).size() < 1) doneUploads++;

        // if amount of done uploads is lower than 4, there are items in the queue
		// 4 is amount of queues to upload
        return doneUploads < 4;
    }


	// METADATA LOGGER
	public class MetadataUploadTask extends AsyncTask<String, String, String> {

		/**
		 * Files whose contents went into the payload; deleted only if the upload completes.
		 */
		public ArrayList<File> metadataFiles;
		public JSONObject metadataJson;
		/**
		 * Set after the server responds and before cloud settings are applied, so a failure while
		 * applying them still counts as uploaded.
		 */
		public boolean uploadDone = false;

		/**
		 * Batches up to 30 metadata files into the metadata array of the base request, wraps it as
		 * {"data": ...} and POSTs it to the logger server; the JSON reply goes to
		 * AppUtils.applyCloudSettingsJson. Any exception before the response leaves uploadDone
		 * false, so the files stay queued for the next tick.
		 */
		@Override public String doInBackground(String... p) {
			this.metadataJson = settingsManager.buildBaseRequest();

			try {

				JSONObject payload = this.metadataJson;
				JSONArray metaInfo = payload.getJSONArray("metadata");

				this.metadataFiles = new ArrayList<>();
				String pArray[] = MetadataUploader.getLimitedPaths(MetadataUploader.this, 0, 30);

				for(int i = 0, count = pArray.length; i < count; i++){
					// Null slots come from getLimitedPaths when a file vanished.
					if(pArray[i] == null || pArray[i].isEmpty()) continue;

					// capture error when metadata file is corrupted
					try {

						// A file that fails to parse as JSON is deleted and dropped from the
						// queue, so it cannot block later batches.
						String mData = new String(MetadataUploader.this.readFileBytes(pArray[i]));

						JSONObject mo = new JSONObject(mData);
						metaInfo.put(mo);
						this.metadataFiles.add(new File(pArray[i]));
					}catch (Exception e){
						e.toString();

						// delete file from queue and system
						File c = new File(pArray[i]);
						c.delete();
						removeFromQueue(0, pArray[i]);

						// Reduce count
						count -= 1;
					}
				}

				// With nothing readable, no request is made.
				if(metaInfo == null || metaInfo.length() < 1){
					return null;
				}

				LoginSession session = LoginSession.instance;
				String server = session.loggerServer;

				// Without a logger server the task stops here; the exception is swallowed and the
				// files stay queued.
				if(server == null || server.length() == 0) throw new MalformedURLException("ClassCameraStash.i.logger is null");

				JSONObject dataPayload = new JSONObject();
				dataPayload.put("data", this.metadataJson);

				// The request goes to <server>/add?uid=<phone uid>.
				String postURL = session.loggerServer + "/add?uid=" + AppUtils.getPhoneUid();

				JSONObject response = new JSONObject(ApiClient.requestJson(postURL, null, "POST", dataPayload));
				this.uploadDone = true;

				AppUtils.applyCloudSettingsJson(response.toString(), settingsManager);
			} catch (Exception e) {
				e.getMessage();
			}

			return null;
		}

		@Override public void onPostExecute(String result) {
			// Deletes every file that went into the payload once the upload has succeeded.
			if(this.uploadDone == true && this.metadataFiles != null) {
				for (int i = 0; i < this.metadataFiles.size(); i++) {
					this.metadataFiles.get(i).delete();
					removeFromQueue(0, this.metadataFiles.get(i).getPath());
				}
			}

			metadataUploading = false;
		}

		/**
		 * Runs on the thread that calls execute, before doInBackground, so the flag is already set
		 * when the poller checks again.
		 */
		@Override public void onPreExecute() {
			metadataUploading = true;
		}
	}

	// IMAGE UPLOADER
	public class ImageUploadTask extends AsyncTask<String, String, String> {
		/**
		 * Type 0 reads the still queue (index 2), type 1 the thumb queue (index 1).
		 */
		public int imageType = 0; // 0 = still image, 1 = thumb image

		public File imageFile, imageDataFile;

		public ImageUploadTask(int type){

			this.imageFile = this.imageDataFile = null;
			this.imageType = type;
		}

		/**
		 * Takes the head of the queue, reads its JSON from the imagedata directory under the same
		 * file name, adds the auth token and hands both to ApiClient.uploadPreview; when that
		 * returns true, the image, its data file and its entry are removed. A false result or an
		 * upload exception leaves everything for the next tick without counting a retry.
		 */
		@Override public String doInBackground(String... p) {

			String destin = null;

			if(this.imageType == 0){
				destin = MetadataUploader.getPathAt(MetadataUploader.this, 2, 0);
			}

			if(this.imageType == 1){
				destin = MetadataUploader.getPathAt(MetadataUploader.this, 1, 0);
			}

			if(destin != null){
				try {

					this.imageFile = new File(destin);
					// Example: still/<uid>/12345.stl pairs with imagedata/<uid>/12345.stl.
					this.imageDataFile = new File(MetadataUploader.getMetaDir("imagedata").getPath() + "/" + this.imageFile.getName());

					String data = MetadataUploader.this.readFileText(this.imageDataFile);

					// A missing data file reads as an empty string, so this is the path that
					// reaches the retry count below.
					if(data.isEmpty()) throw new FileNotFoundException(new String("Couldn't find image data"));

					JSONObject send = new JSONObject(data);

					send.put("token", AccountManager.instance.authToken);

					try {
						boolean finish = ApiClient.uploadPreview(this.imageFile, send);

						if(finish){
							this.cleanupFiles();
						}

					} catch (Exception e) {
					}

					return null;
				} catch (FileNotFoundException e) {
					// missing image data is counted below as a retry of the same image
				} catch (JSONException e) {
					e.toString();
					return null;
				} catch (Exception e) {
					e.toString();
					return null;
				}

				// Only a FileNotFoundException gets here. The counter is shared across images and
				// reset only at 4: from 0, the first failure of an image just records its name,
				// the next four raise the count to 4, and the sixth consecutive failure deletes
				// the image and reports it.
				if(lastImageName.equals(this.imageFile.getName()) && imageRetryCount != 4){
					imageRetryCount += 1;
				} else if(lastImageName.equals(this.imageFile.getName()) && imageRetryCount == 4){

					imageRetryCount = 0;
					this.cleanupFiles();

					brokenImageCount += 1;

					int metaQueueLen = 0;
					int imageDelay = 0;
					int alertLen = 0;

					// The debug event is queued without push, so it goes out with the next
					// metadata file.
					JSONObject event_data = eventBuilder.newEvent("android_image_debug");

					try {
						JSONObject value = event_data.getJSONObject("value");
						value.put("amountOfBrokenImagesDuringThisRuntime", brokenImageCount);
						value.put("nameOfLastBrokenImage", lastImageName);
						value.put("metaDataQueueLength", metaQueueLen);
						value.put("imageDelay", imageDelay);
						value.put("secondsInAlert", alertLen);
					} catch (JSONException e) {
						e.getMessage();
					}

					MetadataUploader.this.queueEvent(event_data, false);

				}

				// Recorded after every counted failure, so the next failure of the same image is
				// seen as a retry.
				lastImageName = this.imageFile.getName();

			}

			return null;
		}

		/**
		 * Removes the image, its data file and its entry; imageFile is set whenever a path was
		 * found.
		 */
		public final void cleanupFiles(){
			if (this.imageFile != null && this.imageFile.exists()) {
				this.imageFile.delete();
			}

			if(this.imageDataFile != null && this.imageDataFile.exists()){
				this.imageDataFile.delete();
			}

			if(this.imageType == 0){
				removeFromQueue(2, this.imageFile.getPath());
			}

			if(this.imageType == 1){
				removeFromQueue(1, this.imageFile.getPath());
			}
		}

		/**
		 * Clears the flag for this image type so the poller can start the next task.
		 */
		@Override public void onPostExecute(String result) {

			lastImageUploadEnd = System.currentTimeMillis();

			if(this.imageType == 0){
				imageUploading = false;
			}

			if(this.imageType == 1){
				thumbUploading = false;
			}
		}

		@Override public void onPreExecute() {
			if(this.imageType == 0){
				imageUploading = true;
			}

			if(this.imageType == 1){
				thumbUploading = true;
			}

			lastImageUploadStart = System.currentTimeMillis();
		}
	}

	/**
	 * Each mp4 entry is a .dat file holding the chunk's JSON description; the video sits in the
	 * mp4 directory under the same base name with .mp4.
	 */
	public class Mp4UploadTask extends AsyncTask<String, String, String> {
		public File videoFile, mp4File;
		public String streamPath, streamName = "";
		public JSONObject videoJson = null;
		public boolean uploadSucceeded = false;

		/**
		 * Does nothing without a stream name in the login session. Otherwise it loads the head
		 * entry and its video, uploads the video as an S3-style form POST with the description in
		 * x-amz-meta-videodata, and queues a chunk event on success or a chunk_failed event
		 * otherwise.
		 */
		@Override public String doInBackground(String... p) {

			LoginSession session = LoginSession.instance;
			String sessionStreamName = session.streamName;

			if(sessionStreamName == null || sessionStreamName.isEmpty()) return null;

			long contentSize;

			try {
				// An empty queue gives null here, which makes new File throw and sends this into
				// the failure branch.
				streamPath = MetadataUploader.getPathAt(MetadataUploader.this, 3, 0);

				videoFile = new File(streamPath);
				streamName = MetadataUploader.this.readFileText(videoFile);

				videoJson = new JSONObject(streamName);

				String dStr = MetadataUploader.getMetaDir("mp4").getPath() + "/";

				// Example: 12345.dat pairs with 12345.mp4.
				mp4File = new File(dStr + videoFile.getName().replace(".dat", ".mp4"));

				contentSize = mp4File.length();

				// Videos under 10240 bytes, including missing ones whose length is 0, count as
				// failures.
				if(contentSize < 10240){
					throw new Exception("Can't send empty file.");
				}
			}  catch (Exception e) {
				e.toString();
				queueEvent(eventBuilder.appEvent(StringHelper.buildPair("h", ": Failed to retrieve mp4 file or corresponding data: ").append(e.toString()).toString()), false);

				// The counter restarts for each new path; from 0 the same path fails five more
				// times before it reaches 5, so an entry is deleted on its sixth consecutive
				// failure. A null path always counts as a repeat.
				if(streamPath != null && !streamPath.equals(lastMp4Name)){
					lastMp4Name = streamPath;
					mp4RetryCount = 0;
				} else {
					mp4RetryCount += 1;
				}

				if(mp4RetryCount >= 5){
					mp4RetryCount = 0;
					this.cleanupFiles();
				}

				return null;
			}

			try {
				// The description gets the token, the measured size and the stream name before it
				// is sent as metadata.
				videoJson.put("token", AccountManager.instance.authToken);
				videoJson.put("filesize", contentSize );
				videoJson.put("streamname", session.streamName);

				// getLong throws when endt or startt is missing, which lands in the catch below
				// without retry counting or cleanup.
				long finishTime = videoJson.getLong("endt");
				long eventTime = videoJson.getLong("startt");

				S3Config amzConfig = session.config;

				HashMap<String, String> amzApi = new HashMap<>();

				amzApi.put("AWSAccessKeyId", amzConfig.accessKeyId);
				amzApi.put("acl", "private");
				// The object key is built from the user id and the chunk end time.
				amzApi.put("key", amzConfig.buildUrl(session.userId, finishTime, ".mp4"));
				amzApi.put("policy", amzConfig.policy);
				amzApi.put("signature", amzConfig.certificate);
				amzApi.put("x-amz-meta-videodata", videoJson.toString());

				Long multipartStart = System.currentTimeMillis();
				ApiClient.Response response = ApiClient.postMultipart(amzConfig.bucketUrl, "", mp4File, "video/mp4", null , null, amzApi, null);
				Long millis = System.currentTimeMillis() - multipartStart;

				// Elapsed time covers only the POST; seconds keeps the millisecond fraction, so
				// 2350 ms becomes 2.35.
				double seconds = millis;
				seconds /= 1000;

				long kb = (contentSize / 1024L);


				// Only a success status marks the chunk for deletion; a failed response keeps the
				// files for the next tick.
				if(AppUtils.isHttpSuccess(response.statusCode)){

					// flag succeeded for removing file
					this.uploadSucceeded = true;

					// Queue a chunk event here
					String fName = amzConfig.buildFileName(finishTime, ".mp4"), path = session.userId + "/" + amzConfig.formatDate(finishTime);
					// Bitrate is divided by 1000, so 2000000 becomes 2000; the chunk event is
					// pushed, which writes a metadata file at once and keeps the poller running.
					JSONObject event = eventBuilder.chunkEvent(videoJson, fName, path, contentSize, seconds, (videoJson.optInt("bitrate") / 1000));
					queueEvent(event, true);

				} else {
					// Size here is in whole KiB: 15000 bytes become 14.
					queueEvent(eventBuilder.chunkFailedEvent(seconds, eventTime, kb, finishTime, response.statusCode, response.body), false);
				}
			} catch (Exception e) {
				String sException = e.toString();
				queueEvent(eventBuilder.appEvent(StringHelper.buildPair("h", ": Couldn't upload mp4 file: ").append(e.toString()).toString()), false);
			}

			return null;
		}

		/**
		 * Deletes the description and the video, and drops the entry only when its path is known.
		 */
		public final void cleanupFiles(){

			if(videoFile != null && videoFile.exists()){
				videoFile.delete();
			}

			if(mp4File != null && mp4File.exists()){
				mp4File.delete();
			}

			if(streamPath != null){
				removeFromQueue(3, streamPath);
			}

		}

		/**
		 * Cleanup on success runs here, after doInBackground; the mp4 flag is cleared in every
		 * case.
		 */
		@Override public void onPostExecute(String result) {

			if(this.uploadSucceeded){
				this.cleanupFiles();
			}

			mp4Uploading = false;
		}

		@Override public void onPreExecute() {
			mp4Uploading = true;
		}
	}


	/* HELPERS */

	public final void writeMetadataFile(byte[] data, String filename){
		// addToQueue runs in finally but only queues a file that exists, so a failed open queues
		// nothing, while a file cut short by a write error is still queued; MetadataUploadTask
		// later deletes entries that don't parse.
		try {

			String metaPath = getMetaDir("metadata").getPath();

			if(!metaPath.equals("")) {
				String filePath = metaPath + "/" + filename;
				BufferedOutputStream bos = null;

				try {
					FileOutputStream fos = new FileOutputStream(new File(filePath));
					bos = new BufferedOutputStream(fos);
					bos.write(data);
					bos.flush();
				} catch (IOException e) {
					e.getMessage();
				} finally {
					IoUtils.closeQuietly(bos);
					addToQueue(0, filePath);
				}
			}
		} catch (Exception e){
			e.toString();
		}
	}

	// QUEUE FUNCTIONS
	public void addToQueue(int index, String path) {
		// A path is added once, and only if its file exists.
		synchronized (getQueue(index)) {
			if(this.isFileQueued(index, new File(path))){
				if(!getQueue(index).contains(path)) {
					getQueue(index).add(path);
				}
			}
		}
	}

	/**
	 * The lists are emptied at once under their locks and the files are deleted on a separate
	 * thread; clearMeta decides whether the metadata queue and the metadata and stopeventdata
	 * directories are included. Delete failures are swallowed.
	 */
	public void clearQueues(final boolean clearMeta) {
		// remove all images
		brokenImageCount = 0;

		synchronized (this.getQueue(0)) { if(clearMeta) this.getQueue(0).clear(); }
		synchronized (this.getQueue(3)) { this.getQueue(3).clear(); }
		synchronized (this.getQueue(2)) { this.getQueue(2).clear(); }
		synchronized (this.getQueue(1)) { this.getQueue(1).clear(); }

		Thread clean = new Thread() {
			public void run() {
				try {
					File metaExist = getMetaDir("metadata"), evnExist = getMetaDir("stopeventdata"), still = getMetaDir("still"), thumb = getMetaDir("thumb"), imgData = getMetaDir("imagedata"), mp4t = getMetaDir("mp4"), dataStreams = getMetaDir("mp4files");
					if (clearMeta) {
						AppUtils.deleteRecursively(metaExist);
						AppUtils.deleteRecursively(evnExist);
					}
					AppUtils.deleteRecursively(still);
					AppUtils.deleteRecursively(thumb);
					AppUtils.deleteRecursively(imgData);
					AppUtils.deleteRecursively(mp4t);
					AppUtils.deleteRecursively(dataStreams);
				} catch (IOException err) {

				}
			}
		};
		clean.start();
	}

	public void startPoller(){

		// A poller is reused while its running flag is set; otherwise a new thread is created.
		boolean clearPoller = (this.poller == null || !this.poller.running);

		// initQueues replaces eventBuilder but keeps the existing event object and queues, since
		// it only fills null ones; queueEvent writes pending data before calling this.
		if(clearPoller) {
			this.poller = new UploadPoller();
			this.initQueues();

			this.poller.start();
		}
	}

	/**
	 * Returns full paths in ascending name order; if the directory cannot be created the exception
	 * is swallowed and an empty list is returned.
	 */
	public final ArrayList<String> listQueuedFiles(String pathName) {
		ArrayList<String> list = null;

		try {
			list = new ArrayList<>();

			File d = getMetaDir(pathName);

			String[] s = d.list();

			if (s != null) {
				// Name order matches time order for millisecond-stamp names of equal length, which
				// removeFirstFromQueue relies on.
				Arrays.sort(s);
				for (int i = 0; i < s.length; i++) {
					String newPath = getMetaDir(pathName).getPath() + "/" + s[i];
					list.add(newPath);
				}
			}
		} catch (Exception e) {
			e.toString();
		}

		return list;
	}

	/**
	 * Saves the current preview as still or thumb image file and its metadata to the queue directories
	 * @param fType 0 = still image, 1 = thumb image
	 * @param stamp time of the image in milliseconds
	 * @param prefix optional tag for the image
	 * @param isAlert whether alert data may be attached
	 */
	public void saveImageAndMetadata(int fType, long stamp, String prefix, boolean isAlert) {
		// When space is short, the DeleteWhenDiskFull preference decides: if set, the oldest image
		// of this type is deleted and saving continues; otherwise nothing is saved.
		if(!isUploadAllowed()){
			if(AppUtils.getPreferenceBoolean("DeleteWhenDiskFull", settingsManager.prefs)){
				if(fType == 0){
					removeFirstFromQueue(2);
				} else if(fType == 1){
					removeFirstFromQueue(1);
				}
			} else {
				return;
			}
		}

		BufferedOutputStream bos = null;

		JSONObject data = new JSONObject();
		String type = null;

		// type
		if(fType == 0){
			type = "Stillimage";
		}

		if(fType == 1){
			type = "Thumbnail";
		}

		try {
			data.put("uid", LoginSession.instance.userId);
			data.put("type", type);
			data.put("session_id", ActivityCamera.sessionId);
			data.put("time", millisToSeconds(stamp));
			data.put("mode", CacheOffsets.getMode());
			data.put("status", CacheOffsets.getStatus());
			data.put("version", "1.1");

			if(prefix != null){
				data.put("tag", prefix);
			}

			// attach alert data to stills taken during an alert
			if(fType == 0) {
				if (isAlert && ActivityCamera.alertActive) {
					// Alert data goes only on stills tagged in_alert_still, taken with isAlert set
					// while an alert is active.
					if((prefix != null) && ("in_alert_still".equals(prefix))) {
						this.addAlertData(ActivityCamera.alertStartTime, ActivityCamera.alertTag, data);
					}
				}
			}

		} catch (JSONException e) {
			e.getMessage();
		}

		byte[] img = null;

		// Get the current preview image

		if(ActivityCamera.motionReady){
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();

				// cache preview
				Bitmap previewImage;

				// A frame is used only when frameState is 1; otherwise img stays null and nothing
				// is written.
				if (ClassImageManager.frameState == 1) {
					previewImage = ClassImageManager.lastFrame;
				} else {
					previewImage = null;
				}

				if (previewImage != null) {

					// Stills are rotated and scaled to 480x360 at JPEG quality 70, thumbnails to
					// 192x144 at quality 100.
					if (fType == 0) {
						Bitmap resized = Bitmap.createScaledBitmap(ClassImageManager.rotate(previewImage), 480, 360, true);
						resized.compress(Bitmap.CompressFormat.JPEG, 70, baos);
					} else if (fType == 1) {
						Bitmap resizedSmaller = Bitmap.createScaledBitmap(ClassImageManager.rotate(previewImage), 192, 144, true);
						resizedSmaller.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					}

					img = baos.toByteArray();
				}
			} finally {
				IoUtils.closeQuietly(baos);
			}
		}

		if(img != null){

			// The stamp names every file of one image: <stamp>.jpg inside the form, <stamp>.stl or
			// .tmb in the queue directory and the same name in imagedata.
			String imageName = Long.toString(stamp) + ".jpg";
			String dir;

			File f = null;
			FileOutputStream fos;

			// save image

			try {
				if (fType == 0) {
					dir = getMetaDir("still") + "/" + stamp + ".stl";
					f = new File(dir);
					fos = new FileOutputStream(f);
					bos = new BufferedOutputStream(fos);
				}

				if (fType == 1) {
					dir = getMetaDir("thumb") + "/" + stamp + ".tmb";
					f = new File(dir);
					fos = new FileOutputStream(f);
					bos = new BufferedOutputStream(fos);
				}

				// The queue file holds a multipart/form-data body with boundary *****: the file
				// part with its headers and JPEG bytes, then the headers and blank line that open
				// the data part, whose JSON is written to the imagedata file instead.
				final String crlf = "\r\n";
				final String twoHyphens = "--";
				final String boundary_multipart = "*****";

				bos.write((twoHyphens + boundary_multipart + crlf).getBytes());
				bos.write(
						("Content-Disposition: form-data; name=\"" +
								"file" + "\"; filename=\"" +
								imageName + "\"" + crlf).getBytes()
				);
				bos.write(("Content-Type: " + "image/jpeg" + crlf).getBytes());
				bos.write(crlf.getBytes());
				bos.write(img);
				bos.write(crlf.getBytes());

				bos.write((twoHyphens + boundary_multipart + crlf).getBytes());
				bos.write(
						("Content-Disposition: form-data; name=\"" +
								"data" + "\"" + crlf).getBytes()
				);

				bos.write(("Content-Type: application/json" + crlf).getBytes());
				bos.write(crlf.getBytes());

				bos.flush();
			} catch (IOException e) {
				e.getMessage();
			} finally {
				IoUtils.closeQuietly(bos);
			}

			// save image type specific metaData
			try {
				bos = null;

				// Written under the same name as the image file, so ImageUploadTask can find it.
				if (fType == 0) {
					dir = getMetaDir("imagedata").getPath() + "/" + stamp + ".stl";
					fos = new FileOutputStream(new File(dir));
					bos = new BufferedOutputStream(fos);
				}

				if (fType == 1) {
					dir = getMetaDir("imagedata") + "/" + stamp + ".tmb";
					fos = new FileOutputStream(new File(dir));
					bos = new BufferedOutputStream(fos);
				}

				bos.write((data.toString()).getBytes());
				bos.flush();
			} catch (IOException e) {
				e.getMessage();
			} finally {
				IoUtils.closeQuietly(bos);

				// the image file itself is queued; its metadata is read from the imagedata directory on upload
				if (f != null) {
					// Queueing happens even if the metadata write failed; ImageUploadTask then
					// finds no data and counts retries.
					if (fType == 0) {
						addToQueue(2, f.getPath());
					}

					if (fType == 1) {
						addToQueue(1, f.getPath());
					}
				}
			}
		}
	}

	/**
	 * Each name gets its own folder, <name>/<phone uid>, under the app's private pelvilorMeta
	 * dir. It is created on demand, and FileNotFoundException is thrown if it can't be created.
	 */
	public static File getMetaDir(String name) throws FileNotFoundException {
		File dir = new File(PelvilorApplication.appContext.getDir("pelvilorMeta", Context.MODE_PRIVATE) + "/" + name + "/" + AppUtils.getPhoneUid());

		// The exists check comes first because mkdirs returns false for a directory that is
		// already there.
		if (dir.exists()) return dir;
		if(dir.mkdirs()){
			return dir;
		} else {
			throw new FileNotFoundException();
		}
	}


	/**
	 * Puts an alertEvent object into metaData under alert; audio alerts also get aud, two hex
	 * digits formatted from ByteUtils.toUnsignedByte of the current amplitude.
	 */
	public final void addAlertData(final long tstart, final String type, JSONObject metaData){
		JSONObject alertData = null;
		if("audio".equals(type)){
			MetadataUploader.EventBuilder eBuilder = MetadataUploader.this.eventBuilder;
			int amplitude = ActivityCamera.audioAmplitude;

			alertData = eBuilder.alertEvent(tstart, type);

			// Add amplitude of sound that triggered the alert
			try {
				alertData.put("aud", String.format("%02x", ByteUtils.toUnsignedByte(amplitude)));
			} catch (JSONException e) {
				e.toString();
			}
		} else {
			alertData = MetadataUploader.this.eventBuilder.alertEvent(tstart, type);
		}

		try {
			metaData.put("alert", alertData);
		} catch (JSONException e) {
			e.getMessage();
		}
	}

	/**
	 * Streams the file in 1024-byte pieces up to the length read at the start, flushing after
	 * each; 2500 bytes go out as 1024, 1024 and 452. A null sendTo still reads the file but writes
	 * nothing, and errors are swallowed.
	 */
	public static void copyFileToStream(OutputStream sendTo, String path){

		File sendFile = new File(path);

		int size = (int) sendFile.length();
		byte[] buffer = new byte[1024];

		FileInputStream in = null;
		try {
			in = new FileInputStream(sendFile);
			for (int i = 0; i < size; ) {

				int readAmount = size - i;

				if (readAmount >= buffer.length) {
					readAmount = buffer.length;
				}

				int readCount = in.read(buffer, 0, readAmount);
				// An early end of file stops the copy, so a file that shrank is sent short instead
				// of looping.
				if (readCount < 0) {
					break;
				}

				if (sendTo != null) {
					sendTo.write(buffer, 0, readCount);
					sendTo.flush();
				}

				i += readCount;
			}
		} catch (FileNotFoundException e) {
			e.getMessage();
		} catch (IOException e) {
			e.getMessage();
		} finally {
			IoUtils.closeQuietly(in);
		}
	}
}
