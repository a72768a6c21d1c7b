/*
 * Stand-in for ExoPlayer's MediaItem part rebuilt from a bundle as R8 left it (the library is not served here). Only the members the code names.
 */
package media;

public class h1_2 implements z1.h_2 {
    public h1_2(android.os.Bundle bundle) {
    }
}
