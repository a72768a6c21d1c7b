/*
 * Stand-in for DataTransport's ClientMetrics (the library is not served here). Only the members the code names.
 */
package metrics;

public class Metrics {
    public static class Builder {
    }
}
