/*
 * Stand-in for Play services' task result router (its Listener) (the library is not served here). Only the members the code names.
 */
package routing;

public class ResultRouter {
    public interface Listener {
    }
}
