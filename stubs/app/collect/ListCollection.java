/*
 * Stand-in for Guava's ImmutableCollection (its Builder growth rule) as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package app.collect;

public class ListCollection {
    public static class Growth {
        /** The capacity for at least minCapacity items, growing by half. */
        public static int newCapacity(int oldCapacity, int minCapacity) {
            int capacity = oldCapacity + (oldCapacity >> 1) + 1;
            return capacity < minCapacity ? Integer.highestOneBit(minCapacity - 1) << 1 : capacity;
        }
    }
}
