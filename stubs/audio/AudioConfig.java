// Stand-in for libstreaming's audio quality (net.majorkernelpanic.streaming.audio.AudioQuality), as
// this app bundles it (package audio).
package audio;

public class AudioConfig {
    public final int samplingRate;
    public final int bitRate;

    public AudioConfig(int samplingRate, int bitRate) {
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
    }
}
