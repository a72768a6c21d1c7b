/*
 * Drives push-to-talk on the mic button. A press checks device state, talk-back support and audio
 * permission, then starts recording through the shared TalkbackRecorder and starts
 * TalkProgressRunnable to fill the progress bar. A release or cancel clears isUpdatingStream to
 * end that loop, shows the transmitting text, and stops the recorder on a TalkEndRunnable thread.
 * TalkbackRecorderListener then uploads the file and UploadDoneRunnable restores the button.
 * isConnecting is set from recording start to upload end and blocks new presses in between.
 */
package com.pelvilor.manythingviewer.Activities;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvilor.manythingrecorder.audio.RecorderErrorListener;
import com.pelvilor.manythingrecorder.audio.RecorderInfoListener;
import com.pelvilor.manythingrecorder.audio.RecordingThread;
import com.pelvilor.manythingviewer.cctv.R;

import app.account.AnalyticsLogger;
import app.config.CacheOffsets;
import app.stream.TalkbackRecorder;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;

final class TalkButtonTouchListener implements View.OnTouchListener {
  final ActivityCoverFlowStream stream;
  final TalkbackRecorder recorder;

  TalkButtonTouchListener(ActivityCoverFlowStream activity, TalkbackRecorder audioRecorder) {
    stream = activity;
    recorder = audioRecorder;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // The listener must be attached to a RelativeLayout, because the touched view is cast to one
    // and its background is changed.
    RelativeLayout micRelativeLayout = (RelativeLayout) v;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      // Presses are ignored while isConnecting is true, which lasts from recording start until
      // TalkbackUploadCallback reports the upload finished.
      if (!stream.isConnecting) {
        AnalyticsLogger.logButtonClick("device_dtls_talk_b");

        // Each failed check shows a dialog and logs a popup, and no recording starts.
        if (BaseCameraActivity.currentDevice.statusCode == 2) {
          stream.showDialog(AppUtils.getLocalizedString(stream, R.string.camera_offline),
              AppUtils.getLocalizedString(stream, R.string.camera_offline_ensure_power), 0);
          AnalyticsLogger.logPopup("device_dtls_talk_offline_p");

        } else if (BaseCameraActivity.currentDevice.statusCode == 3) {
          stream.showDialog(AppUtils.getLocalizedString(stream, R.string.standby_mode),
              AppUtils.getLocalizedString(stream, R.string.camera_standby_start_recording), 0);
          AnalyticsLogger.logPopup("device_dtls_talk_stby_p");

        } else if (!ActivityCoverFlowStream.supportsTalkBack(BaseCameraActivity.currentDevice)) {
          stream.showDialog(AppUtils.getLocalizedString(stream, R.string.update_required),
            AppUtils.getLocalizedString(stream, R.string.activity_coverflow_stream_talkback_update_required_text), 0);
          AnalyticsLogger.logPopup("device_dtls_talk_upgrade_p");

        } else {
          // Without audio permission the press only requests it (on API 23 and above) and ends, so
          // the user must press again once permission is granted.
          if (!AppUtils.hasPermissions(stream, stream.audioPermissions)) {
            if (Build.VERSION.SDK_INT >= 23)
              ActivityCompat.requestPermissions(stream, stream.audioPermissions, 0);
            break;
          }
          if (AppUtils.hasPermissions(stream, stream.audioPermissions)) {
            micRelativeLayout.setBackgroundResource(R.drawable.pelvilor_button_green_darker);

            stream.pressButtonText.setVisibility(View.GONE);
            stream.talkProgressBar.setVisibility(View.VISIBLE);

            // micButton sits below talkProgressBar while recording and below pressButtonText after
            // release, following whichever of the two is visible.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stream.micButton.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.talkProgressBar);
            stream.micButton.setLayoutParams(params);

            // isUpdatingStream marks an active press. TalkProgressRunnable loops while it is set,
            // and ACTION_UP acts only when it is set.
            stream.isUpdatingStream = true;
            stream.talkProgressBar.setProgress(0);

            // Mode 1 captures PCM through AudioRecord on a thread, mode 2 records AAC to a file
            if (!recorder.recording) {
              if (1 == recorder.mode) {
                // The buffer is twice the minimum size for 44.1 kHz mono 16-bit PCM.
                recorder.buffersize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
                recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recorder.buffersize);
                recorder.audioRecord.startRecording();
                // The encoder muxes the recording into the output file, which is what is uploaded.
                recorder.mp4File = new File(TalkbackRecorder.outputPath);
                recorder.recordThread = new RecordingThread(recorder);
                recorder.recordThread.start();
              } else if (2 == recorder.mode) {
                // Any earlier file at outputPath is deleted before the new recording is written to
                // the same path.
                recorder.mp4File = new File(TalkbackRecorder.outputPath);
                if (recorder.mp4File.exists())
                  recorder.mp4File.delete();
                recorder.mediaRecorder = new MediaRecorder();
                recorder.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.mediaRecorder.setAudioChannels(1);
                // maxLengthOfTalkbackAudio is multiplied into milliseconds, so a value of 10 gives
                // a 10000 ms cap.
                recorder.mediaRecorder.setMaxDuration(CacheOffsets.maxLengthOfTalkbackAudio * 1000);
                recorder.mediaRecorder.setOutputFile(recorder.mp4File.getPath());
                recorder.mediaRecorder.setOnInfoListener(new RecorderInfoListener(recorder));
                recorder.mediaRecorder.setOnErrorListener(new RecorderErrorListener(recorder));
                // If prepare or start throws, the trace is printed, recording stays false and
                // onRecordingStarted is not called.
                try {
                  recorder.mediaRecorder.prepare();
                  recorder.mediaRecorder.start();
                  if (recorder.listener != null)
                    recorder.listener.onRecordingStarted();
                  recorder.recording = true;
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }

            // The progress loop runs on its own thread so that its sleeps don't block touch
            // handling.
            new Thread(new TalkProgressRunnable(this)).start();
          }
        }
      }
      break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      // Only a press that actually started recording is ended; releasing after a rejected press
      // does nothing.
      if (stream.isUpdatingStream) {
        micRelativeLayout.setBackgroundResource(R.drawable.pelvilor_button_green_lighter);
        stream.isUpdatingStream = false;

        stream.pressButtonText.setVisibility(View.VISIBLE);
        stream.talkButtonProgressBar.setVisibility(View.VISIBLE);
        stream.talkProgressBar.setVisibility(View.GONE);
        stream.micButtonText.setVisibility(View.GONE);
        stream.pressButtonText.setText(AppUtils.getLocalizedString(stream, R.string.transmitting___));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stream.micButton.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.pressButtonText);
        stream.micButton.setLayoutParams(params);

        // Stopping the recorder runs off the UI thread, in TalkEndRunnable.
        new Thread(new TalkEndRunnable(this)).start();
      }
      break;
    }
    // Returning true consumes ACTION_DOWN, which Android requires before it delivers the later
    // ACTION_UP or ACTION_CANCEL to this listener.
    return true;
  }
}
