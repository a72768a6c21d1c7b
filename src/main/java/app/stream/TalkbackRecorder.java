/*
 * Records talkback audio and plays downloaded talkback clips. In MIC mode, start3 runs a thread
 * that reads 44100 Hz mono PCM into a raw file of tagged, length-prefixed chunks until stop
 * interrupts it. That thread then calls startEncoding, whose encode thread feeds the chunks to an
 * AAC MediaCodec while a mux thread drains the codec into an MP4 at outputPath and notifies the
 * listener. In mode 2, a MediaRecorder writes the MP4 directly under a length cap. The static side
 * throttles playback through one shared MediaPlayer guarded by playerLock and playerIdle.
 */
package app.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.config.CacheOffsets;
import app.io.IoUtils;
import app.util.AppUtils;

public class TalkbackRecorder implements Recorder {
    /**
     * Selects the path taken in start3 and stop: MediaRecorder.AudioSource.MIC or 2. Any other
     * value makes both do nothing.
     */
    public int mode;
    public MediaRecorder mediaRecorder;
    public AudioRecord audioRecord;
    public Thread recordThread;
    public RecordListener listener;
    public FileOutputStream rawOut;
    public FileInputStream rawIn;
    public File rawFile;
    public File mp4File;
    /**
     * The last file set for playback, by the constructor and by playRecording. playRecording uses
     * it when given a null file.
     */
    public volatile static File playbackFile;
    /**
     * Computed once when the class loads, so every instance writes its MP4 and its raw file from
     * this same path.
     */
    public static String outputPath = getOutputPath();
    /**
     * TalkbackUploader fetches talkback only while this is set, and it casts the value to
     * ActivityCamera.
     */
    public static Host host;

    public MediaCodec encoder;
    public Thread encodeThread;
    public Thread muxThread;

    public final byte[] chunkTag = new byte[]{100, 97, 116, 97}; //bytes for word "data"

    public static long lastPlayTime;
    public static volatile MediaPlayer player;
    public static Object playerLock = new Object();
    /**
     * False from the start of a playback until releasePlayer runs, so a second clip cannot start
     * over the first.
     */
    public static boolean playerIdle = true;

    //locks
    public Object stopLock = new Object();

    public interface Host { }

    public interface RecordListener {
        void onRecordingFinished(File file);

        void onRecordingStarted();
    }


    /**
     * Called from the completion and error listeners. It blocks for one second, then stops, resets
     * and releases the player, each in its own try so one failure does not skip the later steps,
     * and marks the player idle again.
     */
    public static void releasePlayer() {
        try { Thread.sleep(1000);
        } catch (InterruptedException e) { e.toString(); }
        try { player.stop(); } catch (Exception e) { e.toString(); }
        try { player.reset(); } catch (Exception e) {e.toString(); }
        try { player.release(); } catch (Exception e) {e.toString(); }
        player = null;
        playerIdle = true;
    }

