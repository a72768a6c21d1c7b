/*
 * Stand-in for ExoPlayer's ExoTimeoutException as R8 left it (the library is not served here). Only the members the code names.
 */
package media;

public class p0_2 extends RuntimeException {
    public p0_2(int operation) {
    }
}
