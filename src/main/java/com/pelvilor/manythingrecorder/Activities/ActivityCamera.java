/*
 * Runs the camera screen: it shows the preview, records segments, feeds frames to motion
 * detection, raises and ends alerts, and reports events, stills and segment metadata to the event
 * tracker for upload. onCreate resets the process-wide static state, finds the views, builds the
 * media config, StreamStats and CameraService chain, and starts one worker HandlerThread that the
 * motion controller, the sound helper and the record indicator all post to. Recording is switched
 * through changeRecordingState. It saves the session flags, sends them as settings, posts start or
 * stop tasks to the helpers' handlers and starts or stops the camera session. Segment callbacks
 * decide whether a finished segment gets a metadata file queued for upload or has its temp file
 * deleted, based on motion mode, live requests and alerts. Settings changes pass through
 * applySettings and applyRecordingSettings, and either one can restart recording.
 */
package com.pelvilor.manythingrecorder.Activities;

import app.io.IoUtils;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.account.PopupDialogFragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import audio.AudioConfig;
import audio.AudioController;
import audio.AudioStream;
import audio.MicrophoneSource;

import app.camera.tasks.CameraService;
import app.camera.tasks.SetFocusModeTask;
import app.camera.tasks.StopSessionTask;
import app.camera.tasks.SwitchCameraTask;
import app.camera.tasks.TakePictureTask;
import app.camera.tasks.UpdateOrientationTask;

import com.pelvilor.manythingrecorder.Classes.ClassImageManager;
import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.utils.PreferenceKeys;

import app.camera.handlers.AppCloseListener;
import app.camera.handlers.BackClickListener;
import app.camera.handlers.BatteryReceiver;
import app.camera.handlers.ControlTouchListener;
import app.camera.handlers.PreviewTouchListener;
import app.camera.handlers.RecordClickListener;
import app.camera.handlers.SetSecondaryTextRunnable;
import app.camera.handlers.SetTextRunnable;
import app.camera.handlers.SettingsClickListener;
import app.camera.handlers.ShowViewRunnable;
import app.camera.handlers.SwitchCameraClickListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import media.MediaConfig;
import media.MediaStream;
import app.stats.StreamStats;

import app.motion.tasks.MotionController;
import app.motion.tasks.MotionFrameProcessor;
import app.motion.tasks.AlertListener;
import app.motion.tasks.MotionReset;
import app.motion.tasks.MotionState;
import app.motion.tasks.SessionStartTask;
import app.motion.tasks.SessionStopTask;
import app.motion.tasks.SetModeTask;
import app.motion.tasks.SetSensitivityTask;

import app.motion.MotionGridSettings;

import net.majorkernelpanic.streaming.gl.SurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.CacheOffsets;

import sound.ByteStartTask;
import sound.ByteStopTask;
import sound.ByteUtils;

import app.stream.AuthTaskRunner;
import app.stream.IndicatorStarter;
import app.stream.IndicatorStopper;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.stream.MotionDetector;
import app.stream.RecordIndicator;
import app.stream.RecordingInfo;
import app.stream.ScreenBrightnessController;
import app.stream.SecondTicker;
import app.stream.SplitGate;
import app.stream.StreamWatchdog;
import app.stream.TalkbackRecorder;

import app.util.AppUtils;

import video.CameraApiStream;
import app.camera.CameraSurfaceCallback;
import video.CameraSurfaceStream;
import app.camera.CameraController;
import video.VideoConfig;
import app.camera.VideoRecorder;

