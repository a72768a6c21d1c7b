/*
 * Stand-in for Guava's UnmodifiableListIterator as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package app.collect;

public class ItemIterator {
}
