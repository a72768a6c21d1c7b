/*
 * Contract shared by talkback recorders: start, stop, result, and a listener for start and finish.
 */
package app.stream;

public interface Recorder {
    void start3();
    void stop();
    RecordingResult getResult();
    void setListener(TalkbackRecorder.RecordListener listener);
}
