/*
 * Stand-in for DataTransport's SynchronizationException as R8 left it (the library is not served here). Only the members the code names.
 */
package w1;

public class a_2 extends RuntimeException {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
