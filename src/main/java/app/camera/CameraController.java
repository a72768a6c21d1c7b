package app.camera;

import app.io.IoUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import encoding.CodecHelper;
import encoding.CodecParams;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import packet.MediaCodecPacketizer;
import packet.VideoPacketizer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.majorkernelpanic.streaming.gl.SurfaceView;

import media.MediaStream;
import app.stats.StreamStats;

import exceptions.StreamException;

import video.VideoConfig;

public abstract class CameraController extends MediaStream {
    /**
     * One camera for the whole process, shared by every instance. releaseCamera sets it back to
     * null.
     */
    public static volatile Camera camera;
    public static final String reportDir = Environment.getExternalStorageDirectory() + "/forceQuitReport";
    public static volatile SurfaceHolder.Callback surfaceCallback = null;
    public static volatile SurfaceView surfaceView = null;
    public static Object lock = new Object();
    public static volatile boolean previewStarted = false;
    /**
     * True after unlockCamera and false after reconnectCamera. It is set even when the underlying
     * call threw.
     */
    public static volatile boolean cameraLocked = false;
    /**
     * Set once by saveCrashReport, so only one report is written.
     */
    public static volatile boolean crashed = false;
    public static volatile boolean stopping = false;
    public static volatile boolean paused = false;


    public CameraErrorListener errorListener;
    public StreamListener streamListener;
    public SharedPreferences prefs = null;
    public Activity activity = null;

    public boolean ready = false;
    public volatile boolean running = false;

    public int cameraId = 0;
    public int width = 320;
    public int height = 240;
    public int frameRate = 15;
    public int bitrate = 200000;

    public String videoDir;

    public int videoEncoder;

    public byte[] frameBuffer;
    public int sourceIndex;

    public static long lastPlayTime = 0;

    /**
     * requestedConfig holds what was asked for. startPreview and measureFramerate overwrite
     * currentConfig with what the camera delivers.
     */
    public VideoConfig requestedConfig = VideoConfig.DEFAULT.clone();
    public VideoConfig currentConfig = requestedConfig.clone();

    
    @SuppressLint("InlinedApi")
    public CameraController(int cameraIndex) {
        // prefs is still null while the constructor runs, so the selected id is not saved here.
        selectCameraFacing(cameraIndex);
    }

    public interface CameraErrorListener {
    
    }

    /** Told when the recorder starts and ends a clip. */
    public interface StreamListener {
        void onSegmentStarted(long startTime);

        void onSegmentFinished();
    }
	
	/**
	 * An unknown or null level gives {0, 0}. Level2 gives 480x360.
	 */
	public static int[] getLevelSize(String level) {
		int[] size=new int[2];
		if ("Level1".equals(level)) {
			size[0]=320;
			size[1]=240;
		} else if ("Level2".equals(level)) {
			size[0]=480;
			size[1]=360;
		} else if ("Level3".equals(level)) {
			size[0]=640;
			size[1]=480;
		}
		return size;
	}

    /**
     * Only acts after unlockCamera. The flag is cleared even if reconnect failed.
     */
    public static void reconnectCamera() {
        if (cameraLocked) {
            try {
                camera.reconnect();
            } catch (Exception ignore) {}
            cameraLocked = false;
        }
    }

