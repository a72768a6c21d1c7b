package app.stream;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.poll.EventStreamClient;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the event servers of the camera's devices and carries out the
 * camera tasks and settings they send.
 */
public class LiveCommandHandler {

    public static final int ZERO = 0;
    public BaseCameraActivity camera;
    public CameraSettingsManager prefs;

    /**
     * Guards running, thread and handler in start2, stop and isRunning.
     */
    public final Object lock = new Object();
    public HandlerThread thread;
    public Handler handler;
    public String token;

    //time of the last poll round
    public long lastRunTime;

    //event stream clients by server address
    public HashMap<String, EventStreamClient> pollers;

    /**
     * Holds the pending motion-thumbs reset, so only one is ever queued.
     */
    public Handler delayHandler = null;

    public volatile boolean running = false;

    public volatile boolean paused = false;

    public LiveCommandHandler(String authToken, CameraSettingsManager session, BaseCameraActivity cameraActivity) {
        this.token = authToken;
        this.prefs = session;
        this.camera = cameraActivity;
    }

    /**
     * The live-command window runs from now to now + val ms, so val 65000 gives an end 65 s ahead.
     * While liveCommandLocked is set, the window is written only if the new end is not earlier
     * than the stored one. Otherwise it is always written.
     */
    public static void saveLiveCommand(LiveCommandHandler commandHandler, long val){
        long oldEndTime = (long)Double.parseDouble(AppUtils.getPreferenceString("liveCommandEnd", commandHandler.prefs.prefs, "0"));
        //compare old endtime to new endtime, don't save if get lock is set and end time is less than before
        long newEndTime = System.currentTimeMillis() + val;
        if (!ActivityCamera.liveCommandLocked || oldEndTime <= newEndTime) {
            commandHandler.prefs.prefsEditor.putLong("liveCommandStart", System.currentTimeMillis());
            commandHandler.prefs.prefsEditor.putLong("liveCommandEnd", System.currentTimeMillis() + val);
            commandHandler.prefs.prefsEditor.commit();
        }
    }

