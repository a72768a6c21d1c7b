/*
 * Stand-in for Play services' TaskCompletionSource (the library is not served here). Only the members the code names.
 */
package y4;

public class i_2 {
    public final h_2 a = new y_2();

    public boolean b(Object result) {
        return true;
    }
}
