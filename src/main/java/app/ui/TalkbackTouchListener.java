package app.ui;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.stream.Recorder;
import app.util.AppUtils;

public class TalkbackTouchListener implements View.OnTouchListener {
    public final ActivityCoverFlowStream stream;
    public final Recorder recorder;
    public TalkbackTouchListener(ActivityCoverFlowStream stream, Recorder recorder) {
        this.stream = stream;
        this.recorder = recorder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final RelativeLayout layout = (RelativeLayout) v;
        switch (event.getAction()) {
            // ACTION_UP and ACTION_CANCEL both end a recording, so a gesture cancelled by the
            // system finishes like a release.
            case 1:
            case 3:
                if (stream.recording) {
                    // recorder.stop() runs off the UI thread, and only if stopRequested was not
                    // already set.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TalkbackTouchListener.this.stream.stopRequested) {
                                TalkbackTouchListener.this.stream.stopRequested = true;
                                TalkbackTouchListener.this.recorder.stop();
                            }
                        }
                    }).start();
                }
                break;
            // ACTION_DOWN: every check below must pass before recording starts, and each failing
            // check logs its own popup event.
            case 0:
                // Ignore presses while a message is still being sent
                if (stream.talkbackLabel.getText().equals(AppUtils.getLocalizedString(stream, R.string.transmitting___)) || stream.talkbackBusy) {
                    break;
                }

                AnalyticsLogger.logButtonClick("device_dtls_talk_b");
                ActivityCoverFlowStream.logEvent(stream, "device_dtls_talk_b");
                // Status 2 shows the offline dialog and status 3 the standby dialog; neither
                // starts recording.
                if (BaseActivity.currentDevice.statusCode == 2) {
                    stream.showDialog(AppUtils.getLocalizedString(stream, R.string.camera_offline), AppUtils.getLocalizedString(stream, R.string.camera_offline_ensure_power), 0);
                    AnalyticsLogger.logPopup("device_dtls_talk_offline_p");
                    ActivityCoverFlowStream.logEvent(stream, "device_dtls_talk_offline_p");
                } else if (BaseActivity.currentDevice.statusCode == 3) {
                    stream.showDialog(AppUtils.getLocalizedString(stream, R.string.standby_mode), AppUtils.getLocalizedString(stream, R.string.camera_standby_start_recording), 0);
                    AnalyticsLogger.logPopup("device_dtls_talk_stby_p");
                    ActivityCoverFlowStream.logEvent(stream, "device_dtls_talk_stby_p");
                } else {
                    CameraDevice device = BaseActivity.currentDevice;
                    // The device's token is the version string compared below.
                    String version = device.token;
                    boolean atLeast450 = AppUtils.isVersionNewer(version, "4.5.0");
                    boolean atLeast440 = AppUtils.isVersionNewer(version, "4.4.0");
                    // Versions containing "a" need 4.5.0, all others 4.4.0
                    boolean hasA = version != null && version.contains("a");

                    // Talkback is allowed for legacy IP cameras, for versions containing "a" when
                    // atLeast450 holds, and for others when atLeast440 holds; a version with "a"
                    // that only passes the 4.4.0 test is refused.
                    if (!(device.isLegacyIpcam() || (atLeast450 && hasA) || (atLeast440 && !hasA))) {
                        stream.showDialog(AppUtils.getLocalizedString(stream, R.string.update_required), AppUtils.getLocalizedString(stream, R.string.activity_coverflow_stream_talkback_update_required_text), 0);
                        AnalyticsLogger.logPopup("device_dtls_talk_upgrade_p");
                        ActivityCoverFlowStream.logEvent(stream, "device_dtls_talk_upgrade_p");
                    } else if (!AppUtils.hasPermissions(stream, stream.audioPermissions)) {
                        // The call below runs only on API 23 and up; on older versions just the
                        // popup events are logged, and this press does not record.
                        if (Build.VERSION.SDK_INT >= 23) {
                            t.a_2.d(stream, stream.audioPermissions, 0);
                        }
                        AnalyticsLogger.logPopup("device_dtls_talk_perm_p");
                        ActivityCoverFlowStream.logEvent(stream, "device_dtls_talk_perm_p");
                    } else if (AppUtils.hasPermissions(stream, stream.audioPermissions)) {
                        stream.talkbackButton.setAlpha(0.1f);
                        stream.talkbackLabel.setVisibility(View.GONE);
                        stream.talkbackProgress.setVisibility(View.VISIBLE);
                        stream.talkbackIndicator.setVisibility(View.VISIBLE);
                        // Set before the recorder and progress thread start, because the release
                        // branch and the thread's loop both read this flag.
                        stream.recording = true;
                        stream.talkbackProgress.setProgress(0);

                        recorder.start();

                        // Keeps running for as long as stream.recording stays true, sleeping
                        // between ticks.
                        new Thread(new Runnable() {
                            int i;
                            @Override
                            public void run() {
                                i = 0;
                                while (stream.recording) {
                                    // Progress goes 1, 2 and so on up to 101; after that, ticks
                                    // only sleep until recording ends.
                                    if (i <= 100) {
                                        stream.talkbackProgress.setProgress(++i);
                                    }
                                    try {
                                        Thread.sleep(g3.c_2.I * 10);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).start();
                    }
                }

                break;
        }
        // Consuming every event keeps the UP and CANCEL events coming to this listener after the
        // DOWN.
        return true;
    }
}
