// Stand-in for libstreaming's NV21 to encoder colour format converter (hw.NV21Convertor), as this
// app bundles it (package encoding). Here frames pass through unchanged.
package encoding;

public class CodecParams {
    public final int frameSize;

    public CodecParams(int width, int height) {
        this.frameSize = width * height;
    }

    public byte[] convert(byte[] data) {
        return data;
    }
}
