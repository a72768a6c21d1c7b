/*
 * Stand-in for DataTransport's StorageMetrics as R8 left it (the library is not served here). Only the members the code names.
 */
package r1;

public class e_2 {
    public e_2(long currentCacheSizeBytes, long maxCacheSizeBytes) {
    }
}
