/*
 * Stand-in for ExoPlayer's Bundleable as R8 left it (a_2 its Creator with k(Bundle) fromBundle) (the library is not served here). Only the members the code names.
 */
package z1;

public interface h_2 {
    interface a_2<T> {
        h_2 k(android.os.Bundle bundle);
    }
}
