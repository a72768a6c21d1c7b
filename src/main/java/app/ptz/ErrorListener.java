package app.ptz;

/**
 * The view a PtzCommands presenter reports to.
 */
public interface ErrorListener {
}
