/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (its Parameters) (the library is not served here). Only the members the code names.
 */
package selection;

public class Selector {
    public static class Params implements media.Bundleable {
        public static final Params DEFAULT = new Params();

        public static class Builder {
            public Builder(android.os.Bundle bundle, Object unused) {
            }

            public Params build() {
                return new Params();
            }
        }
    }
}
