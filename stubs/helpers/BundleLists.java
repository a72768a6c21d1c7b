/*
 * Stand-in for ExoPlayer's BundleableUtil (the library is not served here). Only the members the code names.
 */
package helpers;

public final class BundleLists {
    public static java.util.List fromBundles(media.Bundleable.Creator creator, java.util.List<android.os.Bundle> bundles) {
        java.util.List list = new java.util.ArrayList();
        for (android.os.Bundle bundle : bundles) {
            list.add(creator.fromBundle(bundle));
        }
        return list;
    }
}
