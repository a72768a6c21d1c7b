package com.pelvilor.manythingrecorder.audio;

import app.io.IoUtils;
import app.stream.TalkbackRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Captures the recorder's microphone PCM into its raw file until interrupted, then has it encode
 * the file to MP4. Each chunk is the "data" tag, the read count as a big-endian int and the bytes
 * read.
 */
public class RecordingThread extends Thread {
    public final TalkbackRecorder recorder;

    public RecordingThread(TalkbackRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        try {
            recorder.recording = true;
            recorder.rawFile = new File(TalkbackRecorder.outputPath.replace(".mp4", ".raw"));
            if (recorder.rawFile.exists()) {
                recorder.rawFile.delete();
            }
            recorder.rawOut = new FileOutputStream(recorder.rawFile);
            while (!Thread.interrupted()) {
                byte[] buffer = new byte[recorder.buffersize];
                int bytesRead = recorder.audioRecord.read(buffer, 0, recorder.buffersize);
                if (bytesRead <= 0) continue;
                recorder.rawOut.write(recorder.chunkTag);
                recorder.rawOut.write(ByteBuffer.allocate(4).putInt(bytesRead).array());
                recorder.rawOut.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.toString();
        } finally {
            try {
                recorder.audioRecord.stop();
            } catch (IllegalStateException e) {
                e.toString();
            }
            recorder.audioRecord.release();
            IoUtils.closeQuietly(recorder.rawOut);
            try {
                recorder.startEncoding();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder.recording = false;
        }
    }
}
