/*
 * Stand-in for ExoPlayer's PlaybackParameters as R8 left it (the library is not served here). Only the members the code names.
 */
package media;

public class j1_2 implements h_2 {
    public final float speed;
    public final float pitch;

    public j1_2(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public static String b(int field) {
        return Integer.toString(field, 36);
    }

    @Override
    public android.os.Bundle a() {
        return new android.os.Bundle();
    }
}
