/*
 * Stand-in for DataTransport's GlobalMetrics as R8 left it (the library is not served here). Only the members the code names.
 */
package r1;

public class b_2 {
    public b_2(e_2 storageMetrics) {
    }
}
