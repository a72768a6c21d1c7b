package com.pelvilor.manythingrecorder.audio;

import android.media.MediaRecorder;

import app.stream.TalkbackRecorder;

/** Stops the recorder on an unknown error or when the media server died. */
public class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final TalkbackRecorder recorder;

    public RecorderErrorListener(TalkbackRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            recorder.stop();
        }
    }
}
