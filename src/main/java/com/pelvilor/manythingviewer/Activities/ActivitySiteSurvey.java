/*
 * Measures upload bandwidth by posting zero-filled test files of growing size as multipart S3 form
 * uploads, then saves the average speed and estimated camera counts to shared preferences.
 * onCreate builds the screen and launches a survey thread that sizes the first file from the
 * low-framerate estimate and calls uploadTestVideo, which re-enters itself until the size passes
 * the high-framerate estimate. Each timed upload adds a kbps sample to speedSamples under the
 * activity's monitor and reports progress through posted tasks. Either navigation button saves the
 * samples gathered so far and leaves for the tools screen or IP camera discovery, chosen by
 * fromTools.
 */
package com.pelvilor.manythingviewer.Activities;

import app.io.IoUtils;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.poll.HeaderView;
import app.stream.LoginSession;
import app.stream.S3Config;
import app.ui.ProgressUpdateTask;
import app.ui.SiteSurveyProgressTask;
import app.ui.SiteSurveyUpdater;
import app.util.AppUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaterialProgressBar;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySiteSurvey extends ActivityPelvilorActivity {

    /**
     * Also names the worker HandlerThread created in onCreate.
     */
    public final String logTag = "ActivitySiteSurvey";

    /**
     * Set in onDestroy and read on the survey and retry threads, hence volatile; uploadTestVideo
     * checks it only on entry, so an upload already under way still runs to its end.
     */
    public volatile boolean destroyed = false;
    /**
     * Guards the upload branch of uploadTestVideo; it is cleared after every attempt, so finding
     * it set at entry sends the call straight to the one-second retry.
     */
    public boolean uploadInProgress = false;

    // keeps track of the current estimated fileSize of the testVideo
    public long fileSize;

    // the time in seconds at which the last upload was started.
    public double startTimeSeconds;

    // Framerates to be estimated
    public int lowFramerate;
    /**
     * The low and high framerates are set to 4 and 10 in onCreate; both are keys of the width and
     * key-frame tables, so their size estimates are non-zero, and the high one's size is where the
     * survey ends.
     */
    public int highFramerate;
    /**
     * Counts successful uploads, including the untimed first one; with the 4 and 10 fps bounds it
     * ends at 22 and drives the progress fraction.
     */
    public int uploadCount;

    // Dedicated thread to do our processing on.
    public HandlerThread handlerThread;
    /**
     * Bound to the worker thread's looper, not the main one; SiteSurveyProgressTask runs here, and
     * once onDestroy quits that looper, tasks posted to it no longer run.
     */
    public Handler handler;

    // Store the speeds for averaging later
    public ArrayList<Double> speedSamples;

    // Keep track of the average speed on the last upload
    public int lastSpeed;

    //Preferences for storage of result
    public SharedPreferences preferences;

    // Set when the survey is started from ActivityTools
    public static boolean fromTools = false;

    // UI Elements
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    public HeaderView header;
    public TextView topText;
    public TextView infoText;
    public TextView speedText;
    public ProgressBar progressBar;
    public PelvilorMaterialProgressBar topProgressBar;
    public RelativeLayout continueButton;
    public TextView continueText;
    public RelativeLayout resultBoxHolder;
    public TextView resultsTopText;
    public TextView results4kFramerateText;
    public TextView results4kFramerateValue;
    public TextView resultsHighFramerateText;
    public TextView resultsHighFramerateValue;
    public TextView resultsLowFramerateText;
    public TextView resultsLowFramerateValue;
    public RelativeLayout skipButton;
    public TextView skipButtonText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When lockPortrait returns true, setup stops right after super.onCreate, so no views,
        // worker thread or survey are created for this instance.
        boolean locked = lockPortrait();
        super.onCreate(savedInstanceState);
        if (locked) return;

        setContentView(R.layout.activity_site_survey);

        AnalyticsLogger.logPageView("site_survey_v");

        regularTypeface = AppUtils.getTypefaceForStyle(0);
        boldTypeface = AppUtils.getTypefaceForStyle(2);

        header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        header.titleEdit.setText(getResources().getString(R.string.speed_test));

        topText = (TextView) findViewById(R.id.topText);
        infoText = (TextView) findViewById(R.id.infoText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        topProgressBar = (PelvilorMaterialProgressBar) findViewById(R.id.topProgressBar);
        continueButton = (RelativeLayout) findViewById(R.id.continueButton);
        resultBoxHolder = (RelativeLayout) findViewById(R.id.resultBoxHolder);
        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        speedText = (TextView) findViewById(R.id.speedText);
        continueText = (TextView) findViewById(R.id.continueText);
        resultsTopText = (TextView) findViewById(R.id.resultsTopText);
        results4kFramerateText = (TextView) findViewById(R.id.results4kFramerateText);
        results4kFramerateValue = (TextView) findViewById(R.id.results4kFramerateValue);
        resultsHighFramerateText = (TextView) findViewById(R.id.resultsHighFramerateText);
        resultsHighFramerateValue = (TextView) findViewById(R.id.resultsHighFramerateValue);
        resultsLowFramerateText = (TextView) findViewById(R.id.resultsLowFramerateText);
        resultsLowFramerateValue = (TextView) findViewById(R.id.resultsLowFramerateValue);
        skipButtonText = (TextView) findViewById(R.id.skipButtonText);

        // From the tools screen the buttons read Cancel and Back and return there; otherwise Skip
        // and Continue lead on to camera discovery, matching navigationClickListener.
        if(fromTools){
            skipButtonText.setText(getResources().getString(R.string.cancel));
            continueText.setText(getResources().getString(R.string.back));
        } else {
            skipButtonText.setText(getResources().getString(R.string.skip));
            continueText.setText(getResources().getString(R.string._continue));
        }

        AppUtils.applyThemeToGroup((RelativeLayout) findViewById(R.id.continueButton), 0);

        // Set up text type faces
        topText.setTypeface(boldTypeface);
        infoText.setTypeface(regularTypeface);
        speedText.setTypeface(boldTypeface);
        continueText.setTypeface(regularTypeface);
        skipButtonText.setTypeface(regularTypeface);
        resultsTopText.setTypeface(boldTypeface);
        results4kFramerateText.setTypeface(regularTypeface);
        results4kFramerateValue.setTypeface(boldTypeface);
        resultsHighFramerateText.setTypeface(regularTypeface);
        resultsHighFramerateValue.setTypeface(boldTypeface);
        resultsLowFramerateText.setTypeface(regularTypeface);
        resultsLowFramerateValue.setTypeface(boldTypeface);

        TextView hint = (TextView) findViewById(R.id.hint);
        hint.setTypeface(regularTypeface);

        // Initialize UI
        resultBoxHolder.setVisibility(View.INVISIBLE);
        // Results and the continue button start invisible while skip stays visible, so the survey
        // can be left before it ends.
        continueButton.setVisibility(View.INVISIBLE);

        // Initialize our worker thread.
        handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        preferences = AccountManager.instance.prefs;

        continueButton.setOnClickListener(navigationClickListener);
        skipButton.setOnClickListener(navigationClickListener);

        // Framerates for estimation.

        lowFramerate = 4;
        highFramerate = 10;

        // Begin site survey. Calculate our low bandwidth video size and start estimating.
        new Thread() {
            @Override
            public void run() {
                // At 4 fps the estimate is 102400 bytes, the starting size; speedSamples and
                // uploadCount are set here on the survey thread before the first upload uses them.
                fileSize = estimateFileSize(lowFramerate);
                speedSamples = new ArrayList<Double>();
                uploadCount = 0;
                uploadTestVideo();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;

        if (handlerThread != null) {
            // Interrupting and quitting the looper stop only the worker thread; the survey thread
            // ends when it next enters uploadTestVideo and sees destroyed.
            handlerThread.interrupt();
            handler.removeCallbacks(null);
            handler.getLooper().quit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityIPCameraDiscovery.refreshSuppressed = true;
    }

    @Override
    public void onBackPressed() {
        // Cleared so a later survey opened from elsewhere shows Skip and Continue and goes on to
        // discovery.
        fromTools = false;
        super.onBackPressed();
    }

    /**
     * Returns the mean of all samples in kbps, or 0 when there are none; it shares the activity's
     * monitor with the add in uploadTestVideo, so reading and appending never overlap.
     */
    public final synchronized double averageSpeed (){
        double average = 0;
        double count = 0;
        for(int i = 0; i < speedSamples.size(); i++){
            average += speedSamples.get(i);
            count += 1;
        }
        if (count > 0) {
            return (average /= count);
        } else {
            return 0;
        }
    }

    /**
     * Maps a framerate to a value the other methods treat as kilobits per second: estimateFileSize
     * multiplies it by seconds and estimateMaxCameras divides the line speed by it. Framerates
     * outside the six keys give 0.
     */
    public final int getFrameWidth(int fps){
        HashMap <Integer, Integer> videoWidth = new HashMap<Integer, Integer>();

        videoWidth.put(4, 160);
        videoWidth.put(6, 200);
        videoWidth.put(7, 267);
        videoWidth.put(10, 400);
        videoWidth.put(16, 640);
        videoWidth.put(20, 800);

        if(videoWidth.containsKey(fps)){
            return videoWidth.get(fps);
        } else {
            return 0;
        }
    }

    // Takes the total requested FPS, and estimates a file size.
    public final int estimateFileSize(int fps){
        final int actualFrameWidth = getFrameWidth(fps);

        // Create a table of I Frame Interval statistics
        final HashMap<Integer, Integer> iFrameIntervalByOutputFps = new HashMap<Integer, Integer>();
        // Key-frame interval in frames per framerate; dividing by the framerate below turns it
        // into whole seconds, truncated.
        iFrameIntervalByOutputFps.put(4, 20);
        iFrameIntervalByOutputFps.put(6, 24);
        iFrameIntervalByOutputFps.put(7, 24);
        iFrameIntervalByOutputFps.put(10, 20);
        iFrameIntervalByOutputFps.put(16, 20);
        iFrameIntervalByOutputFps.put(20, 20);

        // Calculate the fileSize of the video in bytes, accounting for extra frames.
        int totalKeyFrameInterval;

        // An unknown framerate gets interval 0, which makes the float division below infinite, its
        // product with 0 NaN and the cast 0, so the estimate is 0 bytes; a framerate of 0 throws
        // ArithmeticException at the integer division instead.
        if((iFrameIntervalByOutputFps.containsKey(fps))){
            totalKeyFrameInterval = iFrameIntervalByOutputFps.get(fps);
        } else {
            totalKeyFrameInterval = 0;
        }
        // The length rounds 5 seconds up to whole key-frame intervals: at 4 fps, 20/4 = 5 s and
        // length 5, giving 160 * 5 * 1024 / 8 = 102400 bytes; at 10 fps, 20/10 = 2 s and length 6,
        // giving 400 * 6 * 128 = 307200 bytes.
        int keyFrameIntervalSeconds = totalKeyFrameInterval / fps;
        // Make sure we count the partial interval of a 5 second video.
        int length = (int) (Math.ceil(5.0f / keyFrameIntervalSeconds) * keyFrameIntervalSeconds);

        // Multiply by 1024 to get bits. Divide by 8 to get bytes.
        int fileSize = actualFrameWidth * length * 1024 / 8;
        String msg = "fps: %s, kfi: %s, kfis: %s, length: %s, fileSize: %s";
        String.format(msg, fps, totalKeyFrameInterval, keyFrameIntervalSeconds, length, fileSize);

        return fileSize;
    }

    /**
     * Divides the truncated average kbps by the framerate's value from getFrameWidth: 1000 kbps
     * gives 6 cameras at 4 fps (160) and 2 at 10 fps (400). With no samples the result is 0; a
     * framerate outside the table divides by 0 and throws ArithmeticException.
     */
    public final int estimateMaxCameras(int framerate){
        int averageSpeed = (int) averageSpeed();
        int requiredSpeed = getFrameWidth(framerate);
        int maxCameras = averageSpeed/requiredSpeed;

        String messageFormat =  "Max cameras on a %s kbps line for %s fps (%s kbps) is: %s";
        String.format(messageFormat, averageSpeed, framerate, requiredSpeed, maxCameras);

        return maxCameras;
    }

    // Uploads a test video and measures the speed, repeating with growing file sizes.
    public final void uploadTestVideo() {
        // Each size step re-enters this method on the survey thread, and each retry runs it on a
        // new thread. Apart from passing the largest size, this check is the only way out.
        if(destroyed) return;

        String msg = "Uploading video of size: %s.01f";
        String.format(msg, fileSize / 1024f / 1024f);

        // Stays 0 unless the upload reports HTTP success; every other outcome, a JSON error
        // included, takes the retry branch at the end.
        int responseCode = 0;

        // Test video file, filled with zero bytes below.
        final File dummyVideoFile = new File(getFilesDir() + "/" + "dummy.mp4");

        if (!uploadInProgress) {

            // Placeholder video metadata, sent serialized in the x-amz-meta-videodata form field
            // with the alert object nested under alert.
            JSONObject videoToUpload = new JSONObject();
            try {
                videoToUpload.put("bitrate", "700");
                videoToUpload.put("codec", "AAC/H.264:Baseline(66) 3.0");
                videoToUpload.put("contains_audio", "1");
                videoToUpload.put("contains_video", "1");
                videoToUpload.put("endt", "0");
                videoToUpload.put("length", "0");
                videoToUpload.put("mode", "normal");
                videoToUpload.put("path", "");
                videoToUpload.put("session", "0");
                videoToUpload.put("startt", "0");
            } catch (JSONException je) {
                je.toString();
            }

            JSONObject videoAlertToUpload = new JSONObject();
            try {
                videoAlertToUpload.put("aud", "0");
                videoAlertToUpload.put("endt", "0");
                videoAlertToUpload.put("id", "0");
                videoAlertToUpload.put("rom", "1");
                videoAlertToUpload.put("smx", "0a");
                videoAlertToUpload.put("startt", "0");
                videoAlertToUpload.put("type", "motion");

                // Store reference to videoAlertData in our videoData.
                videoToUpload.put("alert", videoAlertToUpload);
            } catch (JSONException je) {
                je.toString();
            }

            String.format("Loaded from videos db: %s", videoToUpload.toString());

            // Create (and delete if necessary) an empty test dummy video.
            int totalBytesWritten = 0;
            int totalBytesNeeded = (int) fileSize;

            FileOutputStream fileOutputStream = null;

            if (dummyVideoFile.exists()) {
                dummyVideoFile.delete();
            }

            try {
                fileOutputStream = new FileOutputStream(dummyVideoFile);
                // Writes zero bytes in chunks of at most 1024: 102400 bytes takes 100 writes, 1500
                // bytes one of 1024 and one of 476. A write error leaves a shorter file, which is
                // still uploaded if it exists.
                while (totalBytesWritten < totalBytesNeeded) {
                    // we don't want to try write more than 1k at a time.
                    int bytesLeftToWrite = totalBytesNeeded - totalBytesWritten;
                    int bytesToWrite;
                    if (bytesLeftToWrite > 1024) {
                        bytesToWrite = 1024;
                    } else {
                        bytesToWrite = bytesLeftToWrite;
                    }
                    byte[] oneK = new byte[bytesToWrite];
                    fileOutputStream.write(oneK);
                    totalBytesWritten += bytesToWrite;
                }
            } catch (IOException ie) {
                ie.toString();
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }

            // Uploads only if the file exists; otherwise responseCode stays 0 and the attempt is
            // retried.
            if (dummyVideoFile.exists()) {
                uploadInProgress = true;

                try {
                    videoToUpload.put("token", AccountManager.instance.authToken);
                    videoToUpload.put("filesize", fileSize);
                    LoginSession loginSession = LoginSession.instance;
                    videoToUpload.put("streamname", loginSession.streamName);

                    // endt holds the string "0", which getLong parses, so the object key is built
                    // with a time of 0.
                    long timeZone = videoToUpload.getLong("endt");
                    S3Config currentConfig = loginSession.config;
                    // Fields of an S3 form POST: the access key, a private ACL, the object key,
                    // the policy and a signature taken from the session's S3Config, plus the
                    // metadata.
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("AWSAccessKeyId", currentConfig.accessKeyId);
                    postParams.put("acl", "private");
                    postParams.put("key", currentConfig.buildUrl(loginSession.userId, timeZone, ".mp4"));
                    postParams.put("policy", currentConfig.policy);
                    postParams.put("signature", currentConfig.certificate);
                    postParams.put("x-amz-meta-videodata", videoToUpload.toString());

                    // Store the time that we start the upload and use it for speed calculation.
                    startTimeSeconds = System.currentTimeMillis() / 1000.0;

                    System.currentTimeMillis();
                    // Blocks the survey thread for the whole upload; the time from
                    // startTimeSeconds to its return is what the speed is computed from.
                    ApiClient.Response response = ApiClient.postMultipartStreaming(currentConfig.bucketUrl, "", dummyVideoFile, "video/mp4", null, null, postParams, null);
                    System.currentTimeMillis();
                    // Any HTTP success status is recorded as 200.
                    if (AppUtils.isHttpSuccess(response.statusCode)) {
                        responseCode = 200;
                        uploadInProgress = false;
                    }
                } catch (JSONException je) {
                    je.toString();
                }

            }
            uploadInProgress = false;
        } else {
            // uploadInProgress is true somehow.
            responseCode = 0;
        }

        if (responseCode == 200) {

            // Increment the number of successful uploads.
            uploadCount++;
            // The first success is neither timed nor sampled; the same size is uploaded again and
            // measuring starts with the second.
            if(uploadCount == 1){
                uploadTestVideo();
            } else {
                // Determine the time in seconds and partial seconds of how long this upload took.
                double endTimeSeconds = System.currentTimeMillis() / 1000.0;
                // Measured from just before the post, so writing the file is excluded. Example:
                // 102400 bytes in 2 s gives 102400 * 8 / 2 / 1024 = 400 kbps; a zero duration
                // would give an infinite sample.
                double totalTime = (endTimeSeconds - startTimeSeconds);

                // Use our file size and last-upload-time to calculate bps and kbps.
                double kbps = ((float)fileSize * 8) / totalTime / 1024;

                msg = "Size: %s, Time: %s, kbps: %s";
                String.format(msg, fileSize, totalTime, kbps);

                synchronized (this) {
                    speedSamples.add(kbps);
                }

                // Update the UI with the speed estimate
                int speedNow = (int) averageSpeed();
                // Absolute change in the rounded average since the last sample; lastSpeed starts
                // at 0, so the first difference equals the first average.
                int speedDifference;
                if(speedNow > lastSpeed){
                    speedDifference = speedNow - lastSpeed;
                } else {
                    speedDifference = lastSpeed - speedNow;
                }

                // Posted to the worker handler, not the UI thread, with the new and previous
                // averages, the duration and the change.
                handler.post(new SiteSurveyProgressTask(this, speedNow, lastSpeed, totalTime, speedDifference));

                int lowBandwidthFileSize = estimateFileSize(lowFramerate);
                int highBandwidthFileSize = estimateFileSize(highFramerate);
                int numberOfSteps = 20;
                // With the 4 and 10 fps bounds the step is (307200 - 102400) / 20 = 10240 bytes,
                // recomputed each pass from the same bounds.
                int incrementSize = (highBandwidthFileSize - lowBandwidthFileSize) / numberOfSteps;


                // Set global lastSpeed to be used for the difference calculation next time through
                lastSpeed = speedNow;

                // Increment filesize.
                fileSize += incrementSize;

                // Calculate and update site survey progress
                float progress = (float) uploadCount/(float)(numberOfSteps + 3);
                String progressMSG = "progress: %s (%s / %s)";
                String.format(progressMSG, progress, uploadCount, (numberOfSteps + 3));
                // Progress is uploadCount / 23; the untimed upload plus 21 timed ones end at
                // 22/23, so the bar does not reach 1 here.
                runOnUiThread(new ProgressUpdateTask(this, progress));

                // Done once the file size passes the high framerate estimate.
                if (fileSize <= highBandwidthFileSize) {
                    // After k timed uploads fileSize is 102400 + 10240 * k, which passes 307200 at
                    // k = 21; the last timed size is exactly 307200 bytes and 22 uploads are made
                    // in all.
                    uploadTestVideo();
                } else {
                    runOnUiThread(new SiteSurveyUpdater(this));
                }
            }
        } else {
            // If the upload didn't go through, try it again a second later from a new thread, so
            // that a run of failures neither spins nor deepens this thread's stack.
            SystemClock.sleep(1000);
            // This call then returns, unwinding the thread's chain of calls; uploadCount and
            // fileSize carry over to the new thread.
            new Thread(this::uploadTestVideo).start();
        }
    }

    /**
     * Writes five string preferences, each with its own edit and synchronous commit: the connected
     * Wi-Fi BSSID under SITE_SURVEY_SSID, the average kbps, the current time in milliseconds, and
     * the max camera counts at the high and low framerates. It runs on any button press, so it
     * stores the samples gathered so far, or zeros if none.
     */
    public static void saveSurveyResults(ActivitySiteSurvey thisActivity) {
        WifiManager wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String siteID = info.getBSSID();
        thisActivity.preferences.edit().putString("SITE_SURVEY_SSID", siteID).commit();
        thisActivity.preferences.edit().putString("SITE_SURVEY_KBPS", Double.toString(thisActivity.averageSpeed())).commit();
        thisActivity.preferences.edit().putString("SITE_SURVEY_TIME", Long.toString(System.currentTimeMillis())).commit();
        thisActivity.preferences.edit().putString("SITE_SURVEY_MAX_HIGH", Integer.toString(thisActivity.estimateMaxCameras(thisActivity.highFramerate))).commit();
        thisActivity.preferences.edit().putString("SITE_SURVEY_MAX_LOW", Integer.toString(thisActivity.estimateMaxCameras(thisActivity.lowFramerate))).commit();
    }

    /**
     * Results are saved before navigating, fromTools is cleared on the way back to tools, and the
     * activity finishes either way, which sets destroyed and stops the survey at its next check.
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSurveyResults(ActivitySiteSurvey.this);
            if(!fromTools)
                startActivity(new Intent(ActivitySiteSurvey.this, ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG", true));
            else {
                fromTools = false;
                startActivity(new Intent(ActivitySiteSurvey.this, ActivityTools.class));
            }
            finish();
        }
    };
}
