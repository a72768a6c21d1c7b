/*
 * Stand-in for ExoPlayer's playlist timeline task as R8 left it (d() runs it) (the library is not served here). Only the members the code names.
 */
package media;

public class w1_2 {
    public void d() {
    }
}
