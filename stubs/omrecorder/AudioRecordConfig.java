// Stand-in for OmRecorder's recording settings (omrecorder.AudioRecordConfig); the library is not
// served here.
package omrecorder;

public interface AudioRecordConfig {
    class Default implements AudioRecordConfig {
        public final int audioSource;
        public final int audioEncoding;
        public final int channelPositionMask;
        public final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }
    }
}
