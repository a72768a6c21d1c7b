// Stand-in for OmRecorder's WAV recorder (omrecorder.Wav); the library is not served here. It
// records nothing: starting and stopping only mark the state.
package omrecorder;

import java.io.File;
import java.io.IOException;

public final class Wav implements Recorder {
    public final PullTransport pullTransport;
    public final File file;
    public volatile boolean recording = false;

    public Wav(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        recording = true;
    }

    @Override
    public void stopRecording() throws IOException {
        recording = false;
    }
}
