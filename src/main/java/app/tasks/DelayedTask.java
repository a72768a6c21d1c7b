package app.tasks;

import app.ptz.PtzControlsView;
import app.ptz.PtzPresenter;

/**
 * Runs two seconds after a single PTZ step was sent. Like PtzResponseConsumer, whichever of the two
 * comes second shows the result on the button.
 */
public class DelayedTask implements Runnable {
    public final PtzPresenter presenter;
    public final PtzPresenter.PtzRequestState firstState;
    public final PtzPresenter.PtzRequestState secondState;
    public final String action;
    public final int kind;

    public DelayedTask(PtzPresenter presenter, PtzPresenter.PtzRequestState firstState, PtzPresenter.PtzRequestState secondState, String action, int kind) {
        this.presenter = presenter;
        this.firstState = firstState;
        this.secondState = secondState;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (presenter) {
            if (firstState.active && presenter.view != null) {
                ((PtzControlsView) presenter.view).activateNamed(secondState.active, action);
            }
            firstState.active = true;
        }
    }
}
