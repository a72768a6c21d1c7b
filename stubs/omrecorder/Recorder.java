// Stand-in for OmRecorder (com.kailashdabhi:om-recorder, omrecorder.Recorder); the library is not
// served here. Only the members the code calls; nothing is recorded.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;
}
