package app.camera;

import app.account.CameraSettingsManager;
import app.camera.handlers.BatteryReceiver;
import app.camera.tasks.CameraService;
import app.stream.MotionDetector;
import app.stream.ScreenBrightnessController;
import app.stream.SecondTicker;
import app.stream.TalkbackRecorder;
import app.util.AppUtils;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Ties the preview surface's lifecycle to the camera and to the services owned by the camera
 * activity.
 */
public class CameraSurfaceCallback implements SurfaceHolder.Callback {

    public final CameraController managerInstance;

    public CameraSurfaceCallback(CameraController m) { this.managerInstance = m; }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Set first here and cleared first in surfaceDestroyed, so it tracks whether the surface
        // exists.
        managerInstance.ready = true;

        managerInstance.startPreviewSafely(0);

        CameraController.CameraErrorListener cameraErrorListener = managerInstance.errorListener;

        // The listener is always cast to ActivityCamera, so any other listener type fails here.
        if (cameraErrorListener != null) {

            ActivityCamera instance = (ActivityCamera) cameraErrorListener;

            // One-time setup is skipped while backPressed is set. The flag is cleared below, so the
            // next surface creation runs setup again.
            if (!instance.backPressed) {

                // Each setup step has its own try, so one failing step is logged and the rest
                // still run.
                try {

                    instance.settingsManager.hasMultipleCameras
                            = Camera.getNumberOfCameras() > 1;

                } catch (Exception e) {

                    instance.logAppDebug(e.toString());

                }

                try {

                    CameraSettingsManager settingsManager = instance.settingsManager;

                    try {
                        if (CameraController.camera != null) {
                            Camera.Parameters parameters = CameraController.camera.getParameters();
                            if (parameters.getFlashMode() != null) {
                                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                                if (supportedFlashModes != null && !supportedFlashModes.isEmpty()) {
                                    if (supportedFlashModes.size() == 1) {
                                        supportedFlashModes.get(0).equals("off");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { }

                } catch (Exception e) {

                    instance.logAppDebug(e.toString());

                }

                try {

                    // Hides the switch button when the device has zero or one camera.
                    if ((Camera.getNumberOfCameras() > 1) == false) {
                        instance.swapCameraButton.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                    instance.logAppDebug(e.toString());

                }

                try {

                    AppUtils.initDefaultPreferences(instance.settingsManager);

                } catch (Exception e) {

                    instance.logAppDebug(e.toString());

                }

            }

            // commit() writes synchronously. surfaceDestroyed writes false to the same key.
            PreferenceManager.getDefaultSharedPreferences(instance)
                    .edit()
                    .putBoolean("ActivityCameraActive", true)
                    .commit();
            ActivityCamera.motionReady = true;
            ActivityCamera.alertAbort = false;
            instance.backPressed = false;
            if (instance.cameraService != null) {
                CameraService cameraService = instance.cameraService;
                // Under CameraService.lock the resumed flag makes resuming idempotent. The handler
                // thread and handler are created only if absent and are reused after a pause.
                synchronized (CameraService.LOCK) {
                    if (cameraService.resumed) {
                        cameraService.log("RTSPClient resumed already.");
                    } else {
                        Semaphore semaphore;
                        cameraService.log("Resuming RTSPClient");
                        semaphore = new Semaphore(0);
                        if (cameraService.handlerThread == null) {
                            cameraService.handlerThread = new HandlerThread("RtspClient");
                            cameraService.handlerThread.start();
                        }
                        if (cameraService.handler == null) {
                            cameraService.handler = new Handler(cameraService.handlerThread.getLooper());
                        }
                        cameraService.resumed = true;
                    }
                }
            }
            ActivityPelvilorActivity.cloudMode = true;
            // Any previous detector is unregistered before it is replaced, so the sensor listener
            // is never registered twice.
            if (instance.motionDetector != null) {
                MotionDetector detector = instance.motionDetector;
                if (detector.running) {
                    detector.sensorManager.unregisterListener(detector.listener);
                    detector.running = false;
                }
                instance.motionDetector = null;
            }
            instance.motionDetector = new MotionDetector(instance);
            MotionDetector detector = instance.motionDetector;
            if (!detector.running) {
                PackageManager packageManager = PelvilorApplication.appContext.getPackageManager();
                // Sensor type 1 is the accelerometer and delay 3 is SENSOR_DELAY_NORMAL. running
                // mirrors whether registration succeeded.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                    SensorManager sensorManager = detector.sensorManager;

                    if (sensorManager.registerListener(detector.listener,
                            sensorManager.getDefaultSensor(1), 3)) {
                        detector.running = true;
                    } else {
                        detector.running = false;
                    }

                }
            }
            // The old ticker is told to stop before a new one starts, so only one keeps running.
            if (instance.ticker != null) {
                SecondTicker ticker = instance.ticker;
                ticker.running = false;
                instance.ticker = null;
            }
            instance.ticker = new SecondTicker(instance);
            instance.ticker.start();
            // The controller is built only once while the surface lives. surfaceDestroyed drops
            // it, so a later creation builds a fresh one.
            if (instance.brightnessController == null) {
                instance.brightnessController = new ScreenBrightnessController((LinearLayout) instance.findViewById(R.id.dimmer), instance, instance.surfaceView);
                // Flag 128 is FLAG_KEEP_SCREEN_ON.
                instance.getWindow().addFlags(128);
                instance.brightnessController.resetBrightness();
            } else {
                instance.brightnessController.activity.getWindow().addFlags(128);
                instance.brightnessController.resetBrightness();
            }

            // A failed registration is swallowed, and the unregister in surfaceDestroyed tolerates
            // that.
            try {

                instance.batteryReceiver = new BatteryReceiver(instance);
                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
                instance.registerReceiver(instance.batteryReceiver, intentFilter);

            } catch (Exception e) {

                e.toString();

            }

            AppUtils.liveStateListener = instance;
            TalkbackRecorder.host = instance;
            AppUtils.checkNetworkConnected(instance);

            AppUtils.dispatchLogEntry("camera_screen_opened", instance.getEventTracker(), false);

            // While recording, this shows the time elapsed since the start. Otherwise it shows the
            // duration for 0.
            if (ActivityCamera.recordingStartMs != 0) {
                instance.timerView.setText(instance.formatDuration(System.currentTimeMillis() - ActivityCamera.recordingStartMs));
            } else {
                instance.timerView.setText(instance.formatDuration(ActivityCamera.recordingStartMs));
            }

            AppUtils.hasEnoughFreeSpace(true);
            instance.updateStatusText();
            instance.applySettings();
            instance.getEventTracker().flushIntervalData();
            // The stream starts last, after listeners, detector, ticker and status views are in
            // place.
            instance.startStream("events", instance.settingsManager);

        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // Cleared even when no listener is set.
        managerInstance.ready = false;

        CameraController.CameraErrorListener cameraErrorListener = managerInstance.errorListener;

        if (cameraErrorListener != null) {

            ActivityCamera instance = (ActivityCamera) cameraErrorListener;

            ActivityCamera.motionReady = false;
            instance.changeRecordingState(1, instance.backPressed);
            instance.getEventTracker().flushIntervalData();

            try {

                // unregisterReceiver throws IllegalArgumentException if the receiver was never
                // registered, so this is wrapped.
                instance.unregisterReceiver(instance.batteryReceiver);

            } catch (Exception e) {

                e.toString();

            }

            // Dropping the controller forces surfaceCreated to build a new one.
            if(instance.brightnessController != null) {
                instance.brightnessController = null;
            }

            if(instance.motionDetector != null) {
                MotionDetector detector = instance.motionDetector;
                if (detector.running) {
                    detector.sensorManager.unregisterListener(detector.listener);
                    detector.running = false;
                }
                instance.motionDetector = null;
            }

            instance.resetPlayerFlag();

            if(instance.ticker != null) {
                SecondTicker ticker = instance.ticker;
                ticker.running = false;
                instance.ticker = null;
            }

            AppUtils.liveStateListener = null;

            if(instance.cameraService != null) {
                CameraService cameraService = instance.cameraService;
                cameraService.pause();
            }

            PreferenceManager.getDefaultSharedPreferences(instance)
                    .edit()
                    .putBoolean("ActivityCameraActive", false)
                    .commit();

        }

        // Runs even without a listener. Failures are ignored so teardown always completes.
        try {

            managerInstance.stopInternal();

        } catch(Exception e) { e.toString(); }

    }
}
