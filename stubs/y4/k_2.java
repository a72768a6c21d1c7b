/*
 * Stand-in for Play services' Tasks (the library is not served here). Only the members the code names.
 */
package y4;

public class k_2 {
    public static h_2 c(java.util.concurrent.Executor executor, java.util.concurrent.Callable<?> callable) {
        return new y_2();
    }

    public static h_2 e(Object result) {
        return new y_2();
    }
}
