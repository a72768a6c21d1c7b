// Stand-in for OmRecorder's chunk writer (omrecorder.WriteAction); the library is not served here.
package omrecorder;

public interface WriteAction {
    final class Default implements WriteAction {
    }
}
