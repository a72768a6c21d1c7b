package connection;

/**
 * The connection to a cloud adapter's device shadow. Callers cast it to shadow.IotShadowManager.
 */
public interface ConnectionManager {
}
