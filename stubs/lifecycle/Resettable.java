/*
 * Stand-in for ExoPlayer's resettable component (its Callback) (the library is not served here). Only the members the code names.
 */
package lifecycle;

public class Resettable {
    public interface Callback {
        void onReset();
    }
}
