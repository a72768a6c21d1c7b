package app.camera;

import app.io.IoUtils;

import android.media.MediaRecorder;

import app.stats.StreamStats;

public class VideoRecorder extends CameraController {

    public WatchdogThread watchdog;

    public volatile boolean recording;

    public Object lock2;

    public long startTime;

    public int bitRate = 300000;
    public boolean videoDisabled;
    public boolean audioDisabled;
    public boolean extendedTimeout;

    public VideoRecorder() {
        super(0);
        lock2 = new Object();
    }

    // Returns {frameRate, bitRate} for the given quality level.
    public static int[] parseLevel(String level) {
        // Unknown or null levels give {16, 300000}; for example "Level6" gives {20, 500000}.
        int frameRate = 16;
        int bitRate;
        if ("Level2".equals(level)) {
            bitRate = 100000;
        } else if ("Level3".equals(level)) {
            bitRate = 200000;
        } else if ("Level4".equals(level)) {
            bitRate = 300000;
        } else if ("Level5".equals(level)) {
            bitRate = 400000;
        } else if ("Level6".equals(level)) {
            bitRate = 500000;
            frameRate = 20;
        } else if ("Level7".equals(level)) {
            bitRate = 600000;
            frameRate = 24;
        } else if ("Level8".equals(level)) {
            bitRate = 700000;
            frameRate = 24;
        } else {
            bitRate = 300000;
        }
        return new int[]{frameRate, bitRate};
    }

    @Override
    public String getDescription() {
        return null;
    }

    public boolean isWatchdogRunning() {
        // Read the field once so a concurrent stopWatchdog nulling it cannot cause a null
        // dereference.
        WatchdogThread watchdogThread = this.watchdog;
        return watchdogThread != null && watchdogThread.running;
    }


    public final boolean startRecording() {
        synchronized (lock2) {
            // No recording without a preview; a second call while recording is a no-op that
            // reports success.
            if (!previewStarted) {
                return false;
            }
            if (recording) {
                return true;
            }
            try {
                IoUtils.prepareRecording();
                if (!this.videoDisabled) {
                    reconnectCamera();
                    unlockCamera();
                }
                mediaRecorder = new MediaRecorder();

                if (videoDisabled || audioDisabled) {
                    if (audioDisabled) {
                        if (!videoDisabled) {
                            // Video only
                            mediaRecorder.setCamera(camera);
                            mediaRecorder.setVideoSource(1);
                            mediaRecorder.setOutputFormat(2);
                            mediaRecorder.setVideoEncoder(2);
                            mediaRecorder.setVideoSize(StreamStats.previewSize.width, StreamStats.previewSize.height);
                            mediaRecorder.setVideoEncodingBitRate(bitRate);
                        }
                    } else {
                        // Audio only
                        mediaRecorder.setAudioSource(1);
                        mediaRecorder.setOutputFormat(2);
                        mediaRecorder.setAudioEncoder(3);
                        mediaRecorder.setAudioChannels(1);
                    }
                } else {
                    mediaRecorder.setCamera(camera);
                    mediaRecorder.setAudioSource(1);

                    mediaRecorder.setVideoSource(1);
                    mediaRecorder.setOutputFormat(2);
                    mediaRecorder.setAudioEncoder(3);
                    mediaRecorder.setVideoEncoder(2);

                   mediaRecorder.setVideoSize(StreamStats.previewSize.width, StreamStats.previewSize.height);
                    mediaRecorder.setVideoEncodingBitRate(bitRate);
                }
                // The same startTime names the output file and is passed to onRecordingStarted.
                startTime = System.currentTimeMillis();
                mediaRecorder.setOutputFile(getOutputFilePath(startTime));

                mediaRecorder.prepare();

                surfaceView.y = StreamStats.previewSize.width;
                surfaceView.z = StreamStats.previewSize.height;
                mediaRecorder.start();
                IoUtils.recordingTime = 0;
                recording = true;

            } catch (Exception e) {
                e.toString();
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.release();
                    } catch (Exception ignored) {

                    }
                    mediaRecorder = null;
                }
                reconnectCamera();
                return false;
            }
            try {
                // A listener failure does not undo the recording, which keeps running, and true is
                // still returned.
                if (streamListener != null) {
                    streamListener.onSegmentStarted(startTime);
                }
            } catch (Exception e) {
                e.toString();
            }
            return true;
        }
    }

    public void restart() {
        stopWatchdog();
        startRecording();
        // stopWatchdog leaves watchdog null, so a new thread is normally created; a Thread can be
        // started only once.
        WatchdogThread watchdogThread = this.watchdog;
        if (watchdogThread == null) {
            watchdogThread = new WatchdogThread();
        }
        this.watchdog = watchdogThread;
        watchdogThread.start();
    }

    public void stopWatchdog() {
        stopRecording();
        WatchdogThread watchdogThread = this.watchdog;
        if (watchdogThread != null) {
            watchdogThread.running = false;
            watchdogThread.interrupt();
            this.watchdog = null;
        }
    }

    public final void stopRecording() {
        synchronized (lock2) {
            if (mediaRecorder != null && recording) {
                // Each teardown step is caught on its own so release and camera reconnection still
                // happen if stop or reset throws.
                try {
                    stopRecorder(mediaRecorder);
                } catch (Exception ignored) {

                }

                try {
                    mediaRecorder.reset();

                } catch (Exception ignored) {

                }

                try {
                    mediaRecorder.release();

                } catch (Exception ignored) {

                }
                mediaRecorder = null;

                reconnectCamera();
                if (streamListener != null) {
                    streamListener.onSegmentFinished();
                }
                recording = false;
            }
        }
    }

    @Override
    public void resetTimestamp() {
        // Only while recording, so an idle recorder keeps its last start time.
        if (recording) {
            startTime = 0L;
        }
    }

    public class WatchdogThread extends Thread {
        public volatile boolean running;

        @Override
        public void run() {
            running = true;
            while (running) {
                boolean startedOk = startRecording();
                try {
                    if (!startedOk) {
                        // A failed start is retried every 500 ms until running is cleared; an
                        // interrupt here is ignored and the loop checks running again.
                        sleep(500L);
                    }
                } catch (InterruptedException e) {
                }
                // Restart the recording once the current segment is old enough
                while (startedOk && running) {
                    long currTime = System.currentTimeMillis();
                    long max = 30000L;
                    if (extendedTimeout) {
                        max = 60000L;
                    }
                    // Setting startTime to 0 in resetTimestamp makes this difference huge, so the
                    // current segment is cut at the next check, within about a second.
                    if (currTime - startTime >= max) {
                        stopRecording();
                        break;
                    }
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        // Interrupted by stopWatchdog: running is already false, so both loops end
                        // after this stop.
                        stopRecording();
                    }
                }
            }
            stopRecording();
        }
    }
}
