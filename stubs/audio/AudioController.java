// Stand-in for libstreaming's audio stream base (net.majorkernelpanic.streaming.audio.AudioStream), as
// this app bundles it (package audio). Nothing is recorded or encoded.
package audio;

import media.MediaStream;

public abstract class AudioController extends MediaStream {
    public AudioConfig audioConfig;
    /** Peak amplitude since the reader last cleared it; the stand-in measures nothing. */
    public int maxAmplitude;

    @Override
    public void encodeWithBuffers() {
    }

    @Override
    public void encodeWithMediaRecorder() {
    }
}
