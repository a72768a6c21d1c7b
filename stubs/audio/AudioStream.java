// Stand-in for libstreaming's AAC stream (net.majorkernelpanic.streaming.audio.AACStream), as this
// app bundles it (package audio).
package audio;

import android.content.SharedPreferences;

public class AudioStream extends AudioController {
    public SharedPreferences prefs;

    @Override
    public String getDescription() {
        return "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 mpeg4-generic/44100\r\n";
    }
}
