// Stand-in for libstreaming's encoder probe (hw.EncoderDebugger), as this app bundles it (package
// encoding). It picks the first H.264 encoder the platform lists, without testing it.
package encoding;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class CodecHelper {
    public final int width;
    public final int height;
    public String codecName;
    public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    public CodecParams params;

    public CodecHelper(SharedPreferences prefs, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void select() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (codecName == null && type.equalsIgnoreCase("video/avc")) {
                    codecName = info.getName();
                }
            }
        }
        params = new CodecParams(width, height);
    }
}
