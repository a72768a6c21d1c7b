/*
 * Runs as a background thread that repeats a fixed series of housekeeping steps for the camera
 * activity about once per second until running is cleared. Before the loop it makes sure the
 * autostart service is running, loads the live-command and still-interval preferences, sends crash
 * reports, starts the connection check and re-queues a saved stop event. Each loop pass records
 * motion and audio levels, manages alert recording, picks the recording state from the upload
 * queue size, takes stills, starts or stops the live stream and dims the screen. Every step sits
 * in its own try block, so one failure is logged through logDebug and the later steps still run.
 * The steps share the static ActivityCamera flags, the static liveRequested flag and the
 * MetadataUploader instance held in eventLog.
 */
package app.stream;

import app.account.CameraSettingsManager;
import app.camera.CameraController;
import app.camera.tasks.ApplyParametersTask;
import app.camera.handlers.CameraCallback;
import app.camera.handlers.DebugInfoRunnable;
import app.camera.handlers.PhotoSaveThread;
import app.camera.handlers.ShowViewRunnable;
import app.ui.BaseCameraActivity;
import app.motion.MotionCounter;
import app.motion.tasks.ResetTask;
import app.motion.tasks.SetActiveTask;
import app.motion.tasks.SetPausedTask;
import app.sound.tasks.SoundLevelTask;
import app.sound.tasks.SoundResetTask;
import audio.AudioController;
import app.util.AppUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.pelvilor.autostart.PelvilorAutoStartService;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.utils.PreferenceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* <p> The SecondTicker is designed to do something every second. </p>
* <p> The actions SecondTicker carries out may include ensuring that video is being save, saving stills, and logging motion levels. </p>
*/
public class SecondTicker extends Thread {
    /**
     * Static so the saved stop event is re-queued at most once per process, even if several
     * tickers are created.
     */
    public static boolean stopEventRestored = false;
    /**
     * True while updateRecordingState is in state 1 (record-on-motion fallback) and false after it
     * moves to state 3; moving to state 2 leaves it unchanged.
     */
    public static boolean fallbackActive = false;
    /**
     * Queue size measured by the last updateRecordingState call that did not return early.
     */
    public static int queuedCount = 0;
    /**
     * Static and volatile because it is written here from the ticker thread and may be read from
     * other threads; it is true only while the current time is inside the live-command window.
     */
    public static volatile boolean liveRequested = false;
    /**
     * Selects the rule in updateRecordingState: 0 allows record-on-motion and paused states, 1
     * allows only record-on-motion, and any other value forces continuous recording.
     */
    public int noNetworkBehaviour = PreferenceKeys.DEFAULT_NO_NETWORK_BEHAVIOUR;
    /**
     * Counts calls to saveStopEvent between saves.
     */
    public int saveTicks = 0;
    /**
     * Counts ticks while the camera service runs and motion is ready; it is reset only after a
     * recording restart.
     */
    public int idleTicks = 0;
    /**
     * Starts at -200, which matches none of the states 1, 2 or 3, so the first
     * updateRecordingState call always counts as a change and reports its state.
     */
    public int state = -200;
    public MetadataUploader eventLog;
    /**
     * Ensures the stream_on_demand request event is queued once per live-command window instead of
     * on every tick.
     */
    public boolean liveRequestSent = false;
    /**
     * Live-command window, compared with System.currentTimeMillis(); live is requested while start
     * <= now < end.
     */
    public long liveCommandStart = 0, liveCommandEnd = 0;
    /**
     * Counts the grace calls in isWaitingForStream after a requested stream has started.
     */
    public int retryCount = 0;
    /**
     * Milliseconds between stills; it starts from the first configured interval option and
     * loadPreferences replaces it.
     */
    public long stillImageInterval = ((Integer) ActivitySettingsNew.stillIntervalValues[0]) * 1000;

