package store;

/**
 * Supplies the shadow document an IotShadowManager works on.
 */
public interface ShadowSource<M> {
}
