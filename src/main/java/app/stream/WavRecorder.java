/*
 * Records talkback as record.wav through the omrecorder library: createEncoder chains a default
 * audio source through noise suppression and automatic gain control into a pull transport and a
 * Wav writer. startTime doubles as the running flag and is nonzero while recording. stop stores
 * the elapsed time that getResult reports.
 */
package app.stream;

import java.io.File;
import java.io.FileNotFoundException;

import app.config.CacheOffsets;

public class WavRecorder implements Recorder {
    /**
     * Seconds to milliseconds: a 30-second cap gives 30000.
     */
    public final long maxDuration = CacheOffsets.maxLengthOfTalkbackAudio*1000;
    public long startTime = 0;
    public long elapsed = 0;
    public omrecorder.Recorder encoder;
    public TalkbackRecorder.RecordListener listener;

    public WavRecorder() {
        listener = new TalkbackRecorder.RecordListener() {
            @Override public void onRecordingFinished(File file) {}
            @Override public void onRecordingStarted() {}
        };
    }

    @Override
    public RecordingResult getResult() {
        RecordingResult result = new RecordingResult();
        result.file = getOutputFile();
        result.durationMs = elapsed;
        return result;
    }

    @Override
    public void start3() {
        // A second start while recording is ignored.
        if (startTime != 0) return;
        // Any failure resets startTime to 0, so the recorder stays idle and start3 can be retried.
        try {
            startTime = System.currentTimeMillis();
            encoder = createEncoder();
            encoder.startRecording();
            listener.onRecordingStarted();
        } catch (Exception e) { e.toString(); startTime = 0; }
    }

    @Override
    public void stop() {
        if (startTime == 0) return;
        try {
            elapsed = System.currentTimeMillis() - startTime;
            // Cleared before stopRecording, so a repeated stop returns at once even if stopping
            // throws.
            startTime = 0;
            encoder.stopRecording();
            listener.onRecordingFinished(getOutputFile());
        } catch (Exception e) { e.toString(); }
    }

    @Override
    public void setListener(TalkbackRecorder.RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilt on each call, so getResult and the finish callback name the same path that
     * createEncoder writes.
     */
    public final File getOutputFile() {
        String out = "";
        try {
            File metaDir = MetadataUploader.getMetaDir("/talkback");
            out = metaDir.getPath() + "/record.wav";
        } catch (FileNotFoundException e) { e.toString(); }
        return new File(out);
    }

    public final omrecorder.Recorder createEncoder() {
        omrecorder.PullTransport.Default builder = new omrecorder.PullTransport.Default(new omrecorder.PullableSource.AutomaticGainControl(
                new omrecorder.PullableSource.NoiseSuppressor(new omrecorder.PullableSource.Default(new omrecorder.AudioRecordConfig.Default(1, 3, 16, 8000)))),
                new l1.c_2(this, 9), new omrecorder.WriteAction.Default());
        File file = getOutputFile();
        return new omrecorder.Wav(builder, file);
    }


}
