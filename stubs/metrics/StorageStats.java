/*
 * Stand-in for DataTransport's StorageMetrics (the library is not served here). Only the members the code names.
 */
package metrics;

public class StorageStats {
    public StorageStats(long currentCacheSizeBytes, long maxCacheSizeBytes) {
    }
}
