/*
 * Stand-in for Play services' failure dispatcher (its Handler) (the library is not served here). Only the members the code names.
 */
package dispatch;

public class Dispatcher {
    public interface Handler {
    }
}
