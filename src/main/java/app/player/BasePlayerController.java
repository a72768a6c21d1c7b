/*
 * Base for player controllers: a state value starting at 6 and a shared error reporter.
 */
package app.player;

public abstract class BasePlayerController implements StreamPlayer {
    public int state = 6;
    /**
     * A reporter with a null owner drops every report until setListener replaces it.
     */
    public PlayerErrorReporter listener = new PlayerErrorReporter(null);

    @Override
    public void setListener(PlayerErrorReporter listener2) {
        this.listener = listener2;
    }

    @Override
    public void release() {
    }
}