    // A running indicator.
    public volatile boolean running;
    /**
     * Time of the last still taken by handleLiveCommand; 0 lets the first eligible tick take a
     * still at once.
     */
    public long lastStillTime = 0;
    /**
     * Starts at construction time, so the first heartbeat in onSecondTick waits a full 30 seconds.
     */
    public long lastHeartbeat = System.currentTimeMillis();
    /**
     * Starting at 0 makes the first loop pass send a settings refresh at once; lastPingTime works
     * the same way for the 30-second ping.
     */
    public long lastRefresh = 0;
    public long lastPingTime = 0;

    public ActivityCamera camera;
    /**
     * Stream server used when the stream was last started, so a change of server can force a
     * restart.
     */
    public String lastSource;

    /**
     * Takes the shared MetadataUploader instance as the event log, so it must already exist when
     * the ticker is built.
     */
    public SecondTicker(ActivityCamera camera) {
        super();
        long ts = System.currentTimeMillis();
        this.camera = camera;
        eventLog = MetadataUploader.instance;
    }
    /**
     * Searching for a stream?
     * This will help us know if we're looking for a stream.
     */
    public final boolean isWaitingForStream() {
        // Returns true only in camera states 2 and 5 while live is requested. If the stream is not
        // running yet it always returns true. Once it is running it still returns true for ten
        // more calls, counted by retryCount, and then false. handleLiveCommand can call this twice
        // in one tick, so one tick may use two of the ten calls. retryCount goes back to 0 only
        // when no live request is active.
        if (ActivityCamera.cameraStateCode == 2 || ActivityCamera.cameraStateCode == 5) {
            if (liveRequested) { // Requested
                if (!camera.cameraService.isStreaming()) {
                    return true;
                } else if (camera.cameraService.isStreaming()) {
                    if (retryCount < 10) {
                        retryCount++;
                        return true;
                    }
                }
            } else {
                retryCount = 0;
            }
        }
        return false;
    }

