// Stand-in for OmRecorder's audio sources (omrecorder.PullableSource); the library is not served
// here. The sources only hold their configuration.
package omrecorder;

public interface PullableSource {
    class Default implements PullableSource {
        public final AudioRecordConfig config;

        public Default(AudioRecordConfig config) {
            this.config = config;
        }
    }

    class Base implements PullableSource {
        public final PullableSource pullableSource;

        public Base(PullableSource pullableSource) {
            this.pullableSource = pullableSource;
        }
    }

    class NoiseSuppressor extends Base {
        public NoiseSuppressor(PullableSource pullableSource) {
            super(pullableSource);
        }
    }

    class AutomaticGainControl extends Base {
        public AutomaticGainControl(PullableSource pullableSource) {
            super(pullableSource);
        }
    }
}
