/*
 * Stand-in for Guava's ImmutableCollection (its Builder growth rule) as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package collect;

public class ItemCollection {
    public static class Builder {
        public static int expandedCapacity(int oldCapacity, int minCapacity) {
            int capacity = oldCapacity + (oldCapacity >> 1) + 1;
            return capacity < minCapacity ? Integer.highestOneBit(minCapacity - 1) << 1 : capacity;
        }
    }
}
