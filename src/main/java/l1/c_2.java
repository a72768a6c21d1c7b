package l1;

import app.stream.WavRecorder;
import callbacks.ResultCallback;
import cloud.pelrerix.UnlinkPresenter;

/**
 * Shared callback; {@code kind} selects which one this instance stands for. Kind 15 receives the
 * delivery result of UnlinkPresenter's uninstall shadow update; kind 9 hears the audio chunks of a
 * WavRecorder.
 */
public final class c_2 implements ResultCallback, omrecorder.PullTransport.OnAudioChunkPulledListener {
    public final Object target;
    public final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind 15: a delivered update (1) leaves the presenter waiting for the adapter's uninstall
     * event; an undelivered one ends the wait and shows the unlink failure.
     */
    @Override
    public void onResult(int result) {
        switch (this.kind) {
            case 15:
                UnlinkPresenter unlinkPresenter = (UnlinkPresenter) this.target;
                if (result != 1) {
                    unlinkPresenter.waitingForUninstall = false;
                    unlinkPresenter.view.showErrorUnlink();
                }
                return;
            default:
                return;
        }
    }

    /** Kind 9: WavRecorder's recording stops once it has run for its maxDuration. */
    @Override
    public void onAudioChunkPulled(omrecorder.AudioChunk audioChunk) {
        if (this.kind == 9) {
            WavRecorder recorder = (WavRecorder) this.target;
            if (recorder.startTime != 0 && System.currentTimeMillis() - recorder.startTime >= recorder.maxDuration) {
                recorder.stop();
            }
        }
    }
}
