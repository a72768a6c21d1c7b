package com.pelvilor.manythingrecorder.audio;

import android.media.MediaRecorder;

import app.stream.TalkbackRecorder;

/** Stops the recorder once the recording reaches its longest length or size. */
public class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final TalkbackRecorder recorder;

    public RecorderInfoListener(TalkbackRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            recorder.stop();
        }
    }
}
