/*
 * Stand-in for DataTransport's LogEventDropped (the library is not served here). Only the members the code names.
 */
package metrics;

public class DropReport {
    public enum Reason {
        INVALID_PAYLOD
    }
}