public class ActivityCamera extends ActivityPelvilorActivity implements TalkbackRecorder.Host, ByteUtils.Listener,
		SurfaceView.b_2, StreamStats.StreamListener, CameraService.CameraUiListener,
		CameraSettingsManager.SettingsListener, AlertListener, CameraController.CameraErrorListener,
		AppUtils.LiveStateListener {

	/**
	 * Start of the current alert in seconds, as passed to startAlert; stopAlert sends it as the
	 * alert id and then sets it back to 0.
	 */
	public static long alertStartTime;
	public static long trimCriticalTime;
	public static long trimLowTime;
	/**
	 * Volatile because the delayed-decision thread in handleRecordingEnd and the segment callbacks
	 * read it off the UI thread.
	 */
	public static volatile boolean alertActive;
	public static int sampleCountA;
	public static int sampleCountB;
	public static int sampleCountD;
	public static int batteryPercent;
	public static int sampleCountC;
	/**
	 * Encoder width and height, recomputed from encoderResolution by each applyRecordingSettings
	 * call.
	 */
	public static int[] encoderSize;
	public static String ipAddress;
	public static String alertTag;
	/**
	 * Non-zero while a session runs; a start that sees 0 takes the first-start path in
	 * changeRecordingState, and a user stop sets it back to 0.
	 */
	public static long recordingStartMs;
	/**
	 * Session start time in seconds, written into every segment's metadata as "session".
	 */
	public static long sessionId;
	public static long spareTimestampB;
	public static long lastCheckB;
	public static long recordingStopMs;
	/**
	 * onResume checks these on API 23 and above and leaves the screen if either is not granted.
	 */
	public static final String[] REQUIRED_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
	public static final String APP_VERSION = AppUtils.getAppVersionString();
	public static volatile boolean motionPending = false;
	/**
	 * While set, each finished segment is dropped at once and the status reads "Recording paused".
	 */
	public static volatile boolean alertAbort = false;
	/**
	 * In motion mode segments are kept only when an alert covers them; it also chooses which
	 * segment length handleRecordingEnd waits for.
	 */
	public static boolean recordOnMotion = PreferenceKeys.DEFAULT_RECORD_ON_MOTION;
	public static boolean cellularNetwork = false;
	public static boolean mobileDataAllowed = false;
	public static boolean streamingStarted = false;
	public static boolean recordingActive = false;
	/**
	 * Until this is set, applySettings returns at once and checkFrontCamera does nothing.
	 */
	public static boolean motionReady = false;
	/**
	 * Set by updateStatusText: 0 off, 2 video with audio, 3 stills muted, 4 stills with audio, 5
	 * video muted.
	 */
	public static int cameraStateCode = 0;
	public static String statusLabelA = "";
	public static String statusLabelB = "";
	public static long spareTimestamp = 0L;
	public static boolean spareFlag = false;
	public static int pluggedState;
	public static int lastPluggedState;
	public static int lastBatteryLevel;
	public static long lastOverheatTime;
	public static String lastPowerState = "";
	public static String lastBatteryState = "";
	/** The audio level that started the last sound alert. */
	public static int audioAmplitude;
	/** Set while a live-command lock is in force: saveLiveCommand may then only lengthen the live window. */
	public static boolean liveCommandLocked = false;
	/** Set for 40 s by a motion-thumbs command. */
	public static boolean motionThumbsActive = false;
	public static boolean streamRequested = false;
	/** With this set, SecondTicker takes stills only during a live request or an alert. */
	public static boolean stillsOnlyWhenTriggered = false;
	public static boolean liveStreamingEnabled = true;
	/** With this set, SecondTicker saves an alert still on every tick of an alert. */
	public static boolean captureAlertStills = false;
	public static boolean talkbackDisabled = false;
	public ByteUtils helper;
	public BatteryReceiver batteryReceiver;
	public RecordIndicator indicator;
	public BroadcastReceiver autoStartReceiver;
	public CameraDevice cameraDevice;
	public Handler workerHandler;
	public HandlerThread workerThread;
	/**
	 * Replaced at each segment start by the recorder callback; volatile because segment and alert
	 * callbacks may run on other threads.
	 */
	public volatile RecordingInfo currentRecording;
	/**
	 * Number of not-live reports in a row, counted by checkStreamLiveness.
	 */
	public int staleCount;
	public volatile boolean captureInProgress = false;
	public long lastCaptureTime;
	public TextView timerView;
	public TextView recordingModeView;
	public TextView warningView;
	public TextView streamInfoView;
	public ActivityManager.MemoryInfo memoryInfo;
	public ActivityManager activityManager;
	public ImageView recordButton;
	public ImageView miniThing;
	public ImageView settingsButton;
	public ImageView foregroundImage;
	public ImageView swapCameraButton;
	public ImageView stillHolder;
	public SurfaceView surfaceView;
	public ProgressBar progressBar;
	public CameraService cameraService;
	public StreamStats streamStats;
	public SplitGate splitGate;
	public CameraSettingsManager settingsManager;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public SecondTicker ticker;
	public StreamWatchdog streamWatchdog = new StreamWatchdog();
	public MotionDetector motionDetector;
	public DisplayMetrics displayMetrics;
	public ScreenBrightnessController brightnessController;
	public MotionController motionController;
	/**
	 * Lets updateStatusText calls from different threads run one at a time, so label and state
	 * code are computed as a pair.
	 */
	public Object statusLock = new Object();
	public volatile boolean finishing = false;
	public boolean backPressed = false;
	public boolean displayStreamInfo = false;
	public boolean connecting = false;
	public boolean batteryLow = false;
	public boolean muteAudio = PreferenceKeys.DEFAULT_MUTE_AUDIO;
	public boolean stillsOnly = PreferenceKeys.DEFAULT_STILLS_ONLY_MODE;
	public boolean soundDetection = PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND;
	public int eventCountA = 0;
	public int eventCountB = 0;
	/**
	 * Picked from cellularNetwork when the activity is constructed; loadPreferences replaces it
	 * with the stored value.
	 */
	public String videoQuality = ActivityCamera.cellularNetwork ? PreferenceKeys.DEFAULT_BITRATE_CELLULAR : PreferenceKeys.DEFAULT_BITRATE_WIFI;
	public String encoderResolution = PreferenceKeys.DEFAULT_ENCODER_RESOLUTION;
	public String assetBaseUrl = "https://assetcdn.vendor";
	public String assetPathSuffix = ".example/android/mediaserver.mp4";
	public static long lastEventTime = 0L;

	/**
	 * The checks run in a fixed priority and the first match wins: disk full, then cellular data
	 * not allowed on a cellular link, then offline, then low battery, then more than 250 queued
	 * items. An empty string means no warning; updateStatusText shows the result as secondary
	 * text.
	 */
	public final String getStatusMessage() {
		if (!AppUtils.hasEnoughFreeSpace(Boolean.TRUE)) {
			return getResources().getString(R.string.device_status_disk_full);
		}
		if (!mobileDataAllowed && cellularNetwork) {
			return getResources().getString(R.string.device_status_cellular_off);
		}
		if (BaseCameraActivity.offline) {
			return getResources().getString(R.string.device_status_network_off);
		}
		if (batteryLow) {
			return getResources().getString(R.string.device_status_battery_low);
		}
		if (SecondTicker.queuedCount > 250) {
			return getResources().getString(R.string.device_status_network_bad);
		}
		return "";
	}

	/**
	 * When streaming has already started, this resets the streams and the event tracker and
	 * resends settings. Otherwise it runs one authentication pass; the connecting flag makes a
	 * second call during that pass do nothing.
	 */
	public final void startConnectionCheck() {
		if (streamingStarted) {
			stopStreams();
			stopEventTracker();
			sendSettingsCommand(null);
		} else if (!connecting) {
			new AuthTaskRunner(new AuthTaskRunner.Callback() {
				@Override
				public void onStart() {
					ActivityCamera camera = ActivityCamera.this;
					camera.connecting = true;
					camera.runOnUiThread(new ShowViewRunnable(camera));
					String text = camera.getString(R.string.connecting___);
					camera.runOnUiThread(new SetTextRunnable(camera, text));
				}

				@Override
				public void onFinished(boolean success) {
					// On success it starts the poller, marks streaming as started, resends and
					// applies every setting, checks the account limit and refreshes the device
					// record; on failure it only clears streamingStarted.
					if (!success) {
						ActivityCamera.streamingStarted = false;
					} else {
						ActivityCamera.this.getEventTracker().startPoller();
						ActivityCamera.streamingStarted = true;
						ActivityCamera.this.stopEventTracker();
						ActivityCamera camera = ActivityCamera.this;
						camera.settingsManager.sendSettings(null);
						camera.applySettings();
						ActivityCamera.this.checkAccountLimit();
						ActivityCamera.this.refreshDeviceInfo();
					}
					// Both outcomes then reset the streams, hide the progress bar, refresh the
					// status and clear connecting, so a later call can retry.
					ActivityCamera.this.stopStreams();
					ActivityCamera.this.hideProgress();
					ActivityCamera.this.updateStatusText();
					ActivityCamera.this.connecting = false;
				}
			}).start();
		}
	}

	public void logAppDebug(String message) {
		getEventTracker().queueEvent(getEventTracker().eventBuilder.androidDebugEvent(message), false);
	}

	public void logAppEvent(String message) {
		getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent(message), false);
		// A preview frozen for 15 seconds is also saved as a crash report, apart from being queued
		// as an event.
		if ("Surface frozen for 15 seconds.".equals(message)) {
			CameraController.saveCrashReport(message);
		}
	}

	public final void handleRecordingEnd(final RecordingInfo recording, boolean immediate) {
		// The wait is one segment length plus 2 s. For example, with a 10 s motion segment the
		// decision comes 12,000 ms after the segment ends, which leaves time for an alert to
		// start.
		final long delay = (recordOnMotion ? CacheOffsets.motionSegmentSeconds : CacheOffsets.continuousSegmentSeconds) * 1000 + 2000;
		// immediate deletes the temp file now; otherwise a background thread decides after the
		// wait.
		if (immediate) {
			deleteTempFile(recording.startTime);
		} else {
			// Give a possible alert time to arrive before deciding whether to keep the segment
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {}
					// If an alert is active when the wait ends, the segment is kept and its
					// metadata records the current alert.
					if (ActivityCamera.alertActive) {
						ActivityCamera.this.writeRecordingMetadata(recording, true);
					} else {
						ActivityCamera.this.deleteTempFile(recording.startTime);
					}
				}
			}.start();
		}
	}

	// Keeps the screen on during a session on older devices and restores the saved timeout afterwards
	public final void setScreenTimeoutOverride(boolean enable) {
		// Only acts below API 23; on newer versions it does nothing.
		if (Build.VERSION.SDK_INT < 23) {
			if (enable) {
				try {
					// The original timeout is saved once, so enabling twice does not overwrite it
					// with the 90-minute override (5,400,000 ms).
					if (!prefs.contains("sleepTimeOririginal")) {
						int timeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
						prefs.edit().putInt("sleepTimeOririginal", timeout).commit();
					}
				} catch (Settings.SettingNotFoundException e) {
					e.toString();
				}
				Settings.System.putInt(getContentResolver(), "screen_off_timeout", 5400000);
			} else {
				// -33 marks "nothing saved", and in that case the system setting is left
				// unchanged; the key is removed either way.
				int timeout = prefs.getInt("sleepTimeOririginal", -33);
				if (timeout != -33) {
					Settings.System.putInt(getContentResolver(), "screen_off_timeout", timeout);
				}
				prefs.edit().remove("sleepTimeOririginal").commit();
			}
		}
	}

	/**
	 * Formats milliseconds as hh:mm:ss with two-digit padding. For example, 3,725,000 ms is 3725
	 * s, which is 62 min, and gives "01:02:05". Hours are not wrapped, so 100 hours prints as
	 * "100".
	 */
	public String formatDuration(long millis) {
		long totalSeconds = millis / 1000L;
		long totalMinutes = totalSeconds / 60L;
		long hours = totalMinutes / 60L;
		long seconds = totalSeconds % 60L;
		long minutes = totalMinutes % 60L;
		return (hours < 10L ? "0" + Long.toString(hours) : Long.toString(hours)) + ":"
				+ (minutes < 10L ? "0" + Long.toString(minutes) : Long.toString(minutes)) + ":"
				+ (seconds < 10L ? "0" + Long.toString(seconds) : Long.toString(seconds));
	}

	/**
	 * Posts to the UI thread, so it can be called from the authentication callback and other
	 * worker threads.
	 */
	public final void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE, so the bar keeps its layout space.
				ActivityCamera.this.progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void logConnectionState() {
		// The connection is reported as "none" when offline, otherwise as "cellular" or "wifi"
		// according to cellularNetwork.
		if (BaseCameraActivity.offline) {
			getEventTracker().queueEvent(getEventTracker().eventBuilder.connectionEvent("none"), false);
		} else {
			getEventTracker().queueEvent(getEventTracker().eventBuilder.connectionEvent(cellularNetwork ? "cellular" : "wifi"), false);
		}
	}

	public void logStackTrace() {
		CameraController.saveStackTrace(Thread.currentThread().getStackTrace());
	}

	/**
	 * Each not-live report while the service is streaming adds one to staleCount. A live report,
	 * or a service that is missing or not streaming, resets it.
	 */
	public void checkStreamLiveness(boolean live) {
		CameraService service = this.cameraService;
		if (service != null && service.isStreaming()) {
			if (!live) {
				// Because the increment comes after the test, calls 1 to 4 see 0 to 3, and only
				// the fifth not-live report in a row stops the stream.
				if (staleCount++ >= 4) {
					this.cameraService.stop();
					MetadataUploader uploader = getEventTracker();
					// The stop is logged as a stream_not_live event that names the stream server;
					// the counter then restarts from 0.
					JSONObject object = getEventTracker().eventBuilder.newEvent("stream");
					try {
						JSONObject value = object.getJSONObject("value");
						value.put("action", "stream_not_live");
						value.put("wowza", LoginSession.instance.streamServer);
					} catch (JSONException e) {
						e.getMessage();
					}
					uploader.queueEvent(object, false);
					staleCount = 0;
				}
			} else {
				staleCount = 0;
			}
		} else {
			staleCount = 0;
		}
	}

	/**
	 * Stores the detector's peak as ImmediateMovement and its average as PastMovement in the
	 * account preferences, with two synchronous commits.
	 */
	public void saveMotionLevels() {
		if (motionDetector != null) {
			AccountManager accountManager = AccountManager.instance;
			accountManager.prefs.edit().putFloat("ImmediateMovement", (float) motionDetector.getPeak()).commit();
			accountManager.prefs.edit().putFloat("PastMovement", (float) motionDetector.getAverage()).commit();
		}
	}

	/**
	 * The temp segment is "<startTime>.mp4" in the mp4 metadata directory. A missing file is
	 * skipped, and a failure to resolve the directory is ignored.
	 */
	public final void deleteTempFile(long startTime) {
		try {
			getEventTracker();
			String path = MetadataUploader.getMetaDir("mp4").getPath();
			String dir = new File(path).getPath();
			String name = startTime + ".mp4";
			File file = new File(dir, name);
			if (file.exists()) {
				file.delete();
			}
		} catch (FileNotFoundException e) {
			e.toString();
		}
	}

	/**
	 * Only acts while recording: posts a motion reset to the motion thread and ends any active
	 * alert, with a stop time in seconds.
	 */
	public final void resetMotion() {
		if (recordingActive) {
			MotionController controller = this.motionController;
			if (controller != null) {
				MotionReset task = new MotionReset(controller);
				Handler handler = controller.handler;
				if (handler != null) {
					handler.post(task);
				}
			}
			if (alertActive) {
				stopAlert(System.currentTimeMillis() / 1000L);
			}
		}
	}

	/**
	 * Stops the camera session by posting a task to the service thread, then starts a new one with
	 * the current settings. It does nothing while not recording.
	 */
	public void restartRecording() {
		if (recordingActive) {
			stopCameraSession();
			startStreamRecording();
		}
	}

	@Override
	public void onSettingsReady() {
		// Both settings callbacks re-apply the full set of preferences; the failed flag does not
		// change that.
		applySettings();
	}

	@Override
	public void onSettingsResult(boolean failed) {
		applySettings();
	}

	/**
	 * Each frame read back from the preview is kept for stills and, while a motion session runs,
	 * scored on the motion thread.
	 */
	@Override
	public void onFrameAvailable(Bitmap frame) {
		ClassImageManager.setFrame(frame);
		MotionController controller = this.motionController;
		MotionState state = controller != null ? controller.detector : null;
		// A frame is posted for scoring only when a detection run is active, its level buffer
		// exists and the motion handler is present; otherwise it is only stored.
		if (state != null && state.detector.running && state.detector.levels != null && controller.handler != null) {
			controller.handler.post(new MotionFrameProcessor(controller, frame));
		}
	}

	/** The camera failed and was released; the failure is logged. */
	public void onCameraError() {
		logAppEvent("camera_error");
	}

	@Override
	public void onSessionPaused() {
		// Unless an alert is active, the motion baseline is reset first; then a still is taken on
		// the camera service thread.
		if (this.cameraService != null) {
			if (!alertActive) {
				resetMotion();
			}
			CameraService service = this.cameraService;
			TakePictureTask task = new TakePictureTask(service);
			Handler handler = service.handler;
			if (handler != null) {
				handler.post(task);
			}
		}
	}

	/**
	 * With fromAlert set, the global alert start is copied into the recording first, so its
	 * metadata carries the alert. The file is "<startTime>.dat" in "mp4files", paired with the
	 * segment of the same start time, and is queued on upload queue 3 once fully written.
	 */
	public final void writeRecordingMetadata(RecordingInfo recording, boolean fromAlert) {
		if (fromAlert) {
			long alertStart = alertStartTime;
			recording.hasAlert = true;
			recording.alertStartTime = alertStart;
		}
		MetadataUploader uploader = getEventTracker();
		long alertStart = recording.alertStartTime;
		long startTime = recording.startTime;
		long endTime = recording.endTime;
		String codec = recording.codec;
		int bitrate = recording.bitrate;
		boolean hasAlert = recording.hasAlert;
		// When uploads are not allowed, the metadata is dropped unless DeleteWhenDiskFull is set;
		// in that case the oldest item of queue 3 is removed to make room.
		if (!uploader.isUploadAllowed()) {
			if (!AppUtils.getPreferenceBoolean("DeleteWhenDiskFull", uploader.settingsManager.prefs)) {
				return;
			}
			uploader.removeFirstFromQueue(3);
		}
		// A JSONException leaves the object with the fields added so far, and it is still written.
		JSONObject object = new JSONObject();
		try {
			object.put("uid", LoginSession.instance.userId);
			object.put("codec", codec);
			object.put("session", sessionId);
			object.put("version", "1.1");
			object.put("mode", CacheOffsets.getMode());
			object.put("startt", startTime);
			object.put("endt", endTime);
			object.put("bitrate", bitrate);
			// Alert fields are added only for segments marked as having an alert.
			if (hasAlert) {
				uploader.addAlertData(alertStart, alertTag, object);
			}
		} catch (JSONException e) {
			e.getMessage();
		}
		try {
			MetadataUploader.getMetaDir("mp4files");
			BufferedOutputStream stream = null;
			File file = null;
			boolean written = false;
			try {
				file = new File(MetadataUploader.getMetaDir("mp4files"), startTime + ".dat");
				stream = new BufferedOutputStream(new FileOutputStream(file));
				stream.write(object.toString().getBytes());
				stream.flush();
				written = true;
			} catch (FileNotFoundException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			} finally {
				IoUtils.closeQuietly(stream);
				// The path is queued only after write and flush both succeed, so a failed write
				// adds nothing to queue 3.
				if (written) {
					uploader.addToQueue(3, file.getPath());
				}
			}
		} catch (FileNotFoundException e) {
			e.toString();
		}
	}

	/**
	 * keys chooses which preferences are sent; startConnectionCheck passes null. Local settings
	 * are then re-applied.
	 */
	public final void sendSettingsCommand(String[] keys) {
		settingsManager.sendSettings(keys);
		applySettings();
	}

	/**
	 * Draws a full-screen overlay tinted with translucent black (alpha 0x3C) and cuts a clear
	 * window through it. It also moves the record button, timer, mode label and warning for the
	 * orientation and tells the preview which orientation it has.
	 */
	public final void layoutOverlay(Configuration configuration) {
		foregroundImage.setImageBitmap(null);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		int widthPixels = metrics.widthPixels;
		RectF rect = new RectF();
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(android.R.color.transparent));
		Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#3C000000"));
		int orientation = configuration.orientation;
		// In landscape a full-width band from 15% to 85% of the height is cleared;
		// at a height of 1080 that is y 162 to 918. Rule codes: 9 left, 11 right, 12 bottom, 14
		// center horizontal, 15 center vertical; -2 is WRAP_CONTENT.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			surfaceView.setPortrait(false);
			double top = canvas.getHeight();
			int width = canvas.getWidth();
			double bottom = canvas.getHeight();
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			rect.set(0, (int) (top * 0.15), width, (int) (bottom * 0.85));
			canvas.drawRect(rect, paint);
			foregroundImage.setImageBitmap(bitmap);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.recordButtonLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
			params.addRule(11, 1);
			params.addRule(15, 1);
			layout.setLayoutParams(params);
			RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(-2, -2);
			timerParams.addRule(14, 1);
			timerParams.addRule(12, 1);
			timerParams.setMargins(0, 0, 0,
					getResources().getDimensionPixelSize(R.dimen.activity_camera_timer_margin_bottom));
			timerView.setLayoutParams(timerParams);
			RelativeLayout.LayoutParams modeParams = new RelativeLayout.LayoutParams(-2, -2);
			modeParams.addRule(11, 1);
			modeParams.addRule(12, 1);
			modeParams.setMargins(0, 0,
					getResources().getDimensionPixelSize(R.dimen.activity_camera_recordingMode_margin_right),
					getResources().getDimensionPixelSize(R.dimen.activity_camera_recordingMode_margin_bottom));
			recordingModeView.setLayoutParams(modeParams);
			RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(-2, -2);
			warningParams.addRule(9, 1);
			warningParams.addRule(12, 1);
			warningParams.setMargins(
					getResources().getDimensionPixelSize(R.dimen.activity_camera_recordingMode_margin_right), 0, 0,
					getResources().getDimensionPixelSize(R.dimen.activity_camera_recordingMode_margin_bottom));
			warningView.setLayoutParams(warningParams);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait clears a centered square with 5% side margins and 10 px rounded corners. At
			// 1080 by 1920 the margin is 54, the side is 972, and the square spans x 54 to 1026
			// and y 474 to 1446.
			surfaceView.setPortrait(true);
			double canvasWidth = canvas.getWidth();
			int margin = (int) (canvasWidth * 0.05);
			float centerY = canvas.getHeight() / 2;
			int width = canvas.getWidth();
			int doubleMargin = margin * 2;
			int right = canvas.getWidth() - doubleMargin + margin;
			float top = (int) (centerY - (width - doubleMargin) / 1.0F / 2.0F);
			int bottom = (int) ((canvas.getWidth() - doubleMargin) / 1.0F + top);
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			rect.set(margin, top, right, bottom);
			canvas.drawRoundRect(rect, 10.0F, 10.0F, paint);
			foregroundImage.setImageBitmap(bitmap);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.recordButtonLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
			params.addRule(12, 1);
			params.addRule(14, 1);
			layout.setLayoutParams(params);
			RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(-2, -2);
			timerParams.addRule(14, 1);
			// Rule 2 places the timer above the record button layout, and rule 3 places the views
			// below the settings button and the mode label.
			timerParams.addRule(2, R.id.recordButtonLayout);
			timerView.setLayoutParams(timerParams);
			RelativeLayout.LayoutParams modeParams = new RelativeLayout.LayoutParams(-2, -2);
			modeParams.addRule(14, 1);
			modeParams.addRule(3, R.id.settings);
			recordingModeView.setLayoutParams(modeParams);
			RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(-2, -2);
			warningParams.addRule(14, 1);
			warningParams.addRule(3, R.id.recordingMode);
			warningView.setLayoutParams(warningParams);
		}
	}

	/**
	 * alertTime is in seconds. The current segment is marked at once so its metadata carries the
	 * alert.
	 */
	public final void startAlert(long alertTime, String tag) {
		alertActive = true;
		alertStartTime = alertTime;
		ActivityCamera.alertTag = tag;
		if (currentRecording != null) {
			RecordingInfo recording = currentRecording;
			long alertStart = alertStartTime;
			recording.hasAlert = true;
			recording.alertStartTime = alertStart;
		}
		MetadataUploader uploader = getEventTracker();
		// Stills use milliseconds, so alertTime is multiplied by 1000; one image is saved in slot
		// 0 as "alert_still" and one in slot 1 as "alert".
		long alertMillis = alertTime * 1000L;
		uploader.saveImageAndMetadata(0, alertMillis, "alert_still", stillsOnly);
		getEventTracker().saveImageAndMetadata(1, alertMillis, "alert", stillsOnly);
		updateStatusText();
		// Pushes the alert flag to the recorder and the media stream.
		updateCameraFlags();
	}

	/**
	 * Only acts while recording. It posts a session start and the sensitivity to the motion
	 * thread, then sets the grid mask for the camera facing in use.
	 */
	public final void applyMotionSettings() {
		if (recordingActive) {
			MotionController controller = this.motionController;
			SessionStartTask startTask = new SessionStartTask(controller);
			Handler handler = controller.handler;
			if (handler != null) {
				handler.post(startTask);
			}
			MotionController sensitivityController = this.motionController;
			int sensitivity = AppUtils.getPreferenceInt("MotionSensitivity", prefs);
			SetSensitivityTask sensitivityTask = new SetSensitivityTask(sensitivityController, sensitivity);
			Handler sensitivityHandler = sensitivityController.handler;
			if (sensitivityHandler != null) {
				sensitivityHandler.post(sensitivityTask);
			}
			applyMotionMask(AppUtils.getPreferenceBoolean("FrontFacingCamera", prefs));
		}
	}

	/**
	 * Nothing is started when both stillsOnly and muteAudio are set, or when the service or its
	 * recorder is missing. The still interval is set either way, with the stored seconds turned
	 * into milliseconds.
	 */
	public void startStreamRecording() {
		boolean noMedia = stillsOnly && muteAudio;
		SecondTicker secondTicker = this.ticker;
		if (secondTicker != null) {
			secondTicker.stillImageInterval = AppUtils.getPreferenceInt("StillImageInterval", prefs) * 1000;
		}
		CameraService service = this.cameraService;
		if (service != null && service.getRecorder() != null && !noMedia) {
			try {
				CameraService sessionService = this.cameraService;
				CameraController.StreamListener callback = new CameraController.StreamListener() {
					// Called at each new segment: creates a fresh RecordingInfo, picks the codec
					// label from the mute and stills flags, copies the current alert state and
					// takes the bitrate from the second value of the parsed quality level.
					public void onSegmentStarted(long segmentStart) {
						StreamStats stats = ActivityCamera.this.streamStats;
						if (stats != null) {
							Objects.requireNonNull(stats.camera);
						}
						ActivityCamera.this.currentRecording = new RecordingInfo();
						ActivityCamera.this.currentRecording.startTime = segmentStart;
						RecordingInfo recording = ActivityCamera.this.currentRecording;
						ActivityCamera camera = ActivityCamera.this;
						boolean stills = camera.stillsOnly;
						boolean muted = camera.muteAudio;
						// Mute is tested before stills, so a muted stills session gets the
						// NOAUDIO/H.264 label.
						if (!stills && !muted) {
							recording.codec = "AAC/H.264:Baseline(66) 3.0";
						} else if (muted) {
							recording.codec = "NOAUDIO/H.264:Baseline(66) 3.0";
						} else if (stills) {
							recording.codec = "AAC/NOVIDEO";
						} else {
							recording.codec = "NOAUDIO/NOVIDEO";
						}
						RecordingInfo current = camera.currentRecording;
						boolean alert = ActivityCamera.alertActive;
						long alertStart = ActivityCamera.alertStartTime;
						current.hasAlert = alert;
						current.alertStartTime = alertStart;
						ActivityCamera.this.currentRecording.bitrate = VideoRecorder.parseLevel(ActivityCamera.this.videoQuality)[1];
					}

					// The end time is stamped when the segment finishes; if no segment was
					// started, nothing happens.
					public void onSegmentFinished() {
						if (ActivityCamera.this.currentRecording != null) {
							ActivityCamera.this.currentRecording.endTime = System.currentTimeMillis();
							ActivityCamera camera = ActivityCamera.this;
							RecordingInfo recording = camera.currentRecording;
							// alertAbort drops the segment at once.
							if (ActivityCamera.alertAbort) {
								camera.handleRecordingEnd(recording, true);
							} else if (!ActivityCamera.recordOnMotion && !SecondTicker.liveRequested || recording.hasAlert) {
								if (System.currentTimeMillis() - recording.startTime > 2000L) {
									long nowSeconds = System.currentTimeMillis() / 1000L;
									camera.writeRecordingMetadata(recording, false);
								} else {
									camera.handleRecordingEnd(recording, true);
								}
							} else {
								camera.handleRecordingEnd(recording, false);
							}
						}
					}
				};
				getEventTracker();
				// Segments are written to the mp4 metadata directory that deleteTempFile later
				// cleans.
				sessionService.startSession(callback, MetadataUploader.getMetaDir("mp4").getPath(), stillsOnly, muteAudio,
						recordOnMotion, videoQuality, encoderResolution);
			} catch (FileNotFoundException e) {
				e.toString();
			}
		}
	}

	/**
	 * stopTime is in seconds. The final motion level is 0 when there is no motion controller or
	 * detector state.
	 */
	public final void stopAlert(long stopTime) {
		ActivityCamera.alertActive = false;
		MotionController controller = this.motionController;
		MotionState state;
		int finalMax;
		if (controller != null && (state = controller.detector) != null) {
			finalMax = state.detector.motionLevel;
		} else {
			finalMax = 0;
		}
		MetadataUploader uploader = getEventTracker();
		MetadataUploader.EventBuilder events = uploader.eventBuilder;
		long alertStart = alertStartTime;
		String.format("theAlertStartTime=%s, theAlertStopTime=%s, finalMax=%s", Long.valueOf(alertStart),
				Long.valueOf(stopTime), Integer.valueOf(finalMax));
		// Builds the alert stop event. smx is the final level as lowercase hex, padded to two
		// digits, so 26 becomes "1a".
		JSONObject object = events.newEvent("alert");
		uploader.sessionMode = finalMax;
		try {
			JSONObject value = object.getJSONObject("value");
			value.put("id", alertStart);
			value.put("end", stopTime);
			value.put("e", "stop");
			value.put("smx", String.format("%02x", Integer.valueOf(finalMax)));
			value.toString(2);
		} catch (JSONException e) {
			e.getMessage();
		}
		getEventTracker().queueEvent(object, true);
		// Resets the recorder's start time, when it is recording, and the camera timestamp.
		CameraService service = this.cameraService;
		if (service != null) {
			CameraService.CameraSessionState sessionState = service.sessionState;
			if (sessionState != null) {
				StreamStats stats = sessionState.streamStats;
				if (stats != null) {
					VideoRecorder recorder = stats.recorder;
					if (recorder != null && recorder.recording) {
						recorder.startTime = 0L;
					}
					CameraController cameraStream = stats.camera;
					if (cameraStream != null) {
						cameraStream.resetTimestamp();
					}
				}
			}
		}
		if (SecondTicker.fallbackActive && this.cameraService.isStreaming()) {
			boolean fallback = SecondTicker.fallbackActive;
		}
		// Clears the per-alert counters and the alert start, then reloads recording settings.
		// applyRecordingSettings does not reload preferences while an alert is active, so changes
		// made during the alert take effect here.
		eventCountB = 0;
		eventCountA = 0;
		alertStartTime = 0L;
		System.currentTimeMillis();
		applyRecordingSettings();
		updateStatusText();
		updateCameraFlags();
	}

	/**
	 * The stop is posted to the camera service thread, so it may finish after this returns;
	 * interval data is flushed right away.
	 */
	public void stopCameraSession() {
		CameraService service = this.cameraService;
		if (service != null) {
			StopSessionTask task = new StopSessionTask(service);
			Handler handler = service.handler;
			if (handler != null) {
				handler.post(task);
			}
		}
		getEventTracker().flushIntervalData();
	}

	/**
	 * Command 0 starts and 1 stops. It always counts as user requested, so a stop also ends the
	 * saved session.
	 */
	public synchronized void setRecordingState(int command) {
		changeRecordingState(command, true);
	}

	@Override
	public void onInactivityDetected(long duration, long movePercent, long pastMove, float speedAvg, float speedVariance) {
		// Forwards the inactivity metrics as a resume event.
		getEventTracker().queueEvent(
				getEventTracker().eventBuilder.resumeEvent(duration, movePercent, pastMove, speedAvg, speedVariance), false);
	}

	/**
	 * Does nothing unless the camera service exists and is running. Only a start while idle or a
	 * stop while recording goes on; any other pair returns before any change.
	 */
	public synchronized void changeRecordingState(int command, boolean userRequested) {
		CameraService service = this.cameraService;
		if (service != null && service.running) {
			if (command == 0 && !recordingActive) {
				recordingActive = true;
			} else {
				if (command != 1 || !recordingActive) {
					return;
				}
				recordingActive = false;
			}
			// On the first start of a session it saves and sends the session flags, turns on auto
			// start, clears queues when NoNetworkBehaviour is 0, stamps the start time and session
			// id, posts the session, clears old motion samples, logs the start event with a still
			// and keeps the screen on.
			if (command == 0 && recordingStartMs == 0L) {
				prefsEditor.putBoolean("sessionInProgress", true);
				prefsEditor.putLong("recordingCommandStart", 1L);
				prefsEditor.putLong("recordingCommandEnd", 0L);
				prefsEditor.putString("LastSetBy", settingsManager.getDeviceName());
				prefsEditor.commit();
				// Only these three keys are sent, so the remote side sees the new session state
				// without a full settings push.
				String[] keys = {"sessionInProgress", "recordingCommandStart", "recordingCommandEnd"};
				settingsManager.sendSettings(keys);
				applySettings();
				com.pelvilor.autostart.BroadcastReceiver.setAutoStart(true);
				if (AppUtils.getPreferenceInt("NoNetworkBehaviour", prefs) == 0) {
					getEventTracker().clearQueues(false);
				}
				recordingStartMs = System.currentTimeMillis();
				sessionId = System.currentTimeMillis() / 1000L;
				try {
					if (this.splitGate == null) {
						this.splitGate = new SplitGate();
					}
					SplitGate gate = this.splitGate;
					gate.new SessionPoster().execute(new String[0]);
				} catch (Exception e) {
					e.toString();
				}
				MotionDetector detector = this.motionDetector;
				if (detector != null) {
					ArrayList<Double> immediateSamples = detector.recentDiffs;
					if (immediateSamples != null) {
						immediateSamples.clear();
					}
					ArrayList<Double> pastSamples = detector.averages;
					if (pastSamples != null) {
						pastSamples.clear();
					}
				}
				getEventTracker().queueEvent(getEventTracker().eventBuilder.sessionStartEvent(), true);
				getEventTracker().saveImageAndMetadata(1, System.currentTimeMillis(), null, stillsOnly);
				setScreenTimeoutOverride(true);
			} else if (command == 1 && userRequested) {
				recordingStopMs = System.currentTimeMillis();
				prefsEditor.putBoolean("sessionInProgress", false);
				prefsEditor.putLong("recordingCommandStart", 0L);
				prefsEditor.putLong("recordingCommandEnd", 1L);
				prefsEditor.putString("LastSetBy", settingsManager.getDeviceName());
				prefsEditor.commit();
				String[] keys = {"sessionInProgress", "recordingCommandStart", "recordingCommandEnd"};
				settingsManager.sendSettings(keys);
				applySettings();
				com.pelvilor.autostart.BroadcastReceiver.setAutoStart(false);
				recordingStartMs = 0L;
				getEventTracker().queueEvent(getEventTracker().eventBuilder.sessionStopMovementEvent(
						this.motionDetector.getPeak(), this.motionDetector.getAverage()), true);
				getEventTracker().saveImageAndMetadata(1, System.currentTimeMillis(), null, stillsOnly);
				setScreenTimeoutOverride(false);
			}
			updateStatusText();
			// Start path: locks orientation if requested, starts motion, sound, recording and the
			// indicator, then connects, or checks the account limit if already streaming.
			if (command == 0) {
				if (AppUtils.getPreferenceBoolean("OrientationLock", prefs)) {
					setRequestedOrientation(14);
				}
				updateStatusText();
				applyMotionSettings();
				if (recordingActive) {
					ByteUtils soundHelper = helper;
					ByteStartTask startTask = new ByteStartTask(soundHelper);
					Handler handler = soundHelper.handler;
					if (handler != null) {
						handler.post(startTask);
					}
				}
				startStreamRecording();
				try {
					RecordIndicator recordIndicator = indicator;
					IndicatorStarter starter = new IndicatorStarter(recordIndicator);
					Handler handler = recordIndicator.handler;
					if (handler != null) {
						handler.post(starter);
					}
				} catch (Exception e) {
					e.toString();
				}
				if (!ActivityCamera.streamingStarted) {
					startConnectionCheck();
				} else {
					checkAccountLimit();
				}
			} else if (command == 1) {
				// Stop path: unlocks orientation, then stops the alert, motion, sound and
				// indicator before stopping the camera session.
				setRequestedOrientation(4);
				// Before the motion session's stop, which resets the level that the alert's stop reports.
				if (alertActive) {
					stopAlert(System.currentTimeMillis() / 1000L);
				}
				MotionController controller = this.motionController;
				if (controller != null) {
					SessionStopTask stopTask = new SessionStopTask(controller);
					Handler handler = controller.handler;
					if (handler != null) {
						handler.post(stopTask);
					}
				}
				ByteUtils soundHelper = helper;
				if (soundHelper != null) {
					ByteStopTask stopTask = new ByteStopTask(soundHelper);
					Handler handler = soundHelper.handler;
					if (handler != null) {
						handler.post(stopTask);
					}
				}
				try {
					RecordIndicator recordIndicator = indicator;
					IndicatorStopper stopper = new IndicatorStopper(recordIndicator);
					Handler handler = recordIndicator.handler;
					if (handler != null) {
						handler.post(stopper);
					}
				} catch (Exception e) {
					e.toString();
				}
				stopCameraSession();
			}
			updateStatusText();
		}
	}

	@Override
	public void onWentOffline() {
		// Going offline can change which quality preference applies, so settings are reloaded and
		// recording restarts.
		applyRecordingSettings();
		restartRecording();
	}

	/**
	 * Copies alertActive to the recorder's extended timeout and to the current media stream, so
	 * both follow the alert state.
	 */
	public final void updateCameraFlags() {
		CameraService service = this.cameraService;
		if (service != null && service.getRecorder() != null) {
			this.cameraService.getRecorder().extendedTimeout = alertActive;
		}
		if (MediaStream.current != null) {
			MediaStream.current.alertActive = alertActive;
		}
	}

	@Override
	public void onNetworkStateChanged() {
		AppUtils.checkNetworkConnected(this);
		updateStatusText();
		logConnectionState();
	}

	/**
	 * For the front camera the stored grid is mirrored before it becomes the mask. Nothing happens
	 * when there is no motion controller.
	 */
	public final void applyMotionMask(boolean frontCamera) {
		MotionController controller = this.motionController;
		if (controller != null) {
			if (frontCamera) {
				controller.setMask(MotionGridSettings.toMask(MotionGridSettings.mirror(
						MotionGridSettings.load(prefs))));
			} else {
				controller.setMask(MotionGridSettings.toMask(MotionGridSettings.load(prefs)));
			}
		}
	}

	/**
	 * Reads the Wi-Fi address into the static ipAddress; on any failure the old value stays.
	 */
	public final void loadIpAddress() {
		try {
			ipAddress = Formatter.formatIpAddress(((WifiManager) getApplicationContext().getSystemService("wifi"))
					.getConnectionInfo().getIpAddress());
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onWentOnline() {
		AppUtils.checkNetworkConnected(this);
		startConnectionCheck();
		loadIpAddress();
		logConnectionState();
	}

	public final synchronized void loadPreferences() {
		muteAudio = AppUtils.getPreferenceBoolean("MuteAudio", prefs);
		stillsOnly = AppUtils.getPreferenceBoolean("StillsOnly", prefs);
		recordOnMotion = AppUtils.getPreferenceBoolean("RecordOnMotionEnabled", prefs);
		boolean cellular = ActivityCamera.cellularNetwork;
		// The quality key and its default both depend on cellularNetwork at the time of the call.
		videoQuality = AppUtils.getPreferenceString(cellular ? "VideoQualityCellular" : "VideoQualityWiFi", prefs,
				cellular ? PreferenceKeys.DEFAULT_BITRATE_CELLULAR : PreferenceKeys.DEFAULT_BITRATE_WIFI);
		encoderResolution = AppUtils.getPreferenceString("AndroidEncoderResolution", prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
	}

	@Override
	public void onHidden() {
		applySettings();
	}

	/**
	 * Re-applies all settings once motion is ready: motion sensitivity, mode and mask, ticker and
	 * sound options, mobile-data permission, scheduled commands, recording settings, camera
	 * facing, focus, dimming timeout and stream-info display. It then refreshes the status.
	 */
	public final synchronized void applySettings() {
		if (!motionReady) {
			return;
		}
		MotionController controller = this.motionController;
		if (controller != null) {
			int sensitivity = AppUtils.getPreferenceInt("MotionSensitivity", prefs);
			SetSensitivityTask sensitivityTask = new SetSensitivityTask(controller, sensitivity);
			Handler handler = controller.handler;
			if (handler != null) {
				handler.post(sensitivityTask);
			}
			MotionController modeController = this.motionController;
			boolean autoAdjust = AppUtils.getPreferenceBoolean("AutoSensitivityAdjust", prefs);
			SetModeTask modeTask = new SetModeTask(modeController, autoAdjust);
			Handler modeHandler = modeController.handler;
			if (modeHandler != null) {
				modeHandler.post(modeTask);
			}
			applyMotionMask(AppUtils.getPreferenceBoolean("FrontFacingCamera", prefs));
		}
		SecondTicker secondTicker = this.ticker;
		if (secondTicker != null) {
			secondTicker.noNetworkBehaviour = AppUtils.getPreferenceInt("NoNetworkBehaviour", prefs);
		}
		soundDetection = AppUtils.getPreferenceBooleanOrDefault("enableSoundDetection", prefs, PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND);
		ByteUtils soundHelper = helper;
		if (soundHelper != null) {
			soundHelper.applySettings();
		}
		SecondTicker preferenceTicker = this.ticker;
		if (preferenceTicker != null) {
			preferenceTicker.loadPreferences(prefs);
		}
		mobileDataAllowed = AppUtils.getPreferenceBoolean("AllowMobileData", prefs);
		// A camera stream that is running is stopped when AppUtils reports camera streaming.
		if (AppUtils.isCameraStreaming()) {
			CameraService service = this.cameraService;
			if (service != null && service.isStreaming()) {
				this.cameraService.stop();
			}
		}
		// Both calls can start, stop or restart recording, so they come after the helper settings
		// above.
		checkScheduledStart();
		applyRecordingSettings();
		checkFrontCamera();
		applyFocusMode();
		ScreenBrightnessController controllerForDimming = this.brightnessController;
		if (controllerForDimming != null) {
			try {
				// ScreenDimmer is in minutes: the default "2" gives 120,000 ms. A value that is
				// not a number keeps the old timeout.
				controllerForDimming.idleTimeout = Long.parseLong(AppUtils.getPreferenceString("ScreenDimmer", prefs, "2")) * 60000L;
			} catch (NumberFormatException e) {
				e.toString();
			}
		}
		if (AppUtils.getPreferenceBoolean("DisplayStreamInfo", prefs)) {
			displayStreamInfo = true;
		} else {
			displayStreamInfo = false;
		}
		updateStatusText();
	}

	/**
	 * Works out the state code and the main label, and posts both texts to the UI thread. Any
	 * exception is swallowed, so a status failure never reaches the caller.
	 */
	public void updateStatusText() {
		synchronized (statusLock) {
			String status = "";
			try {
				boolean active = ActivityCamera.recordingActive;
				int stateCode = 0;
				if (!active) {
					status = "Camera off";
				} else {
					boolean stills = stillsOnly;
					if (stills && muteAudio) {
						stateCode = 3;
						status = "Recording stills";
					} else if (stills && !muteAudio) {
						stateCode = 4;
						status = "Recording stills";
					} else if (!stills && muteAudio) {
						stateCode = 5;
						status = "Recording video";
					} else if (!stills && !muteAudio) {
						stateCode = 2;
						status = "Recording video";
					}
				}
				// In continuous mode without a live request the label is the plain recording text.
				// In motion mode, or during a live request, it reads "Waiting for motion" until an
				// alert is active.
				if (!recordOnMotion && !SecondTicker.liveRequested || !ActivityCamera.recordingActive) {
					if (ActivityCamera.recordingActive) {
						status = "Recording " + (stillsOnly ? "stills" : "video");
					}
				} else {
					status = alertActive ? "Recording " + (stillsOnly ? "stills" : "video") : "Waiting for motion";
				}
				String text = alertAbort && ActivityCamera.recordingActive ? "Recording paused" : status;
				try {
					cameraStateCode = stateCode;
					runOnUiThread(new SetTextRunnable(this, text));
				} catch (Exception e) {
					e.toString();
				}
				String message = getStatusMessage();
				runOnUiThread(new SetSecondaryTextRunnable(this, message));
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	/**
	 * The same CameraDevice object is shared with BaseCameraActivity.currentDevice and the
	 * settings manager, so this update reaches all three.
	 */
	public final void refreshDeviceInfo() {
		cameraDevice.deviceId = AppUtils.getPhoneUid();
		CameraDevice device = cameraDevice;
		device.serverAddress = LoginSession.instance.loggerServer;
		device.loaded = true;
		BaseCameraActivity.currentDevice = device;
		CameraSettingsManager manager = this.settingsManager;
		if (manager != null) {
			manager.camera = device;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving by back turns off auto start, skips the next stop handling and opens the
		// function picker.
		backPressed = true;
		AnalyticsLogger.logButtonClick("camera_back_b");
		BaseCameraActivity.skipNextStop = true;
		com.pelvilor.autostart.BroadcastReceiver.setAutoStart(false);
		startActivity(new Intent(this, ActivitySelectFunction.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		CameraService service = this.cameraService;
		// Posts the orientation update to the camera thread before the overlay is rebuilt for the
		// new configuration.
		UpdateOrientationTask task = new UpdateOrientationTask(service);
		Handler handler = service.handler;
		if (handler != null) {
			handler.post(task);
		}
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			surfaceView.setPortrait(false);
		}
		layoutOverlay(configuration);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The static fields outlive the activity in the process, so each new screen resets the
		// session and alert state here.
		BaseCameraActivity.skipNextStop = true;
		BaseCameraActivity.sessionCount = 0;
		ActivityCamera.recordOnMotion = PreferenceKeys.DEFAULT_RECORD_ON_MOTION;
		ActivityCamera.cellularNetwork = false;
		ActivityCamera.mobileDataAllowed = false;
		ActivityCamera.streamingStarted = false;
		ActivityCamera.recordingActive = false;
		ActivityCamera.motionReady = false;
		ActivityCamera.alertActive = false;
		motionPending = false;
		statusLabelA = "";
		statusLabelB = "";
		sampleCountA = 0;
		sampleCountB = 0;
		batteryPercent = 0;
		sampleCountC = 0;
		recordingStartMs = 0L;
		sessionId = 0L;
		spareTimestampB = 0L;
		lastCheckB = 0L;
		recordingStopMs = 0L;
		alertStartTime = 0L;
		trimCriticalTime = 0L;
		trimLowTime = 0L;
		setStatusBarColor2(getResources().getString(R.color.black));
		setContentView(R.layout.activity_camera);
		AnalyticsLogger.logPageView("camera_v");
		getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("camera_screen_loaded"), false);
		AccountManager accountManager = AccountManager.instance;
		accountManager.prefsEditor.putInt("lastScreen", 2);
		accountManager.prefsEditor.commit();
		this.timerView = (TextView) findViewById(R.id.timer);
		(streamInfoView = (TextView) findViewById(R.id.streamInfo)).setShadowLayer(2.0F, 2.0F, 2.0F, -16777216);
		recordingModeView = (TextView) findViewById(R.id.recordingMode);
		warningView = (TextView) findViewById(R.id.warningMessage);
		recordButton = (ImageView) findViewById(R.id.recordButton);
		settingsButton = (ImageView) findViewById(R.id.settings);
		miniThing = (ImageView) findViewById(R.id.miniThing);
		foregroundImage = (ImageView) findViewById(R.id.foreground);
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.panel);
		FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		this.surfaceView = (SurfaceView) findViewById(R.id.surface);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.swapCameraButton = (ImageView) findViewById(R.id.swapcamera);
		stillHolder = (ImageView) findViewById(R.id.stillHolder);
		this.surfaceView.setSurfaceViewCallback(this);
		SurfaceView preview = this.surfaceView;
		preview.A = 480;
		preview.B = 360;
		preview.setShaderMode(1);
		memoryInfo = new ActivityManager.MemoryInfo();
		activityManager = (ActivityManager) getSystemService("activity");
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Typeface typeface = AppUtils.getTypefaceForStyle(0);
		this.timerView.setTypeface(typeface);
		streamInfoView.setTypeface(typeface);
		recordingModeView.setTypeface(typeface);
		warningView.setTypeface(typeface);
		cameraDevice = new CameraDevice();
		refreshDeviceInfo();
		// The settings manager must be built before prefs and prefsEditor, which come from it; the
		// ticker is created before loadPreferences.
		CameraSettingsManager manager = settingsManager = new CameraSettingsManager(cameraDevice, this, this);
		getEventTracker().settingsManager = manager;
		prefsEditor = settingsManager.prefs.edit();
		prefs = settingsManager.prefs;
		ticker = new SecondTicker(this);
		loadPreferences();
		// Auto start follows the saved sessionInProgress flag, so a session running at the last
		// exit resumes.
		if (prefs.getBoolean("sessionInProgress", false)) {
			com.pelvilor.autostart.BroadcastReceiver.setAutoStart(true);
		} else {
			com.pelvilor.autostart.BroadcastReceiver.setAutoStart(false);
		}
		ClassImageManager.sourceType = 1;
		hideProgress();
		int stillWidth;
		int stillHeight;
		// The still holder is sized at 4:3. For example, in portrait with eventCount 1080 the
		// height is 810.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			double longSide = accountManager.sortMode;
			stillWidth = (int) (longSide / 1.3333333);
			stillHeight = accountManager.eventCount;
		} else {
			stillWidth = accountManager.eventCount;
			double shortSide = stillWidth;
			stillHeight = (int) (shortSide / 1.3333333);
		}
		stillHolder.getLayoutParams().width = stillWidth;
		stillHolder.getLayoutParams().height = stillHeight;
		loadIpAddress();
		((RelativeLayout) findViewById(R.id.recordButtonLayout)).setOnClickListener(new RecordClickListener(this));
		this.swapCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
		settingsButton.setOnTouchListener(new ControlTouchListener(this));
		settingsButton.setOnClickListener(new SettingsClickListener(this));
		miniThing.setOnTouchListener(new PreviewTouchListener(this));
		miniThing.setOnClickListener(new BackClickListener(this));
		int autoStartCode = com.pelvilor.autostart.BroadcastReceiver.defaultCode;
		CameraSettingsManager.multiProcessPrefs().getBoolean("auto_restart_in_progress", false);
		// The crash-protection flag is cleared before the dialog shows, so the dialog appears once
		// per restart.
		if (CameraSettingsManager.multiProcessPrefs().getBoolean("auto_restart_in_progress", false)) {
			CameraSettingsManager.multiProcessPrefs().edit().putBoolean("auto_restart_in_progress", false).commit();
			AnalyticsLogger.logPopup("camera_crash_prot_p");
			showDialogWithListener(AppUtils.getLocalizedString(this, R.string.activity_camera_pelvilor_restarting_title),
					AppUtils.getLocalizedString(this, R.string.activity_camera_crash_protection_mode_text),
					12, new AppCloseListener(this));
		}
		int[] levelSize = CameraController.getLevelSize(AppUtils.getPreferenceString("AndroidEncoderResolution", prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION));
		int encoderWidth = levelSize[0];
		int encoderHeight = levelSize[1];
		int rotationDegrees = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 90;
		MediaConfig config = MediaConfig.getInstance();
		config.context = this;
		config.activity = this;
		config.width = encoderWidth;
		config.height = encoderHeight;
		// The requested video config is 1280 by 720 at 15 fps and bitrate 200,000; audio uses
		// 44,100 and 16,000.
		config.videoConfig = new VideoConfig(1280, 720, 15, 200000);
		config.audioEncoder = 5;
		config.audioConfig = new AudioConfig(44100, 16000);
		config.videoEncoder = 1;
		config.surfaceView = this.surfaceView;
		config.rotation = rotationDegrees;
		config.callback = this;
		StreamStats stats = new StreamStats();
		stats.videoBitrate = config.videoBitrate;
		stats.audioBitrate = config.audioBitrate;
		stats.frameRate = config.frameRate;
		stats.listener = config.callback;
		int audioEncoder = config.audioEncoder;
		// Audio encoder 3 selects the microphone source and 5 the audio stream. Any existing
		// stream is stopped before it is replaced.
		if (audioEncoder != 3) {
			if (audioEncoder == 5) {
				AudioStream audioStream = new AudioStream();
				MediaStream previous = stats.mediaStream;
				if (previous != null) {
					previous.stop();
					stats.mediaStream = null;
				}
				stats.mediaStream = audioStream;
				Context context = config.context;
				if (context != null) {
					audioStream.prefs = PreferenceManager.getDefaultSharedPreferences(context);
				}
			}
		} else {
			MicrophoneSource microphoneSource = new MicrophoneSource();
			MediaStream previous = stats.mediaStream;
			if (previous != null) {
				previous.stop();
				stats.mediaStream = null;
			}
			stats.mediaStream = microphoneSource;
		}
		int videoEncoder = config.videoEncoder;
		// Video encoder 1 selects the camera-API stream and 2 the surface stream; the previous
		// stream is released first.
		if (videoEncoder != 1) {
			if (videoEncoder == 2) {
				CameraSurfaceStream surfaceStream = new CameraSurfaceStream(config.videoOwner);
				stats.releaseStream();
				stats.camera = surfaceStream;
			}
		} else {
			CameraController apiStream = new CameraApiStream(config.videoOwner);
			Context context = config.context;
			if (context != null) {
				apiStream.prefs = PreferenceManager.getDefaultSharedPreferences(context);
			}
			stats.releaseStream();
			stats.camera = apiStream;
		}
		// Any earlier recorder has its watchdog stopped before the new recorder replaces it.
		VideoRecorder previousRecorder = stats.recorder;
		if (previousRecorder != null) {
			previousRecorder.stopWatchdog();
			stats.recorder = null;
		}
		stats.recorder = new VideoRecorder();
		CameraController cameraStream = stats.camera;
		if (cameraStream != null) {
			synchronized (cameraStream) {}
			VideoConfig requested = config.videoConfig;
			VideoConfig current = cameraStream.requestedConfig;
			boolean sameConfig;
			// The config is cloned into the camera stream only when it differs in frame rate,
			// bitrate, width or height.
			if (requested == null) {
				sameConfig = false;
			} else {
				sameConfig = requested.frameRate == current.frameRate && requested.bitrate == current.bitrate
						&& requested.width == current.width && requested.height == current.height;
			}
			if (!sameConfig) {
				cameraStream.requestedConfig = requested.clone();
			}
			SurfaceView view = config.surfaceView;
			// Under the stream's lock, the camera is released and the surface callback is moved
			// off the old view, then a new callback is attached to this preview.
			synchronized (cameraStream) {
				// Move the preview callback from the old surface to the new one
				if (CameraController.surfaceCallback != null && CameraController.surfaceView != null
						&& CameraController.surfaceView.getHolder() != null) {
					CameraController.releaseCamera();
					CameraController.surfaceView.getHolder().removeCallback(CameraController.surfaceCallback);
				}
				CameraController.surfaceView = view;
				if (CameraController.surfaceView.getHolder() != null) {
					CameraController.surfaceCallback = new CameraSurfaceCallback(cameraStream);
					CameraController.surfaceView.getHolder().addCallback(CameraController.surfaceCallback);
				}
			}
			cameraStream.activity = config.activity;
			cameraStream.notifyEvent(5006);
			int width = config.width;
			int height = config.height;
			cameraStream.width = width;
			cameraStream.height = height;
		}
		AudioController audioController = stats.mediaStream;
		if (audioController != null) {
			audioController.audioConfig = config.audioConfig;
			audioController.notifyEvent(5004);
		}
		this.streamStats = stats;
		CameraService service = new CameraService();
		cameraService = service;
		StreamStats currentStats = this.streamStats;
		CameraService.CameraSessionState sessionState = service.sessionState;
		sessionState.streamStats = currentStats;
		service.uiListener = this;
		// Wires the service to these stats and to this activity's UI and error callbacks, and
		// enables the preview.
		sessionState.transportMode = 1;
		service.previewEnabled = true;
		CameraController hostStream = currentStats.camera;
		hostStream.mode = 5;
		hostStream.errorListener = null;
		hostStream.errorListener = this;
		int orientation = getResources().getConfiguration().orientation;
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		SurfaceView rotatedView = this.surfaceView;
		if (rotatedView != null) {
			rotatedView.setDeviceRotation(rotation);
			this.surfaceView.setActivity(this);
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SurfaceView landscapeView = this.surfaceView;
			if (landscapeView != null) {
				landscapeView.setPortrait(false);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			SurfaceView portraitView = this.surfaceView;
			if (portraitView != null) {
				portraitView.setPortrait(true);
			}
		}
		(workerThread = new HandlerThread("ActivityCamera")).start();
		Handler handler = workerHandler = new Handler(workerThread.getLooper());
		motionController = new MotionController(prefs, this, handler);
		helper = new ByteUtils(prefs, this, workerHandler);
		indicator = new RecordIndicator(this, this.timerView, recordButton, workerHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker thread and its looper first, then releases the camera service, the
		// audio stream, the camera stream and the stats thread.
		workerThread.interrupt();
		workerThread = null;
		workerHandler.removeCallbacks(null);
		workerHandler.getLooper().quit();
		workerHandler = null;
		CameraService service = this.cameraService;
		if (service != null) {
			service.release();
			this.cameraService.uiListener = null;
			this.cameraService = null;
		}
		StreamStats stats = this.streamStats;
		if (stats != null) {
			MediaStream mediaStream = stats.mediaStream;
			if (mediaStream != null) {
				mediaStream.stop();
				stats.mediaStream = null;
			}
			stats.releaseStream();
			stats.thread.getLooper().quit();
			this.streamStats.listener = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("camera_activity_paused"), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("camera_activity_resumed"), false);
		layoutOverlay(getResources().getConfiguration());
		// The shared MediaConfig is pointed back at this instance, in case another screen used it.
		MediaConfig.getInstance().callback = null;
		MediaConfig.getInstance().context = null;
		MediaConfig.getInstance().callback = this;
		MediaConfig.getInstance().context = this;
		// On API 23 and above, a missing camera or audio permission sends the user back, the same
		// way as pressing back.
		if (Build.VERSION.SDK_INT >= 23 && !AppUtils.hasPermissions(this, REQUIRED_PERMISSIONS)) {
			onBackPressed();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// Level 10 is logged as running low and level 15 as running critical; each is logged at
		// most once per 60 s.
		if (level == 10) {
			if (AppUtils.hasElapsed(60000L, trimLowTime)) {
				trimLowTime = System.currentTimeMillis();
				getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("TRIM_MEMORY_RUNNING_LOW"), false);
			}
		} else if (level == 15 && AppUtils.hasElapsed(60000L, trimCriticalTime)) {
			trimCriticalTime = System.currentTimeMillis();
			getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("TRIM_MEMORY_RUNNING_CRITICAL"), false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		final View decorView = getWindow().getDecorView();
		if (hasFocus) {
			// The system UI flags are set again 5 ms after focus returns, each time focus is
			// gained.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					decorView.setSystemUiVisibility(5894);
				}
			}, 5L);
		}
	}

	@Override
	public void onSessionChecked() {
		refreshDeviceInfo();
	}

	public final void checkFrontCamera() {
		try {
			// Acts only when the camera is neither paused nor stopping and motion is ready. Camera
			// id 1 counts as the front camera.
			if (!CameraController.paused && !CameraController.stopping && ActivityCamera.motionReady) {
				boolean frontCamera = AppUtils.getPreferenceBoolean("FrontFacingCamera", prefs);
				int cameraId = streamStats.camera.cameraId;
				boolean needsSwitch = false;
				int targetCamera = 1;
				// Camera 1 without the front preference switches to 0, another camera with the
				// front preference switches to 1, and any other case does not switch.
				if (cameraId == 1 && !frontCamera) {
					needsSwitch = true;
					targetCamera = 0;
				} else if (cameraId != 1 && frontCamera) {
					needsSwitch = true;
				} else {
					targetCamera = 0;
				}
				// Before the switch the motion baseline is reset, and afterwards the mask is
				// matched to the new facing.
				if (needsSwitch && this.cameraService != null) {
					resetMotion();
					CameraService service = this.cameraService;
					SwitchCameraTask task = new SwitchCameraTask(service, targetCamera);
					Handler handler = service.handler;
					if (handler != null) {
						handler.post(task);
					}
					applyMotionMask(frontCamera);
				}
			}
		} catch (NullPointerException e) {
			e.toString();
		}
	}

	public final void applyFocusMode() {
		String focusMode = AppUtils.getPreferenceString("CameraFocusMode", prefs, PreferenceKeys.DEFAULT_CAMERA_FOCUS);
		SharedPreferences cameraPrefs = streamStats.camera.prefs;
		// The focus task is posted only when the stored mode differs from the camera's saved
		// focusMode, which counts as "infinity" when the camera has no preferences.
		if (!focusMode.equals(cameraPrefs != null ? cameraPrefs.getString("focusMode", "infinity") : "infinity")) {
			CameraService service = this.cameraService;
			SetFocusModeTask task = new SetFocusModeTask(service, focusMode);
			Handler handler = service.handler;
			if (handler != null) {
				handler.post(task);
			}
		}
	}

	// Starts or stops recording once a scheduled command time has passed
	public void checkScheduledStart() {
		// Times are in seconds, and a value of 0 disables a command. changeRecordingState stores 1
		// for the active command, so a saved session looks overdue and restarts at the next check
		// if recording is not active.
		long nowSeconds = System.currentTimeMillis() / 1000L;
		long commandStart = AppUtils.getPreferenceLong("recordingCommandStart", prefs);
		long commandEnd = AppUtils.getPreferenceLong("recordingCommandEnd", prefs);
		if (commandStart > 0L && commandStart <= nowSeconds && !recordingActive) {
			setRecordingState(0);
		}
		if (commandEnd > 0L && commandEnd <= nowSeconds && recordingActive) {
			setRecordingState(1);
		}
	}

	/**
	 * Queues an android_memory_debug event with system RAM, heap figures, battery level, movement
	 * and the upload queue size; the message argument is not used.
	 */
	public void btnPlaceholder(String message) {
		activityManager.getMemoryInfo(this.memoryInfo);
		ActivityManager.MemoryInfo info = this.memoryInfo;
		long totalMem = info.totalMem;
		long availMem = info.availMem;
		long threshold = info.threshold;
		long freeMemory = 0L;
		long totalMemory = 0L;
		long maxMemory = 0L;
		long usedMemory = -1L;
		long freeBeforeError = 0L;
		long suggestedMax = 0L;
		try {
			Runtime runtime = Runtime.getRuntime();
			freeMemory = runtime.freeMemory();
			totalMemory = runtime.totalMemory();
			maxMemory = runtime.maxMemory();
			// If the runtime values cannot be read, they stay at their defaults, and used memory
			// reports -1.
			int memoryClass = activityManager.getMemoryClass();
			usedMemory = totalMemory - freeMemory;
			freeBeforeError = maxMemory - usedMemory;
			// The memory class is in megabytes: a class of 256 gives 268,435,456 bytes.
			suggestedMax = memoryClass * 1024L * 1024L;
		} catch (Exception e) {
			// Values that could not be read keep their defaults
		}
		MetadataUploader uploader = getEventTracker();
		MetadataUploader.EventBuilder events = getEventTracker().eventBuilder;
		double movement = motionDetector.getPeak();
		double pastMovement = motionDetector.getAverage();
		JSONObject object = events.newEvent("android_memory_debug");
		try {
			JSONObject value = object.getJSONObject("value");
			value.put("TotalSystemRAM", totalMem);
			value.put("AvailableSystemRAM", availMem);
			value.put("AvailableAppRAM", freeMemory);
			value.put("TotalAppRAM", totalMemory);
			value.put("UsedAppRAM", usedMemory);
			value.put("MaxBeforeError", maxMemory);
			value.put("SuggestedMax", suggestedMax);
			value.put("FreeMemoryBeforeError", freeBeforeError);
			value.put("backgroundKillThreshold", threshold);
			value.put("extraMessage", "---");
			double battery = ActivityCamera.batteryPercent;
			// The battery is sent as a fraction: 75 percent becomes 0.75.
			value.put("batLv", battery / 100.0);
			value.put("app_version", AppUtils.getAppVersionString());
			value.put("device_model", Build.MODEL);
			value.put("os_version", Build.VERSION.RELEASE);
			value.put("movement", movement);
			value.put("pastMovement", pastMovement);
			value.put("videoQ", SecondTicker.queuedCount);
		} catch (JSONException e) {
			e.getMessage();
		}
		uploader.queueEvent(object, false);
	}

	/**
	 * Runs a login check. If the account limit is reached while recording, recording stops and a
	 * dialog offers the account screen.
	 */
	public final void checkAccountLimit() {
		AuthTaskRunner runner = new AuthTaskRunner(new AuthTaskRunner.Callback() {
			@Override
			public void onFinished(boolean limitReached) {
				if (limitReached && ActivityCamera.recordingActive) {
					ActivityCamera.this.setRecordingState(1);
					AnalyticsLogger.logPopup("camera_limit_reached_p");
					ActivityCamera camera = ActivityCamera.this;
					camera.showDialogWithListener(AppUtils.getLocalizedString(camera, R.string.camera_limit_reached),
							AppUtils.getLocalizedString(ActivityCamera.this, R.string.change_plan_contact_installer), 1,
							new PopupDialogFragment.DialogCallback() {
						@Override
						public void onResult(int button) {
							// Button 0 opens the account screen with the reason
							// camera_limit_reached_local; any other button only closes the dialog.
							if (button == 0) {
								Intent intent = new Intent(ActivityCamera.this, ActivityAccount.class);
								Bundle bundle = new Bundle();
								bundle.putString("UpgradeReason", "camera_limit_reached_local");
								intent.putExtras(bundle);
								ActivityCamera.this.startActivity(intent);
								ActivityCamera.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						}

						@Override
						public void onShown() {}
					});
				}
			}

			@Override
			public void onStart() {}
		});
		synchronized (runner) {
			runner.new AltLoginTask().execute(new Void[0]);
		}
	}

	public final synchronized void applyRecordingSettings() {
		// A forced-motion session overwrites the stored motion preference before the reload.
		if (LoginSession.instance.forceRom) {
			prefs.edit().putBoolean("RecordOnMotionEnabled", true).commit();
		}
		boolean oldMute = muteAudio;
		boolean oldStills = stillsOnly;
		boolean oldMotion = recordOnMotion;
		String oldQuality = videoQuality;
		String oldResolution = encoderResolution;
		// Preferences are not reloaded while an alert is active, so the recording does not change
		// mid-alert; stopAlert calls this again afterwards.
		if (!alertActive) {
			loadPreferences();
		}
		boolean newMute = muteAudio;
		boolean newStills = stillsOnly;
		boolean newMotion = recordOnMotion;
		String newQuality = videoQuality;
		String newResolution = encoderResolution;
		// A change counts when mute, stills, quality or resolution differ; a quality or resolution
		// that is null on either side is not compared.
		boolean changed = oldMute != newMute || oldStills != newStills;
		if (newQuality != null && oldQuality != null) {
			changed = changed || !newQuality.equals(oldQuality);
		}
		if (oldResolution != null && newResolution != null) {
			changed = changed || !newResolution.equals(oldResolution);
		}
		CameraService service = this.cameraService;
		if (service != null) {
			boolean stills = stillsOnly;
			boolean muted = muteAudio;
			CameraService.CameraSessionState sessionState = service.sessionState;
			if (sessionState != null) {
				StreamStats stats = sessionState.streamStats;
				if (stats != null) {
					stats.stillsOnly = stills;
					stats.muteAudio = muted;
				}
			}
		}
		encoderSize = CameraController.getLevelSize(encoderResolution);
		// A change of motion mode during a session means a full stop and start. Because the stop
		// clears recordingStartMs, this begins a new session with a new id.
		if (oldMotion != newMotion && recordingStartMs != 0L) {
			setRecordingState(1);
			setRecordingState(0);
		} else if (changed && !alertActive && ActivityCamera.recordingActive) {
			lastCheckB = System.currentTimeMillis();
			restartRecording();
		}
	}

	public void onStreamLiveChanged(boolean live) {}
}
