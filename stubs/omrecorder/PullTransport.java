// Stand-in for OmRecorder's pull transport (omrecorder.PullTransport); the library is not served
// here. It holds what it is given and pulls nothing.
package omrecorder;

public interface PullTransport {
    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    final class Default implements PullTransport {
        public final PullableSource pullableSource;
        public final OnAudioChunkPulledListener onAudioChunkPulledListener;
        public final WriteAction writeAction;

        public Default(PullableSource pullableSource, OnAudioChunkPulledListener onAudioChunkPulledListener,
                WriteAction writeAction) {
            this.pullableSource = pullableSource;
            this.onAudioChunkPulledListener = onAudioChunkPulledListener;
            this.writeAction = writeAction;
        }
    }
}
