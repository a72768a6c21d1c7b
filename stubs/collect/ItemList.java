/*
 * Stand-in for Guava's ImmutableList as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package collect;

public class ItemList {
    public static java.util.List asList(Object[] items, int size) {
        return java.util.Collections.unmodifiableList(java.util.Arrays.asList(java.util.Arrays.copyOf(items, size)));
    }
}
