// Stand-in for libstreaming's AMR-NB stream (net.majorkernelpanic.streaming.audio.AMRNBStream), as
// this app bundles it (package audio).
package audio;

public class MicrophoneSource extends AudioController {
    @Override
    public String getDescription() {
        return "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 AMR/8000\r\n";
    }
}
