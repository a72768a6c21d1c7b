/*
 * Stand-in for ExoPlayer's BundleableUtil as R8 left it (a() builds a list from bundles) (the library is not served here). Only the members the code names.
 */
package t3;

public final class b_2 {
    public static m6.s_2 a(media.h_2.a_2 creator, java.util.List<android.os.Bundle> bundles) {
        m6.s_2 list = new m6.s_2();
        for (android.os.Bundle bundle : bundles) {
            list.add(creator.k(bundle));
        }
        return list;
    }
}
