// Stand-in for OmRecorder's pulled audio block (omrecorder.AudioChunk); the library is not served
// here.
package omrecorder;

public interface AudioChunk {
}
