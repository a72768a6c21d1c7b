/*
 * Stand-in for DataTransport's LogSourceMetrics as R8 left it (the library is not served here). Only the members the code names.
 */
package r1;

public class d_2 {
    public d_2(String logSource, java.util.List logEventDropped) {
    }
}
