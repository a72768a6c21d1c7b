/*
 * Stand-in for ExoPlayer's Bundleable as R8 left it (a() is toBundle, a_2 its Creator with k(Bundle) fromBundle) (the library is not served here). Only the members the code names.
 */
package media;

public interface h_2 extends z1.h_2 {
    android.os.Bundle a();

    interface a_2<T> {
        h_2 k(android.os.Bundle bundle);
    }
}