    /**
     * Reconnects first so this process holds the camera again, then clears the callback, stops the
     * preview and releases. Each step's failure is swallowed so the later steps still run. Nulling
     * camera makes repeated calls do nothing.
     */
    public static void releaseCamera() {
        if (camera != null) {
            reconnectCamera();

            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.toString();
            }
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.toString();
            }
            try {
                camera.release();
            } catch (Exception e) {
                e.toString();
            }
            camera = null;
        }
    }

    /**
     * MediaRecorder.stop can block. If it has not returned within 5 s, the watchdog saves its own
     * thread's stack, and saveCrashReport then exits the process.
     */
    public static void stopRecorder(final MediaRecorder recorder) {
        final StopFlag flag = new StopFlag();
        flag.active = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignore) {
                }

                if (flag.active) {
                    saveStackTrace(Thread.currentThread().getStackTrace());
                }
            }
        }.start();

        try {
            recorder.stop();
        } catch (Exception e) {
            e.toString();
        } finally {
            flag.active = false;
        }
    }

    /**
     * Only the first call does anything. It writes the report, releases the camera and exits with
     * status 2. It exits even when data is null or empty, and even when writing failed.
     */
    public static void saveCrashReport(String data) {
        synchronized (lock) {
            if (crashed) {
                return;
            }

            if (data != null && !data.isEmpty()) {
                File dir = new File(reportDir);

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // One file per report, named by the current time in milliseconds.
                File report = new File(reportDir + "/" + System.currentTimeMillis() + ".txt");
                FileOutputStream out;

                try {
                    out = new FileOutputStream(report);

                    try {
                        out.write(data.getBytes());
                        out.flush();
                    } catch (IOException e) {
                        
                    } finally {
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    
                } catch (IOException e) {
                    
                }
            }

            crashed = true;
            releaseCamera();
            System.exit(2);
        }
    }

    public static void saveStackTrace(StackTraceElement[] stack) {
        String data = "";

        for (StackTraceElement line : stack) {
            data += line.toString() + "\n";
        }

        saveCrashReport(data);
    }

    /**
     * Runs under lock, so it cannot interleave with startPreview opening the camera. It releases
     * the camera even if the stream never started.
     */
    public void stopInternal() {
        synchronized (lock) {
            if (started) {
                super.stop();
            }

            releaseCamera();
        }
    }

    /**
     * Camera.unlock must come before MediaRecorder.setCamera. The flag prevents a second unlock.
     */
    public void unlockCamera() {
        if (!cameraLocked) {
            try {
                camera.unlock();
            } catch (Exception e) {
                e.getMessage();
            }

            cameraLocked = true;
        }
    }

    /**
     * The first argument sets frame rate and bitrate; unknown values and Level1 get 16 fps at
     * 300000. The second sets the size through getLevelSize, so an unknown level gives 0x0.
     */
    public void setQuality(String selectResolution, String selectFrameByte) {
        if ("Level2".equals(selectResolution)) {
            frameRate = 16;
            bitrate = 100000;
        } else if ("Level3".equals(selectResolution)) {
            frameRate = 16;
            bitrate = 200000;
        } else if ("Level4".equals(selectResolution)) {
            frameRate = 16;
            bitrate = 300000;
        } else if ("Level5".equals(selectResolution)) {
            frameRate = 16;
            bitrate = 400000;
        } else if ("Level6".equals(selectResolution)) {
            frameRate = 20;
            bitrate = 500000;
        } else if ("Level7".equals(selectResolution)) {
            frameRate = 24;
            bitrate = 600000;
        } else if ("Level8".equals(selectResolution)) {
            frameRate = 24;
            bitrate = 700000;
        } else {
            frameRate = 16;
            bitrate = 300000;
        }

		int[] dim=getLevelSize(selectFrameByte);
		this.width = dim[0];
        this.height = dim[1];
    }

    @Override
    public synchronized void configure() throws IOException {
        super.configure();
    }

    @Override
    public void encodeWithBuffers() throws IOException {
        // Mode 5 encodes from an input surface instead of preview buffers
        if (mode == 5) {
            encodeWithSurface();
            return;
        }

        // Measured first, so KEY_FRAME_RATE below gets the observed rate.
        measureFramerate();

        SharedPreferences prefs = this.prefs;
        VideoConfig config = currentConfig;
        CodecHelper props;

        // Codec selection is serialized across all instances.
        synchronized (CodecHelper.class) {
            props = new CodecHelper(prefs, config.width, config.height);
            props.select();
        }

        CodecParams params = props.params;

        codec = MediaCodec.createByCodecName(props.codecName);

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", currentConfig.width, currentConfig.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, currentConfig.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, currentConfig.frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, props.colorFormat);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        Camera.PreviewCallback callback = new PreviewFrameQueue(this, params);

        byte[] buffer;

        // Ten buffers keep the camera filling frames while earlier ones are processed. The buffer
        // callback drops frames when none is queued. For a frameSize of 76800, each buffer is
        // 115200 bytes.
        for (int index = 0; index < 10; ++index) {
            buffer = new byte[params.frameSize * 3 / 2];
            camera.addCallbackBuffer(buffer);
        }

        camera.setPreviewCallbackWithBuffer(callback);
        packetizer.input = new MediaCodecPacketizer(codec);

        packetizer.start();

        started = true;
    }

    @Override
    public void encodeWithMediaRecorder() throws IOException {
        reset();
        StreamStats.encodeAttempts++;

        int outTarget;

        try {
            IoUtils.prepareRecording();
            // Reconnecting first clears cameraLocked, so the unlock below really runs even if an
            // earlier unlock was never undone.
            reconnectCamera();
            unlockCamera();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            mediaRecorder.setVideoEncoder(videoEncoder);

            // The size comes from StreamStats.previewSize, which startPreview sets, so a preview
            // must have started first.
            mediaRecorder.setVideoSize(StreamStats.previewSize.width, StreamStats.previewSize.height);

            // 80% of the requested bitrate, e.g. 300000 becomes 240000.
            mediaRecorder.setVideoEncodingBitRate((int)(requestedConfig.bitrate * 0.80));

            outTarget = MediaStream.outputTarget;
            // outputTarget 2 writes to the pipe, and any other value to the socket. The read side
            // chosen below must match.
            FileDescriptor output = (outTarget == 2 ? pipeWrite.getFileDescriptor() : socketSend.getFileDescriptor());
            mediaRecorder.setOutputFile(output);
            mediaRecorder.prepare();
            mediaRecorder.start();

            IoUtils.recordingState = 0;
            ++StreamStats.streamCount;

            surfaceView.y = StreamStats.previewSize.width;
			surfaceView.z = StreamStats.previewSize.height;
        } catch (Exception e) {
            throw new StreamException(e.getMessage());
        }

        // This read end matches the output chosen above.
        InputStream inputStream = (outTarget == 2 ? new ParcelFileDescriptor.AutoCloseInputStream(pipeRead) : socketReceive.getInputStream());
        byte[] buffer = new byte[4];

        // Skip ahead to the "mdat" box of the recorded stream
        try {
            do {
                if (Thread.interrupted()) {
                    break;
                }

                while (inputStream.read() != 109);

                inputStream.read(buffer,0,3);
            } while (buffer[0] != 100 || buffer[1] != 97 || buffer[2] != 116);
        } catch (IOException e) {
            // A read failure stops the stream before rethrowing.
            stop();
            throw e;
        }

        packetizer.input = inputStream;
        packetizer.start();

        System.currentTimeMillis();
        started = true;
    }

    /**
     * Surface path used in mode 5. Size, rate and bitrate come from the fields set by setQuality,
     * not from currentConfig as in encodeWithBuffers.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void encodeWithSurface() throws IOException {
        measureFramerate();

        // Codecs left from a previous run are stopped and released before a new array replaces
        // them.
        if (codecs != null) {
            int index = 0;

            while (index < codecs.length) {
                if (codecs[index] != null) {
                    codecs[index].stop();
                    codecs[index].release();
                    codecs[index] = null;
                }

                ++index;
            }

            codecs = null;
        }

        codecs = new MediaCodec[2];

        int width = CameraController.this.width;
        int height = CameraController.this.height;
        int frameRate = CameraController.this.frameRate;
        int bitrate = CameraController.this.bitrate;
        long curTime = System.currentTimeMillis() / 1000;
        MediaCodecInfo codecInfo = null;
        MediaCodec codec;
        MediaCodecInfo selectedCodecInfo = null;
        String selectedCodecName = null;

        // On API 21, findEncoderForFormat rejects a format that carries a frame rate. The key is
        // cleared here and set again on the format actually used for configure.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setString(MediaFormat.KEY_FRAME_RATE, null);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

                MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
                selectedCodecName = list.findEncoderForFormat(format);
            } catch (Exception ignoreException) {
            }
        }

        // Fallback: the first encoder listing video/avc is used. Having none is fatal.
        if (selectedCodecName == null) {
            int codecCount = MediaCodecList.getCodecCount();

            for (int index = 0; index < codecCount; ++index) {
                codecInfo = MediaCodecList.getCodecInfoAt(index);
                if (!codecInfo.isEncoder()) {
                    continue;
                }

                String[] supportedTypes = codecInfo.getSupportedTypes();

                for (int typeIndex = 0; typeIndex < supportedTypes.length; ++typeIndex) {
                    if (supportedTypes[typeIndex].equalsIgnoreCase("video/avc")) {
                        selectedCodecInfo = codecInfo;
                        break;
                    }
                }

                if (selectedCodecInfo != null) {
                    break;
                }
            }

            if (selectedCodecInfo == null) {
                throw new RuntimeException("Unable to find an appropriate codec for video/avc");
            }
        }

        if (selectedCodecName == null) {
            selectedCodecName = selectedCodecInfo.getName();
        }

        codec = MediaCodec.createByCodecName(selectedCodecName);

        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        MediaCodecPacketizer packetizer = new MediaCodecPacketizer(codec, current, "video", false);
        // The input surface has to be created between configure and start.
        Surface surface = codec.createInputSurface();

        codec.start();

        synchronized (surfaceView.J) {
            if (surfaceView.p == null) {
                surfaceView.p = new ArrayList<>();
            }

            surfaceView.p.add(surfaceView.new a_2(width, height, surface, packetizer));
        }

        this.packetizer.input = packetizer;

        ((VideoPacketizer) this.packetizer).init();

        packetizer.sink = (VideoPacketizer) this.packetizer;

        packetizer.ready = true;
        packetizer.running = true;

        // Only slot 0 is filled. The release loop above skips null slots.
        codecs[0] = codec;
        started = true;
    }

    /**
     * Releases the camera, plays the file for at most 3 s, then restarts the preview on source 0.
     * Whether playback succeeded is not reported.
     */
    public void checkVideoPlayable(String recFile) {
        MediaPlayer player = new MediaPlayer();
        final Semaphore done = new Semaphore(0);

        try {
            stopInternal();
        } catch (Exception e) {
            e.toString();
        }

        try {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    done.release();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    done.release();
                    // Returning false also triggers onCompletion, so done may get two permits.
                    // Only one is awaited.
                    return false;
                }
            });

            player.setDataSource(recFile);
            player.prepare();
            player.start();

            done.tryAcquire(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.toString();
        } finally {
            try {
                player.stop();
            } catch (Exception e) {
                e.toString();
            }

            player.release();
        }

        lastPlayTime = System.currentTimeMillis();
        startPreviewSafely(0);
    }

    /**
     * Applies the camera's mounting angle against the display rotation. Front cameras are also
     * mirrored. A front camera at 270 on a display turned 90 gives 0. A back camera at 90 on an
     * unrotated display gives 90. activity must be set.
     */
    @SuppressWarnings("deprecation")
    public int getDisplayOrientation() {
        int rotation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (360 - ((rotation + info.orientation) % 360)) % 360;
        } else {
            rotation = (360 + (info.orientation - rotation)) % 360;
        }

        return rotation;
    }
	
	/**
	 * mkdir creates only the last directory, so the parent of videoDir must already exist. A time
	 * of 1234 gives videoDir/1234.mp4.
	 */
	public String getOutputFilePath(long time) {
		File vDir=new File(videoDir);
		if (!vDir.exists()) {
			vDir.mkdir();
		}
		return new File(vDir.getPath(), time+".mp4").getPath();
	}

    /**
     * Type 0 picks from the supported video sizes (falling back to the preview sizes),
     * type 1 from the supported preview sizes.
     */
    public final Camera.Size chooseSize(int type, Camera.Parameters params, int width, int height) {
        List<Camera.Size> choices = null;

        switch (type) {
            case 0:
                choices = params.getSupportedVideoSizes();

                if (choices == null) {
                    choices = params.getSupportedPreviewSizes();
                }

                break;
            case 1:
                choices = params.getSupportedPreviewSizes();
        }

        if (choices == null) {
            return null;
        }

        if (choices.size() > 1) {
            Camera.Size first = choices.get(0);
            Camera.Size last = choices.get(choices.size() - 1);

            if (first.width < last.width) {
                // A subList spanning the whole list is a view, so reversing it reorders the list
                // the parameters returned. The goal is largest width first, so each later
                // replacement only moves to a smaller size.
                choices = choices.subList(0, choices.size());
                Collections.reverse(choices);
            }
        }

        Camera.Size size = null;
        Camera.Size approximateSize = null;
        // A 0x0 request (an unknown level from getLevelSize) gives NaN here. Every ratio test then
        // fails, and the last loop picks the smallest width.
        double ratio = (double) width / (double) height;

        for (Camera.Size option : choices) {
            double optionRatio = (double) option.width / (double) option.height;

            if (optionRatio == ratio) {
                if (size == null || size.width > option.width && option.width >= width) {
                    size = option;
                }
            }

            if (Math.abs(optionRatio - ratio) <= 0.1) {
                if (approximateSize == null || approximateSize.width > option.width && option.width >= width) {
                    approximateSize = option;
                }
            }
        }

        if (size == null) {
            size = approximateSize;
        }

        if (size == null) {
            for (Camera.Size option : choices) {
                if (size == null || size.width > option.width && option.width >= width) {
                    size = option;
                }
            }
        }

        return size;
    }

    /**
     * Indicates if the {@link VideoConfig} has already been saved in
     * the {@link SharedPreferences} of the phone.
     *
     * @return <code>true</code> if config available
     */
    public boolean hasCachedConfig() {
        String key = "libstreaming-h264-mr-" + requestedConfig.frameRate + "," + requestedConfig.width + "," + requestedConfig.height;
        SharedPreferences localPrefs = prefs;

        if (localPrefs != null && localPrefs.contains(key)) {
            localPrefs.getString(key, "").split(",");

            return true;
        }

        return false;
    }

    /**
     * Times preview frames through a temporary callback. The first three frames are only used to
     * seed the timing. Once 21 frames have arrived (18 intervals), the frame rate becomes 1000000
     * over the mean interval in microseconds, plus one. For a mean of 66666 µs that is 15 + 1 =
     * 16. If fewer frames arrive within two seconds, currentConfig.frameRate is left as it was.
     */
    public final void measureFramerate() {
        final Semaphore frameSignal = new Semaphore(0);

        final Camera.PreviewCallback callback = new Camera.PreviewCallback() {
            long num = 0;
            long now;
            long last;
            int i = 0;
            int j = 0;

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                ++i;
                now = System.nanoTime() / 1000;

                if (i > 3) {
                    j += now - last;
                    ++num;
                }

                if (i > 20) {
                    currentConfig.frameRate = (int) (1000000L / (j / num) + 1);
                    frameSignal.release();
                }

                last = now;
            }
        };

        try {
            camera.setPreviewCallback(callback);

            try {
                frameSignal.tryAcquire(2, TimeUnit.SECONDS);

                int frameRate = currentConfig.frameRate;

                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();

                    // Width and height are joined with no separator, e.g.
                    // "libstreaming-fps15,0,320240". The value is written even when the wait timed
                    // out.
                    editor.putInt("libstreaming-fps" + requestedConfig.frameRate + "," + sourceIndex + "," + requestedConfig.width + requestedConfig.height, currentConfig.frameRate);
                    editor.commit();
                }
            } catch (InterruptedException ignore) {
            }

            // Removed so that later frames stop overwriting currentConfig.frameRate.
            camera.setPreviewCallback(null);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * running blocks re-entry. Failures release the camera and are swallowed. Nothing happens
     * until ready is set.
     */
    public void startPreviewSafely(int sourceIndex) {
        if (!running && ready) {
            running = true;

            try {
                startPreview(sourceIndex);
            } catch (Exception e) {
                try {
                    stopInternal();
                } catch (Exception ex) {
                    ex.toString();
                }

                e.toString();
            }

            running = false;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void start() throws IOException {
        super.start();

        int frameRate = currentConfig.frameRate;
        int width = currentConfig.width;
        int height = currentConfig.height;
    }

    /**
     * Reconnecting returns the camera to this process after MediaRecorder used it. Nothing happens
     * when no camera is open.
     */
    @Override
    public synchronized void stop() {
        if (camera != null) {
            if (mode == 2) {
                try {
                    camera.setPreviewCallbackWithBuffer(null);
                } catch (RuntimeException e) {
                   e.toString();
                }
            }

            if (mode == 5) {
                surfaceView.removeMediaCodecSurface();
            }

            super.stop();
            reconnectCamera();
        }

        System.currentTimeMillis();
    }

    /**
     * Picks the first camera whose facing equals the argument. If none matches, cameraId keeps its
     * value.
     */
    @SuppressWarnings("deprecation")
    public void selectCameraFacing(int cameraFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int index = 0; index < numberOfCameras; ++index) {
            Camera.getCameraInfo(index, cameraInfo);

            if (cameraInfo.facing == cameraFacing) {
                cameraId = index;

                if (prefs != null) {
                    prefs.edit().putInt("cameraID", cameraId).commit();
                }

                break;
            }
        }
    }

    public void resetTimestamp() {
        if (current != null && current.resettable) {
            current.timestamp = 0;
        }
    }

    /**
     * Any camera still held is released first, because Camera.open fails on a camera that is
     * already open. A camera id saved in prefs takes precedence over the field.
     */
    public final void startPreview(int sourceIndex) {
        previewStarted = false;

        try {
            stopInternal();
        } catch (Exception e) {
            throw e;
        }

        synchronized (lock) {
            int cameraId = (prefs != null ? prefs.getInt("cameraID", this.cameraId) : this.cameraId);
            camera = Camera.open(cameraId);

            try {
                surfaceView.startGLThread();
                camera.setPreviewTexture(surfaceView.getSurfaceTexture());
            } catch (Exception e) {
                e.toString();
                try {
                    stopInternal();
                } catch (Exception ignore) {}
                if (errorListener != null) {
                    ((ActivityCamera)errorListener).onCameraError();

                }
            }

            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    try {
                        stopInternal();
                    } catch (Exception ignore) {
                    }

					if (errorListener != null) {
                       ((ActivityCamera)errorListener).onCameraError();

                    }
                }
            });

            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(true);

            if (parameters.getFlashMode() != null) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            currentConfig = VideoConfig.fromParameters(parameters, currentConfig);
            int[] fps = VideoConfig.fpsRange(parameters);
            Camera.Size videoSize = null;

            // Source 0 takes the preview size closest to the requested config. Source 1 takes the
            // widest preview size.
            switch (sourceIndex) {
                case 0:
                    videoSize = chooseSize(1, parameters, requestedConfig.width, requestedConfig.height);

                    break;
                case 1:
                    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                    for (Camera.Size size : sizes) {
                        if (videoSize == null || size.width > videoSize.width) {
                            videoSize = size;
                        }
                    }
			}

            // The recorder size is chosen from the video sizes using the width and height fields.
            // encodeWithMediaRecorder reads it back.
            Camera.Size cameraSize = chooseSize(0, parameters, width, height);

            parameters.setPreviewSize(videoSize.width, videoSize.height);
            StreamStats.previewSize = cameraSize;
            parameters.setPreviewFpsRange(fps[0], fps[1]);

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            // Shutter sound can only be disabled where the camera reports that it allows it.
            if (cameraInfo.canDisableShutterSound) {
                camera.enableShutterSound(false);
            }

            parameters.setRecordingHint(true);
            camera.setParameters(parameters);

            // Focus is applied in a separate setParameters. A rejected focus mode then cannot undo
            // the parameters already set. The default is "infinity".
            try {
                Camera.Parameters params = camera.getParameters();
                String focusMode = "infinity";

                if (prefs != null) {
                    focusMode = prefs.getString("focusMode", "infinity");
                }

                List<String> focusModes = params.getSupportedFocusModes();

                if (focusModes.contains(focusMode)) {
                    params.setFocusMode(focusMode);
                }

                camera.setParameters(params);
            } catch (Exception e) {
                e.getMessage();
            }

            // Orientation is set before the preview starts.
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.startPreview();

            surfaceView.setFrontFacingCamera(1 == this.cameraId);

            surfaceView.y = videoSize.width;
			surfaceView.z = videoSize.height;

            // Stays false unless every step above succeeded. It was reset at entry.
            previewStarted = true;
        }
    }

    /**
     * Written by the caller of stopRecorder and read by its watchdog thread.
     */
    public static class StopFlag {
        public boolean active = false;
    }
}
