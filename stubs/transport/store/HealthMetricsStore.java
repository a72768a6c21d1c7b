/*
 * Stand-in for DataTransport's ClientHealthMetricsStore (the library is not served here). Only the members the code names.
 */
package transport.store;

public interface HealthMetricsStore {
}
