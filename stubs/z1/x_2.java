/*
 * Stand-in for ExoPlayer's Bundleable creators as R8 merged them (the library is not served here). Only the members the code names.
 */
package z1;

public class x_2 implements h_2.a_2 {
    @Override
    public h_2 k(android.os.Bundle bundle) {
        return null;
    }
}