    /**
     * Plays at most once per CacheOffsets.minGapBetweenTalkbackAudioPlayback seconds, and a call
     * inside that window returns at once. A call past the window stamps lastPlayTime even if
     * nothing then plays. A null file falls back to playbackFile.
     */
    public static void playRecording(Context context, File file) {
        synchronized (playerLock) {
            int sec = CacheOffsets.minGapBetweenTalkbackAudioPlayback;
            // A minGapBetweenTalkbackAudioPlayback of 5 gives a 5000 ms window.
            if (!AppUtils.hasElapsed(sec * 1000, lastPlayTime)) return;
            lastPlayTime = System.currentTimeMillis();

            // A new clip starts only when no player is playing and the last one has been released.
            // Otherwise the call still counts against the throttle.
            if ((player == null || !player.isPlaying()) && playerIdle) {
                if(file == null) file = playbackFile;
                if (file != null && file.exists()) {
                    // MediaPlayer.create returns null if the file can't be opened; then nothing
                    // plays and playerIdle stays true.
                    player = MediaPlayer.create(context, Uri.parse(file.getPath()));
                    if (player != null) {
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                TalkbackRecorder.releasePlayer();
                            }
                        });
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                TalkbackRecorder.releasePlayer();
                                return false;
                            }
                        });
                        playerIdle = false;
                        playbackFile = file;
                        player.setVolume(1, 1);
                        player.start();
                    }
                }
            }
        }
    }

    /**
     * Twice AudioRecord's minimum for this format. It sizes each read and the encoder's declared
     * maximum input, so no chunk exceeds that maximum.
     */
    public int buffersize;
    /**
     * In MIC mode the record thread sets this. It is cleared once the encoding threads start and
     * again when muxing ends.
     */
    public boolean recording = false;


    /**
     * Builds record.mp4 in the talkback metadata directory. The path stays empty if that directory
     * can't be got.
     */
    public static String getOutputPath() {
        String out = "";
        try {
            File metaDir = MetadataUploader.getMetaDir("/talkback");
            out = metaDir.getPath() + "/record.mp4";

        } catch (FileNotFoundException e) { e.toString(); }
        return out;
    }

    //Mux the encoded output into an MP4 file
    public static void muxOutput(TalkbackRecorder r) throws IOException {
        // Runs until the encoder reports end of stream, or until the calling thread is
        // interrupted, which encodeThread does if it cannot queue end of stream.
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The legacy buffer array, indexed by dequeued output indices and refreshed when the codec
        // reports that its buffers changed.
        ByteBuffer[] getOutputBuffers = r.encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo;
        ByteBuffer outputBuffer;
        int trackIndex = 0;
        int outputBufferIndex;
        MediaFormat format = null;

        while (!Thread.interrupted()) {
            bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 500000 microseconds (half a second). A negative result is a status such
            // as a format or buffer change, or a timeout.
            outputBufferIndex = r.encoder.dequeueOutputBuffer(bufferInfo, 500000);
            if (outputBufferIndex >= 0) {
                outputBuffer = getOutputBuffers[outputBufferIndex];
                outputBuffer.position(0);
            } else {
                outputBuffer = null;
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    getOutputBuffers = r.encoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can take a track only once the codec's output format is known, so
                    // the track is added and the muxer started here. Samples that arrive before
                    // this are released unwritten.
                    format = r.encoder.getOutputFormat();
                    trackIndex = muxer.addTrack(format);
                    muxer.start();
                    format.toString();
                }
            }

            if (outputBuffer != null && format != null && bufferInfo.size > 0) {
                muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
            }
            // Every dequeued buffer goes back to the codec, written or not, so the codec does not
            // run out of output buffers.
            if (outputBuffer != null) r.encoder.releaseOutputBuffer(outputBufferIndex, false);
            if (outputBuffer != null && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
        }


        // Stopping a muxer that never started throws, so stop is tried only once a track was
        // added.
        if (format != null) {
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
            }
        }
        muxer.release();
        try { r.encoder.stop(); } catch (IllegalStateException e) { e.toString(); }
        r.encoder.release();

        // Reached after end of stream and after an interrupt alike, so the listener is told of the
        // file even if encoding ended early.
        r.mp4File = new File(outputPath);
        if (r.listener != null) r.listener.onRecordingFinished(r.mp4File);
        r.recording = false;
    }

    /**
     * A no-op listener stands in until setListener is called, so the callbacks need no null check
     * unless null is set later.
     */
    public TalkbackRecorder(int modeRecord) {
        listener = new RecordListener() {
            @Override public void onRecordingFinished(File file) {}
            @Override public void onRecordingStarted() {}
        };
        this.mode = modeRecord;
        playbackFile = new File(getOutputPath());
    }

    @Override
    public void start3() {
        // Ignored while recording. In MIC mode the flag is set by the record thread, so it becomes
        // true only once that thread runs.
        if (!recording) {
            if (MediaRecorder.AudioSource.MIC == mode) {
                buffersize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
                audioRecord.startRecording();
                recordThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            recording = true;
                            // The raw chunk file sits beside the MP4 with a .raw suffix and is
                            // recreated for each recording.
                            rawFile = new File(outputPath + ".raw");
                            if (rawFile.exists()) rawFile.delete();
                            rawOut = new FileOutputStream(rawFile);
                            // Loops until stop interrupts this thread. Each pass reads one buffer
                            // and appends one chunk.
                            while (!Thread.interrupted()) {
                                byte[] tempBuffer = new byte[buffersize];

                                //read the audio data into a buffer and store it as a tagged, length-prefixed chunk
                                int bytesRead = audioRecord.read(tempBuffer, 0, buffersize);
                                // Results of zero or below, which are error codes, add no chunk.
                                if (bytesRead <= 0) continue;
                                // Each chunk is the 4-byte tag, the read count as a 4-byte
                                // big-endian int, then the bytes read. A 7056-byte read
                                // becomes 7064 bytes on disk, and startEncoding reads this layout
                                // back.
                                rawOut.write(chunkTag);
                                rawOut.write(ByteBuffer.allocate(4).putInt(bytesRead).array());
                                rawOut.write(tempBuffer, 0, bytesRead);
                            }
                        } catch (FileNotFoundException e) {
                            e.toString();
                        } catch (IOException e) {
                            e.toString();
                        } finally {
                            // Runs whether the loop ended by interrupt or by an I/O error. It
                            // releases the microphone, closes the raw file, then hands the file to
                            // startEncoding on this thread.
                            try { audioRecord.stop(); } catch (IllegalStateException e) { e.toString(); }
                            audioRecord.release();
                            IoUtils.closeQuietly(rawOut);
                            try {
                                startEncoding();
                            } catch (IOException e) {
                                e.toString();
                            }
                            // startEncoding only starts its threads, so this clears recording
                            // before the MP4 is done. muxOutput clears it again at the end.
                            recording = false;
                        }
                    }
                };
                recordThread.start();
            } else if (2 == mode) {
                // Mode 2: the info listener calls stop() when the
                // CacheOffsets.maxLengthOfTalkbackAudio cap is reached.
                mp4File = new File(outputPath);
                if (mp4File.exists()) mp4File.delete();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioChannels(1);
                int maxDuration = CacheOffsets.maxLengthOfTalkbackAudio;
                // Seconds to milliseconds: 30 gives 30000.
                mediaRecorder.setMaxDuration(maxDuration * 1000);
                mediaRecorder.setOutputFile(mp4File.getPath());

                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // Max duration, max file size or an unknown info code ends the recording
                        // through stop.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            stop();
                        }
                    }
                });
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                        // Only error codes 1 and 100 stop the recording; other errors are ignored.
                        if (i == 1 || i == 100) {
                            stop();
                        }
                    }
                });

                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    if (listener != null) listener.onRecordingStarted();
                    recording = true;

                } catch (IOException e) {
                    // When prepare throws IOException, the recorder is released, no start callback
                    // fires, and recording stays false.
                    e.printStackTrace();
                    mediaRecorder.release();
                }
            }
        }
    }

    /**
     * Does nothing unless recording. Capture continues for 800 ms after the call before anything
     * is stopped.
     */
    @Override
    public void stop() {
        if (recording) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (MediaRecorder.AudioSource.MIC == mode){
                // Ends the record thread's loop. Its finally block stops the microphone and starts
                // encoding, so the MP4 arrives later through the listener.
                recordThread.interrupt();
            } else if (2 == mode) {
                // Exceptions here, such as from stopping a recorder that captured nothing, are
                // swallowed so that the finish callback still runs.
                try {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e) {}
                // The info listener and an outside caller can both enter stop. Re-checking
                // recording under stopLock lets only the first one report the file.
                synchronized (stopLock) {
                    if (recording) {
                        if (listener != null) listener.onRecordingFinished(mp4File);
                        recording = false;
                    }
                }
            }
        }
    }

    @Override
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the record thread once the raw file is closed. It configures and starts an AAC-LC
     * encoder at 16000 bit/s, mono, 44100 Hz, then starts one thread that feeds it chunks and one
     * that drains it into the MP4.
     */
    public final void startEncoding() throws IOException {
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, buffersize);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        encodeThread = new Thread() {
            @Override
            public void run() {
                boolean eosQueued = false;
                long pcmBytes = 0;
                try {
                    rawIn = new FileInputStream(rawFile);
                    ByteBuffer[] getInputBuffers = encoder.getInputBuffers();
                    int pos = 0;
                    int totalRead = 0;
                    ByteBuffer buffer = null;

                    // Each pass that gets an input buffer consumes one whole chunk. Passes that
                    // time out retry until the bytes read reach the raw file's length.
                    while ((pos < rawFile.length())) {
                        // The timeout is maxLengthOfTalkbackAudio*1000 microseconds, so 30
                        // seconds gives a 30 ms wait.
                        int inputBufferIndex = encoder.dequeueInputBuffer(CacheOffsets.maxLengthOfTalkbackAudio * 1000);
                        if (inputBufferIndex >= 0) {
                            byte[] lengthBytes = new byte[4];
                            byte[] tagBytes = new byte[chunkTag.length];
                            byte[] combo = new byte[lengthBytes.length + tagBytes.length];
                            // Reads the 8-byte header. Bytes 0 to 3 are the tag, which is not
                            // checked, and bytes 4 to 7 are the big-endian chunk length.
                            totalRead += rawIn.read(combo);
                            lengthBytes[0] = combo[4];
                            lengthBytes[1] = combo[5];
                            lengthBytes[2] = combo[6];
                            lengthBytes[3] = combo[7];
                            int length = ByteBuffer.wrap(lengthBytes).getInt();
                            byte[] bytes = new byte[length];
                            totalRead += rawIn.read(bytes);
                            // pos counts header and data bytes alike, so it matches the file
                            // length once every chunk is read.
                            pos = totalRead;
                            buffer = getInputBuffers[inputBufferIndex];
                            buffer.clear();
                            buffer.put(bytes);
                            // Timestamps are the audio position in microseconds, from the 16-bit
                            // mono samples already queued at 44100 Hz.
                            encoder.queueInputBuffer(inputBufferIndex, 0, length, pcmBytes / 2 * 1000000L / 44100, 0);
                            // Example: after 88200 bytes, which are 44100 samples, the next chunk
                            // is stamped 1000000 microseconds.
                            pcmBytes += length;
                        }
                    }
                    // End of stream lets the mux loop drain the remaining output before it ends.
                    int eosIndex = encoder.dequeueInputBuffer(-1);
                    encoder.queueInputBuffer(eosIndex, 0, 0, pcmBytes / 2 * 1000000L / 44100, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    eosQueued = true;
                } catch (FileNotFoundException e) {
                    e.toString();
                } catch (IOException e) {
                    e.toString();
                } finally {
                    IoUtils.closeQuietly(rawIn);
                    // Without end of stream, interrupting muxThread ends the mux loop, which stops
                    // the muxer and reports the result.
                    if (!eosQueued) muxThread.interrupt();
                    encodeThread.interrupt();
                }
            }
        };

        // Runs muxOutput against this recorder. Any I/O error, including failure to create the
        // muxer, ends the thread silently.
        muxThread = new Thread() {
            @Override
            public void run() {
                try {
                    muxOutput(TalkbackRecorder.this);
                } catch (FileNotFoundException e) {
                    e.toString();
                } catch (IOException e) {
                    e.toString();
                }
            }
        };

        // Both threads work on the shared encoder at once, one queuing input and one draining
        // output.
        encodeThread.start();
        muxThread.start();
    }

    /**
     * Only the file is filled in; durationMs stays 0. mp4File is null until a mode 2 start or a
     * finished MIC encode sets it.
     */
    @Override
    public RecordingResult getResult() {
        RecordingResult result = new RecordingResult();
        result.file = mp4File;
        return result;
    }
}
