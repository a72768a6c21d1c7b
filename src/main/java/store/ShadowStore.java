package store;

/**
 * Holds one shadow document for an IotShadowManager.
 */
public class ShadowStore<M> implements ShadowSource<M> {
    public final M shadow;

    public ShadowStore(M shadow) {
        this.shadow = shadow;
    }
}
