/*
 * Stand-in for Guava's Ordering as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package app.collect;

public class Order<T> {
}
