/*
 * Stand-in for ExoPlayer's listener notifier (its Listener) (the library is not served here). Only the members the code names.
 */
package lifecycle;

public class Notifier {
    public interface Listener {
        void onEvent();
    }
}
