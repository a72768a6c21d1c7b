/*
 * Stand-in for ExoPlayer's Bundleable creators as R8 merged them (the library is not served here). Only the members the code names.
 */
package bundling;

public class CreatorSwitch implements media.Bundleable.Creator {
    @Override
    public media.Bundleable fromBundle(android.os.Bundle bundle) {
        return null;
    }
}
