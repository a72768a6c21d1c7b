/*
 * Stand-in for DataTransport's Encoding as R8 left it (the library is not served here). Only the members the code names.
 */
package k1;

public class b_2 {
    public b_2(String name) {
    }
}
