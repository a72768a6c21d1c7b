/*
 * Stand-in for Guava's ImmutableList as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package app.collect;

public class FixedList {
    public static final ItemIterator EMPTY = new ItemIterator();

    /** The first size items of the array, as a list. */
    public static java.util.List fromArray(Object[] items, int size) {
        return java.util.Collections.unmodifiableList(java.util.Arrays.asList(java.util.Arrays.copyOf(items, size)));
    }
}