    /**
     * Save a stop event somewhere safe.
     */
    public final void saveStopEvent() {
        // saveTicks is checked before it is incremented, so the save happens on the call that
        // finds it at 20. For example calls 1 to 20 only count up, call 21 saves and resets the
        // counter, so the stop event is written about every 21 seconds. run() reads the saved copy
        // back at the next start.
        try {
            if (saveTicks++ >= 20) {
                JSONObject obj =
                    eventLog.eventBuilder.sessionStopEvent(camera);
                CameraSettingsManager.remotePrefs().edit()
                    .putString("stopevent.met", obj.toString()).commit();
                saveTicks = 0;
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Ensure the autostart service is running.
     */
    public final void ensureAutoStartService() {
        // Checks the running services by class name and starts the autostart service only when no
        // match is found, so calling this again does not start a second copy.
        String cls = PelvilorAutoStartService.class.getName();
        boolean running = false;
        Iterator<ActivityManager.RunningServiceInfo> it =
            ((ActivityManager) camera.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)
                                                                              .iterator();
        while (it.hasNext()) {
            ActivityManager.RunningServiceInfo service = it.next();
            if (cls.equals(service.service.getClassName())) {
                running = true;
                break;
            }
        }

        if (!running) {
            Intent intent = new Intent(camera.getApplicationContext(), PelvilorAutoStartService.class);
            camera.startService(intent);
        }
    }

    /**
     * Upload pending crash logs.
     */
    public final void uploadPendingLogs() {
        // Joins every file in the report directory into one string, each file starting with a line
        // holding its name. readLine strips line endings, so the lines of one file are joined with
        // no separator. Each file is deleted only after it was read without error, and then the
        // directory is deleted. A single crash event is queued only when at least one file was
        // found.
        File file = new File(CameraController.reportDir);
        String crashLog = "";
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                FileInputStream fileInputStream = null;
                BufferedReader reader = null;

                crashLog += "\n" + f.getName() + "\n";
                try {
                    fileInputStream =
                            new FileInputStream(f);
                    reader =
                            new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        crashLog += line;
                    }
                    f.delete();
                } catch (IOException ex) {
                    ex.toString();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ex) {
                            ex.toString();
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.toString();
                        }
                    }
                }
            }
            file.delete();
        }
        if (crashLog != null && !crashLog.isEmpty()) {
            camera.getEventTracker().queueEvent(
                    camera.getEventTracker().eventBuilder.crashEvent(crashLog), false);
        }
    }
    /**
     * Carries out tasks related to motion recording.
     */
    public final void onSecondTick(long ts) {
        // Runs the motion and alert logic only when a motion controller exists and motion is
        // ready; otherwise it writes heartbeat metadata at most every 30 seconds once streaming
        // has started.
        if (camera.motionController != null && ActivityCamera.motionReady) {
            int motionLevel =
                    (camera.motionController.detector != null ?
                    camera.motionController.detector.detector.motionLevel : 0);
            // Find out if motion detection is active or not
            boolean motionActive =
                    camera.motionController.detector != null ?
                    camera.motionController.detector.detector.active : false;
            boolean startPreview = false;
            if (motionActive) {
                // activeTicks counts consecutive active ticks and the check uses ==, so the
                // preview restarts once, when detection has been active for 450 ticks (about 7.5
                // minutes), and not again until an inactive tick resets the count.
                MotionCounter.activeTicks++;
                    if (MotionCounter.activeTicks == 15 * 30) startPreview = true;
            } else {
                MotionCounter.activeTicks = 0;
            }
            if (startPreview) {
                if (camera.cameraService != null && CameraController.camera != null) {
                    CameraController.camera.startPreview();
                }
            }
            // Get the audio level if we can, resetting the peak afterwards.
            int audioLevel;
            // Reads the peak amplitude and sets it back to 0, so each tick reports the loudest
            // sample since the previous tick. Any failure along the chain of references, including
            // a null service, falls back to level 0.
            try {
                AudioController meter =
                    camera.cameraService.sessionState.streamStats.mediaStream;
                audioLevel = meter.maxAmplitude;
                meter.maxAmplitude = 0;
            } catch (Exception ex) {
                if (camera.cameraService != null) {
                    camera.cameraService.log("Failed to get amplitude");
                }
                audioLevel = 0;
            }

            // Collect motion and volume levels, flushing every 30 samples.
            synchronized (eventLog.eventLock) {
                // The two arrays are created on first use and intervalStart marks when that batch
                // began. A flush runs only when the audio array length equals exactly 30, so this
                // code depends on flushIntervalData emptying or replacing that array.
                boolean started = false;
                if (eventLog.intervalAudio == null) {
                    eventLog.intervalAudio = new JSONArray();
                    started = true;
                }
                if (eventLog.interval == null) {
                    eventLog.interval = new JSONArray();
                    started = true;
                }
                if (started) {
                    eventLog.intervalStart = System.currentTimeMillis();
                }
                eventLog.interval.put(motionLevel);
                eventLog.intervalAudio.put(audioLevel);
                if (eventLog.intervalAudio.length() == 30) {
                    eventLog.flushIntervalData();
                }
            }

            if (camera.helper != null && camera.soundDetection) {
                SoundLevelTask levelTask = new SoundLevelTask(camera.helper, audioLevel);
                if (camera.helper.handler != null) {
                    camera.helper.handler.post(levelTask);
                }
            }
            if (ActivityCamera.alertActive) {
                // eventCountA counts ticks spent in the current alert. After 900 ticks (about 15
                // minutes) reset tasks are posted on every further tick, because nothing here sets
                // the count back while the alert lasts.
                camera.eventCountA++;
                // Schedule a camera reset if we have been recording for 15 minutes.
                if (camera.eventCountA > 900) {
                    if (camera.motionController != null) {
                        ResetTask reset = new ResetTask(camera.motionController);
                        if (camera.motionController.handler != null) {
                            camera.motionController.handler.post(reset);
                        }
                    }
                    if (camera.helper != null) {
                        SoundResetTask reset = new SoundResetTask(camera.helper);
                        if (camera.helper.handler != null) {
                            camera.helper.handler.post(reset);
                        }
                    }
                }
                // No reason to check motion immediately after reset
                if (camera.motionController != null && camera.motionController.detector != null && camera.eventCountA >= 7 &&
                        camera.motionController.detector.detector.paused) {
                    // Un-pauses the detector from the seventh alert tick on, which leaves the
                    // first few ticks after a reset without motion checks.
                    SetPausedTask pause = new SetPausedTask(camera.motionController, false);
                    if (camera.motionController.handler != null) {
                        camera.motionController.handler.post(pause);
                    }
                }
                // The detector's active flag works as a latch: its value is read here and then
                // cleared through a posted task, so each tick reports whether motion was seen
                // since the previous tick. Sound detection is folded into the same result and
                // cleared in the same way.
                boolean wasActive = false;
                if (camera.motionController != null) {
                    if (camera.motionController.detector != null) wasActive = camera.motionController.detector.detector.active;
                    SetActiveTask activate = new SetActiveTask(camera.motionController, false);
                    if (camera.motionController.handler != null) {
                        camera.motionController.handler.post(activate);
                    }
                }
                if (camera.helper != null) {
                    if (wasActive || camera.helper.soundDetected) wasActive = true;
                    camera.helper.soundDetected = false; // Reset the flag
                }
                // If the motion detector was active AND continue recording if
                // motion has been detected in the last 20 seconds, keep recording.
                if (wasActive) {
                    // eventCountB counts consecutive quiet ticks. On the 21st quiet tick the alert
                    // stops at a point 15 seconds ago, in epoch seconds. For example, at now =
                    // 1,000,000 s the stop point is 1,000,000 - 20 + 5 = 999,985.
                    camera.eventCountB = 0;
                } else {
                    camera.eventCountB++;
                    // No motion detected in the last twenty seconds, stop recording
                    // at a point given in seconds.
                    if (camera.eventCountB > 20) {
                        long stopPoint =
                            (System.currentTimeMillis() / 1000 - 20 + 5);
                        camera.stopAlert(stopPoint);
                    }
                }
            } else {
                camera.eventCountA = 0;
            }
        } else {
            // Write 'heartbeat' data.
            if (ts - lastHeartbeat >= 30 * 1000 && ActivityCamera.streamingStarted) {
                eventLog.writeSessionMetadata();
                lastHeartbeat = ts;
            }
        }
    }

    public final void logDebug(String str) {
        // Swallows every exception so it can be called from the loop's catch blocks without
        // throwing again.
        try {
            camera.getEventTracker().queueEvent(
                camera.getEventTracker().eventBuilder.appDebugEvent(
                    "SecondTickerDebug: " + str), false);
        } catch (Exception ex) {}
    }

    public final void handleLiveRecording() {
        // Checks the live stream while one is requested and stops it
        // when the watchdog flags a restart.
        if (liveRequested && camera.cameraService.isStreaming()
            && camera.streamWatchdog != null) {
            // Acts only while live is requested, the stream is running and a watchdog exists.
            // During an alert the result of check is ignored. Outside an alert a positive check
            // resets the watchdog and starts a ReportTask.
            if (ActivityCamera.alertActive) {
                if (camera.streamWatchdog.check(camera.cameraService)) {
                    System.currentTimeMillis();
                }
            } else {
                if (camera.streamWatchdog.check(camera.cameraService)) {
                    if (liveRequested && camera.streamWatchdog != null) {
                        camera.streamWatchdog.reset();
                        camera.streamWatchdog.new ReportTask().execute(new String[0]);
                    }
                }
            }
            boolean stopStream = false;
            // A pending restart request records the restart time, clears the request and stops the
            // stream. A later handleLiveCommand pass may then start it again while live is still
            // requested.
            if (camera.streamWatchdog.restartRequested) {
                StreamWatchdog.lastRestartTime =
                    System.currentTimeMillis();
                camera.streamWatchdog.restartRequested = false;
                stopStream = true;
            }
            if (stopStream) {
                camera.cameraService.stop();
            }
        }
    }

    public final void prepareFixFile() {
        // On Amazon devices, once four hours have passed, write fix.mp4
        // or feed the existing one through the streamer.
        if (Build.MANUFACTURER.equals("Amazon") &&
            AppUtils.hasElapsed(1000 * 60 * 60 * 4, camera.lastCaptureTime)) {
            // captureInProgress makes sure only one attempt runs at a time. It stays set after the
            // save thread starts, and after the parameters task is posted. It is cleared right
            // away only when the file exists but no task could be posted, so the next tick tries
            // again.
            if (!camera.captureInProgress) {
                camera.captureInProgress = true;
                File fixFile = new File(camera.getFilesDir(), "fix.mp4");
                if (!fixFile.exists()) {
                    (new PhotoSaveThread(camera, fixFile)).start();
                } else {
                    if (!ActivityCamera.alertActive && camera.cameraService != null) {
                        ApplyParametersTask task = new ApplyParametersTask(
                            camera.cameraService, new CameraCallback(camera), fixFile.getPath());
                        if (camera.cameraService.handler != null) {
                            camera.cameraService.handler.post(task);
                        }
                        return;
                    }
                    camera.captureInProgress = false;
                }
            }
        }    
    }

    public final void handleLiveCommand(long ts) {
    /**
     * Start or stop a live recording based on the values
     * of liveCommandStart and liveCommandEnd.
     */
        if (!ActivityCamera.alertAbort) {
            // Does nothing while alertAbort is set, which updateRecordingState sets in paused
            // state 2, or before motion is ready.
            if (ActivityCamera.motionReady) {
                // The window is half-open: for example, with start 1000 and end 5000, live is
                // requested for ts from 1000 to 4999 and released at 5000. Leaving the window also
                // clears streamRequested and allows a new request event in the next window.
                if (liveCommandEnd > ts &&
                    liveCommandStart <= ts) {
                    liveRequested = true;
                        if (!liveRequestSent) {
                            String lastSetBy = camera.prefs.getString("LastSetBy", "Unknown");
                            JSONObject event = eventLog.eventBuilder.newEvent("stream_on_demand");
                            try {
                                JSONObject value = event.getJSONObject("value");
                                value.put("action", "request");
                                value.put("from_device", lastSetBy);
                            } catch (JSONException ex) {
                                ex.getMessage();
                            }
                            eventLog.queueEvent(event, true);
                            liveRequestSent = true;
                        }
                } else {
                    liveRequested = false;
                    liveRequestSent = false;
                    ActivityCamera.streamRequested = false;
                }

                if (isWaitingForStream() ||
                    ActivityCamera.cameraStateCode == 3 ||
                    ActivityCamera.cameraStateCode == 4) {
                    // Stills are taken while waiting for a stream or in camera states 3 and 4.
                    // With stillsOnlyWhenTriggered set, a still is taken only during a live
                    // request or an alert, at the configured interval. Otherwise a still is always
                    // allowed, and while waiting for a stream the interval drops to the first
                    // option in the interval list. For example, with a 60 s interval and the last
                    // still at ts 100,000, the next one comes at ts 160,000 or later.
                    long delta = stillImageInterval;

                    String defaultEventDataString = ActivityCamera.alertActive ? "in_alert_still" : null;

                    boolean takePhoto;

                    if (ActivityCamera.stillsOnlyWhenTriggered) {
                        takePhoto = liveRequested || ActivityCamera.alertActive;
                    } else {
                        if (isWaitingForStream()) {
                            delta = ((Integer) ActivitySettingsNew.stillIntervalValues[0]) * 1000;
                        }
                        takePhoto = true;
                    }

                    if (takePhoto && ts - lastStillTime >= delta) {
                        eventLog.saveImageAndMetadata(
                            0,
                            System.currentTimeMillis(),
                            defaultEventDataString,
                            ActivityCamera.cameraStateCode == 3 || ActivityCamera.cameraStateCode == 4);
                        long interval = stillImageInterval / 1000;
                        lastStillTime = ts;
                    }
                }

                // Stream control is skipped in camera state 3 and when live streaming is disabled.
                // Being offline clears the shared live request, which then stops any running
                // stream.
                if (ActivityCamera.cameraStateCode != 3 &&
                    ActivityCamera.liveStreamingEnabled) {
                    if (BaseCameraActivity.offline) liveRequested = false;
                    if (!liveRequested) {
                        if (camera.cameraService.isStreaming()) {
                            System.currentTimeMillis();
                            camera.cameraService.stop();
                        }
                    } else if (!AppUtils.isCameraStreaming()) {
                        // Restart the stream if the stream server has changed.
                        try {
                            // The first pass only records the current server. Later passes stop
                            // the stream when the server has changed, so the start below
                            // reconnects with a new RTSP configuration.
                            if (lastSource == null) lastSource =
                                LoginSession.instance.streamServer;
                            if (lastSource != null) {
                                if (!LoginSession.instance.streamServer.equals(lastSource)) {
                                    camera.cameraService.stop();
                                    lastSource = LoginSession.instance.streamServer;
                                }
                            }
                        } catch (Exception e) {
                            e.toString();
                        }
                        if (!camera.cameraService.isStreaming()) {
                            try {
                                AppUtils.configureRtspSource(camera.cameraService);
                                camera.cameraService.start();
                            } catch (Exception e) {
                                e.toString();
                            }
                            // Posted even when configuring or starting failed, because those
                            // exceptions are caught just above.
                            camera.runOnUiThread(
                                new ShowViewRunnable(camera));
                        }
                    }
                }
            }
        }
    }

    public void loadPreferences(SharedPreferences prefs) {
        liveCommandStart = AppUtils.getPreferenceLong(
            "liveCommandStart", prefs);
        liveCommandEnd = AppUtils.getPreferenceLong(
            "liveCommandEnd", prefs);
        // The preference is stored in seconds and converted to milliseconds here.
        stillImageInterval = (1000 * AppUtils.getPreferenceInt(
            "StillImageInterval", prefs));
    }

    public final void updateRecordingState(int mode) {
        // Works on a local copy, so the field keeps the previous state until the end and the
        // change can be detected.
        int state = this.state;
        int queued;
        // Modes 3 and 4 use the size of queue 2, and modes 2 and 5 use the size of queue 3 times
        // 30. Any other mode returns without touching state or queuedCount. For example, 20
        // entries in queue 3 give 600 and, under behaviour 0, the paused state.
        if (mode == 3 || mode == 4) {
            queued =
                eventLog.getQueue(2).size();
        } else if (mode == 5 || mode == 2) {
            queued =
                eventLog.getQueue(3).size() * 30;
        } else {
            return;
        }

        if (noNetworkBehaviour == 0) {
            // There is hysteresis here: 600 or more pauses. Once paused, the state falls back to 1
            // only at 300 or less, so 450 keeps it paused. Starting from any other state, 300 or
            // more moves it to 1.
            if (queued >= 600) {
                // ROM Paused
                state = 2;
            } else if ((queued <= 300 && state == 2) || (queued >= 300 && state != 2)) {
                // ROM
                state = 1;
            }
        } else if (noNetworkBehaviour == 1) {
            // Under behaviour 1 the queue size can move the state to 1 but never to paused.
            if (queued >= 300 && state != 2) {
                // ROM
                state = 1;
            }
        } else {
            // Continuous Recording
            state = 3;
        }
        // An empty queue always means continuous recording, but the disk-full check comes after it
        // and can still force a pause.
        if (queued <= 0) state = 3;
        if (!AppUtils.hasEnoughFreeSpace(true) &&
                !AppUtils.getPreferenceBoolean("DeleteWhenDiskFull", camera.prefs)) {
            // Disk full, pause regardless of our preferences
            state = 2;
        }
        // The event, the alertAbort flag and the refresh are applied only when the state
        // changes. State 3 is reported as "rom" rather than "continuous" when
        // RecordOnMotionEnabled is set.
        if (state != this.state) {
            String str = "unknown";
            if (state == 2) {
                str = "paused";
            } else if (state == 1) {
                str = "rom";
            } else if (state == 3) {
                if (AppUtils.getPreferenceBoolean("RecordOnMotionEnabled", camera.prefs))
                    str = "rom";
                else
                    str = "continuous";
            }
            int preferredNoNetworkBehaviourLevel = noNetworkBehaviour;
            JSONObject event = camera.getEventTracker().eventBuilder.newEvent("romFallback");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("recording", str);
                value.put("preferredNoNetworkBehaviourLevel", preferredNoNetworkBehaviourLevel);
            } catch (JSONException ex) {
                ex.getMessage();
            }
            camera.getEventTracker().queueEvent(event, false);
            // State 1 clears alertAbort and marks fallback, state 2 sets alertAbort, which makes
            // handleLiveCommand skip its work, and state 3 clears both.
            if (state == 1) {
                ActivityCamera.alertAbort = false;
                fallbackActive = true;
                camera.updateStatusText();
            } else if (state == 2) {
                ActivityCamera.alertAbort = true;
                camera.updateStatusText();
            } else if (state == 3) {
                ActivityCamera.alertAbort = false;
                fallbackActive = false;
                camera.updateStatusText();
            }
        }

        // queuedCount is static, so this updates one value shared by every instance.
        this.queuedCount = queued;
        this.state = state;
    }

    @Override
    public void run() {
        // Each startup step has its own try block so a failure in one does not stop the others or
        // the loop.
        running = true;
        try {
            ensureAutoStartService();
        } catch (Exception ex) {
            logDebug(ex.toString());
        }

        try {
            loadPreferences(camera.prefs);
        } catch (Exception ex) {
            logDebug(ex.toString());
        }

        try {
            uploadPendingLogs();
        } catch (Exception ex) {
            logDebug(ex.toString());
        }

        try {
            camera.startConnectionCheck();
        } catch (Exception ex) {
            logDebug(ex.toString());
        }

        try {
            // Any failure to read or parse the saved event is swallowed, and the flag is still
            // set, so the restore is tried at most once per process.
            if (!stopEventRestored) {
                try {
                    String eventString = CameraSettingsManager.remotePrefs()
                            .getString("stopevent.met", null);
                    JSONObject stopEvent = new JSONObject(eventString);
                    eventLog.queueEvent(stopEvent, true);
                } catch (Exception ex) {
                    ex.toString();
                }
                stopEventRestored = true;
            }
        } catch (Exception ex) {
            logDebug(ex.toString());
        }

        // Do stuff, repeatedly...
        while (running) {
            // ~1000 milliseconds.
            long ts = System.currentTimeMillis();

            // Capture a still.
            try {
                // During an alert with alert stills enabled, a type-1 still is saved on every
                // pass, about once per second.
                if (ActivityCamera.captureAlertStills) {
                    if (ActivityCamera.alertActive) {
                        camera.getEventTracker().saveImageAndMetadata(
                            1,
                            System.currentTimeMillis(),
                            null, false);
                    }
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                camera.saveMotionLevels();
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                if (camera != null) {
                    // mp4Paused follows the stream's queueing state only when live is preferred
                    // over chunks and the stream is running; in every other case it is false.
                    if (AppUtils.getPreferenceBoolean("PrioritiseLiveOverChunks",
                        camera.prefs)) {
                        if (camera.cameraService != null && camera.cameraService.isStreaming()) {
                            boolean mp4Paused =
                                camera.cameraService.isQueueing();
                            camera.getEventTracker().mp4Paused =
                                mp4Paused;
                        } else {
                            camera.getEventTracker().mp4Paused =
                                false;
                        }
                    } else {
                        camera.getEventTracker().mp4Paused =
                            false;
                    }
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                onSecondTick(ts);
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                updateRecordingState(ActivityCamera.cameraStateCode);
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                saveStopEvent();
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            // This bit of code deals with camera idleness and ensuring that the camera
            // is started if not used for about thirty minutes.
            try {
                // 1800 ticks is about 30 minutes. Past that, the restart is tried on every tick
                // until no alert is active and nothing is streaming, and only then does the
                // counter reset.
                if (camera.cameraService != null && camera.cameraService.running && ActivityCamera.motionReady) {
                    idleTicks++;
                    if (idleTicks > 30 * 60) {
                        if (!ActivityCamera.alertActive && !camera.cameraService.isStreaming()) {
                            camera.restartRecording();
                            idleTicks = 0;
                        }
                    }
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                prepareFixFile();
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                // Copies the activity's alert flag and start time into the detector on each pass
                // while an alert is active.
                if (camera.motionController.detector.detector != null && ActivityCamera.alertActive) {
                    long time = ActivityCamera.alertStartTime;
                    camera.motionController.detector.detector.alertActive = true;
                    camera.motionController.detector.detector.alertStartTime = time;
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                handleLiveCommand(ts);
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            // Dim the screen once it has been idle for longer than the timeout.
            try {
                // A zero idleTimeout turns dimming off. The brightness change is passed to
                // OverlayShower on the UI thread because window attributes are applied there.
                if (camera.brightnessController != null &&
                    ts > camera.brightnessController.lastActivityTime +
                        camera.brightnessController.idleTimeout &&
                        camera.brightnessController.idleTimeout != 0) {
                    WindowManager.LayoutParams windowParams =
                        camera.brightnessController.activity.getWindow().getAttributes();
                    windowParams.screenBrightness = 0;
                    camera.brightnessController.activity.runOnUiThread(
                        new OverlayShower(camera.brightnessController, windowParams));
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                camera.runOnUiThread(
                    new DebugInfoRunnable(camera));
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                // Sends a settings command at most every 15 minutes (900,000 ms).
                if (ts - lastRefresh > 15 * 60 * 1000) {
                    camera.sendSettingsCommand(null);
                    lastRefresh = ts;
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                // Writes session metadata at most every 30 seconds, separate from the heartbeat in
                // onSecondTick.
                if (ts - lastPingTime > 30 * 1000) {
                    eventLog.writeSessionMetadata();
                    lastPingTime = ts;
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                handleLiveRecording();
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                // Logs an app event once the flag is set and at least 25000 ms have passed since
                // the stored time; no other action is taken.
                if (camera.surfaceView != null &&
                    camera.surfaceView.r &&
                    System.currentTimeMillis() - camera.surfaceView.G >=
                    25000) {
                    if (camera.surfaceView.w != null)
                        ((ActivityCamera) camera.surfaceView.w).logAppEvent(
                            "Surface frozen for 15 seconds.");
                }
            } catch (Exception ex) {
                logDebug(ex.toString());
            }

            try {
                // Find remaining time in this cycle.
                ts = System.currentTimeMillis() - ts;
                long remainingTime = 1000 - ts;
                if (ts > 1000) String.format(
                    "I've taken too long %s milliseconds to process this request!", ts);
                if (remainingTime > 0) {
                    Thread.sleep(remainingTime);
                }
            } catch (InterruptedException ex) {
                logDebug(ex.toString());
            }
        }

        interrupt();
    }
}