    /**
     * Builds the map once. clearPollers nulls it so the next call rebuilds it. Without a camera,
     * pollers stays null.
     */
    public final void initPollers() {
        if (pollers != null) return; //we already have that
        if (camera == null) return; //no camera passed
        pollers = new HashMap<String, EventStreamClient>();
        try {
            //camera names by server address
            HashMap<String, ArrayList<String>> addresses = new HashMap<String, ArrayList<String>>();
            if (prefs == null) { //add a poller for each server address in the device list
                ArrayList<CameraDevice> list = AccountManager.instance.visibleDevices;

                ArrayList<String> serverAddresses = new ArrayList<String>();
                //go through list and collect all the addresses
                if (list != null) {
                    for (CameraDevice device : list) {
                        // Each distinct server address gets one poller. Null devices and null
                        // addresses are skipped.
                        if (device != null && device.serverAddress != null && !serverAddresses.contains(device.serverAddress))
                            serverAddresses.add(device.serverAddress);
                    }
                }
                for (String address : serverAddresses) {
                    addresses.put(address, AppUtils.getCameraNames(address, AccountManager.instance.visibleDevices));
                }
            } else { //we have one selected so use the id of it
                String selectedId = AppUtils.getPhoneUid();
                String id = prefs.camera.deviceId;
                // When the selected device is this phone, its uid is polled on the session's
                // logger server. Otherwise it is polled on the server of each visible device with
                // that id.
                if (selectedId.equals(id)) {
                    ArrayList<String> serverAddress = new ArrayList<String>();
                    serverAddress.add(id);
                    addresses.put(LoginSession.instance.loggerServer, serverAddress);
                } else {
                    if (AccountManager.instance.visibleDevices != null) {
                        for (CameraDevice device : AccountManager.instance.visibleDevices) {
                            if (device.deviceId.equals(id)) {
                                ArrayList<String> serverAddress = new ArrayList<String>();
                                serverAddress.add(id);
                                addresses.put(device.serverAddress, serverAddress);
                            }
                        }
                    }
                }
            }
            // pollSessions and clearPollers lock the same map object.
            synchronized (pollers) { //init pollers by server address
                for (String adrs : addresses.keySet()) {
                    ArrayList<String> allCams = addresses.get(adrs);
                    pollers.put(adrs, new EventStreamClient(allCams, adrs, this.token));
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Each key in "result" is handled on its own, in this order. onHidden runs at the end unless a
     * JSONException escapes to the outer catch.
     */
    public EventStreamClient.EventListener responseListener = new EventStreamClient.EventListener() {
        public void onEvent(String data) {
            if (camera == null)
                return;
            try {
                JSONObject jsonObj = (JSONObject) new JSONObject(
                        data).get("result");

                jsonObj.toString(2);

                if (jsonObj.has("liveSession")) {
                    JSONObject status = jsonObj.getJSONObject("liveSession");
                    if (status.has("uidd")) {
                        String statusUid = status.getString("uidd");
                        // Every visible device with the matching id is updated.
                        for (int i = 0; i < AccountManager.instance.visibleDevices.size(); ++i) {
                            CameraDevice device = AccountManager.instance.visibleDevices.get(i);
                            if (statusUid.equals(device.deviceId)) {
                                CameraDevice.parseStatus(status, device);
                            }
                        }
                    }
                }
                if (jsonObj.has("alert")) {
                    JSONObject alert = jsonObj.getJSONObject("alert");
                    alert.toString(2);
                    if (alert.has("uidd")) {
                        String alertUid = alert.getString("uidd");
                        for (int i = 0; i < AccountManager.instance.visibleDevices.size(); ++i) {
                            if (alertUid.equals(AccountManager.instance.visibleDevices.get(i).deviceId)) {
                                // Catching here per device lets the remaining devices still be
                                // processed.
                                try {
                                    AppUtils.addEventFromJson(alert, AccountManager.instance.visibleDevices.get(i), AccountManager.instance.accountsByUid.get(AccountManager.instance.visibleDevices.get(i).getDeviceBaseId()).tracker, true);
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        }
                    }
                }
                if (jsonObj.has("hdstilltaken")) {
                    camera.onHdStillTaken();
                }
                if (jsonObj.has("settings_data")) {
                    if (prefs != null) {
                        AppUtils.applyCloudSettingsJson(jsonObj.getJSONObject("settings_data").toString(), prefs);
                    }
                }

                if (jsonObj.has("cameratask")) {
                    try {
                        JSONObject cameraTaskObj = jsonObj.getJSONObject("cameratask");
                        if (cameraTaskObj.getString("action").equals("capturethumb")) {
                            camera.getEventTracker().saveImageAndMetadata(1, System.currentTimeMillis(), null, false);
                        } else if (cameraTaskObj.getString("action").equals("capturestill")) {
                            camera.getEventTracker().saveImageAndMetadata(0, System.currentTimeMillis(), null, false);
                        } else if (cameraTaskObj.getString("action").equals("livecommand")) {
                            // A plain "livecommand" opens a 65000 ms window.
                            saveLiveCommand(LiveCommandHandler.this, 65000);
                        } else if (cameraTaskObj.getString("action").startsWith("livecommand_")) {
                            //the suffix is the duration in seconds
                            String[] livecommand = cameraTaskObj.getString("action").split("_");
                            // For example, "livecommand_30" gives 30 * 1000 = 30000 ms.
                            saveLiveCommand(LiveCommandHandler.this, Long.parseLong(livecommand[1]) * 1000);
                        } else if (cameraTaskObj.getString("action").equals("locklivecommand")) {
                            // This flag decides whether saveLiveCommand may shorten a stored
                            // window.
                            ActivityCamera.liveCommandLocked = true;
                        } else if (cameraTaskObj.getString("action").equals("unlocklivecommand")) {
                            ActivityCamera.liveCommandLocked = false;
                        } else if (cameraTaskObj.getString("action").equals("talkback")) {
                            BaseCameraActivity cameraActivity = camera;
                            String outputPath = TalkbackRecorder.outputPath;
                            TalkbackUploader uploader = new TalkbackUploader(cameraActivity);
                            uploader.start();
                        } else if (cameraTaskObj.getString("action").equals("capturehdstill")) {
                            camera.onSessionPaused();
                        } else if (cameraTaskObj.getString("action").equals("motionthumbscommand")) {
                            ActivityCamera.motionThumbsActive = true;
                            camera.getEventTracker().saveImageAndMetadata(1, System.currentTimeMillis(), null, false);
                            //turn motion thumbs off again after forty seconds
                            if (delayHandler != null) { //should only be one at a time, if it already exists cancel running;
                                delayHandler.removeCallbacksAndMessages(null); //cancel running
                                delayHandler = null;
                            }
                            // The reset runs on the main thread 40000 ms (40 s) later. Each repeat
                            // of the command restarts that 40 s.
                            delayHandler = new Handler(Looper.getMainLooper());
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCamera.motionThumbsActive = false;
                                }
                            }, 40000);
                        }
                    } catch (JSONException ex) {
                        ex.toString();
                    }
                }
                camera.onHidden();
            } catch (JSONException e) {
                e.toString();
            }
        }
    };

    public boolean isRunning() {
        synchronized (this.lock) {
            return this.running;
        }
    }

    /**
     * Worked delays: a restart at 1000 doubles the delay to 2000, then 4000, 8000, 16000, 32000
     * and 64000. Doubling stops once the delay reaches 60000, so the longest wait is 64000 ms.
     */
    public final void pollWithBackoff(EventStreamClient input){
        input.listener = responseListener;

        // lastEventTime and retryDelay are read and updated under the client's monitor.
        synchronized (input) {

            boolean poll = AccountManager.instance.isTokenValid(); //only poll while the token is valid
            if (poll) { //poll only once the retry delay has passed, doubling the delay until it reaches a minute
                long now = System.currentTimeMillis();
                if ((now < input.lastEventTime + input.retryDelay)) {
                    poll = false;
                } else {
                    if (input.retryDelay < 60000) {
                        input.retryDelay *= 2;
                    }
                    input.lastEventTime = now;
                }
            }

            //stop any running reader and start a new one
            if (poll) {
                // The previous reader is stopped before readerThread is replaced.
                input.stop();
                input.readerThread = input.new ReaderThread();
                input.readerThread.start();
            }
        }
    }

    public void setPaused(boolean paused){
        //might be called before initial start
        if (!this.running) return;
        this.paused = paused;
        // In this class, paused true means pollTask is polling.
        if (this.paused && this.running && AppUtils.hasElapsed(1000, lastRunTime)) { //poll right away if a second has passed since the last poll
            pollSessions();
        }
    }

    //runs every second
    public Runnable pollTask = new Runnable() {
        // Reschedules itself every 1000 ms while handler is set. stop nulls handler, which ends
        // the chain.
        @Override
        public void run() {
            if (paused) { //only run the poller when it's paused
                pollSessions();
            }
            synchronized (LiveCommandHandler.this.lock) {
                if (LiveCommandHandler.this.handler != null){
                    LiveCommandHandler.this.handler.postDelayed(LiveCommandHandler.this.pollTask, 1000); //retry every second
                }
            }
        }
    };

    /**
     * Does nothing while already running. The thread and handler are made only if absent.
     */
    public void start2(){
        synchronized (this.lock){
            if (!this.running) {

                if (this.thread == null) {
                    this.thread = new HandlerThread(LiveCommandHandler.class.getSimpleName());
                    this.thread.start();
                }

                if (this.handler == null) {
                    this.handler = new Handler(this.thread.getLooper());
                }

                //set up pollers
                initPollers();

                this.running = true;
                // With paused true, the first pollTask run polls straight away.
                this.paused = true; //start paused

                this.handler.post(pollTask);

            }
        }
    }

    //used to stop the client and reset it
    public void stop(){
        // Quitting the looper is what ends the HandlerThread. Clearing the pollers makes the next
        // start2 rebuild them.
        synchronized (this.lock) {
            if (this.running) {
                this.running = false;
                this.paused = false;

                if (this.thread != null) {
                    this.thread.interrupt();
                    this.thread = null;
                }
                if (this.handler != null) {
                    this.handler.removeCallbacks(null);
                    this.handler.getLooper().quit();
                    this.handler = null;
                }
                //stop polling on each one and clear them all
                clearPollers();
            }
        }
    }

    public final void clearPollers(){
        try {
            synchronized (this.pollers) {
                if (this.pollers != null) {
                    for (String polling : this.pollers.keySet()) {
                        this.pollers.get(polling).stop();
                    }
                }
                //this forces pollers to be rebuilt on the next start
                this.pollers.clear();
                this.pollers = null;
            }
        } catch (Exception ex){
            ex.toString();
        }
    }

    public final void pollSessions(){
        // setPaused reads this to avoid a second poll within a second.
        lastRunTime = System.currentTimeMillis();
        try {
            synchronized (this.pollers) {
                if (this.pollers != null) {
                    for (String polling : this.pollers.keySet()) {
                        if (this.pollers.get(polling).finished) {
                            //start or retry again
                            pollWithBackoff(this.pollers.get(polling));
                        } else {
                            // A client found still running has its delay reset to 1000. Its next
                            // restart then waits 1000 ms after lastEventTime.
                            this.pollers.get(polling).retryDelay = 1000;
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.toString();
        }
    }
}
