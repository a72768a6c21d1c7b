/*
 * Stand-in for Play services' Task (the library is not served here). Only the members the code names.
 */
package y4;

public class h_2 {
    public h_2 f(java.util.concurrent.Executor executor, Object continuation) {
        return this;
    }

    public h_2 o(java.util.concurrent.Executor executor, Object continuation) {
        return this;
    }
}
