/*
 * An RxJava consumer passed to doOnSubscribe in PtzPresenter.sendPtzCommand. It runs when the
 * request is subscribed, ahead of any response, and its argument is ignored. It greys out the
 * pressed button and schedules a DelayedTask that shares the two request states with the response
 * and error handlers.
 */
package app.ptz;

import app.tasks.DelayedTask;

public final class PtzMoveSuccessConsumer implements io.reactivex.functions.Consumer<Object>
{
    public final PtzPresenter presenter;
    public final String action;
    public final PtzPresenter.PtzRequestState firstState;
    public final PtzPresenter.PtzRequestState secondState;

    public PtzMoveSuccessConsumer(PtzPresenter presenter, String action, PtzPresenter.PtzRequestState firstState, PtzPresenter.PtzRequestState secondState) {
        this.presenter = presenter;
        this.action = action;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final void accept(Object value) {
        PtzPresenter presenter = this.presenter;
        String action = this.action;
        PtzPresenter.PtzRequestState firstState = this.firstState;
        PtzPresenter.PtzRequestState secondState = this.secondState;
        ErrorListener view = presenter.view;
        // With no attached view, nothing is greyed out and no task is scheduled.
        if(view != null) {
            // grey out the pressed button, then run the follow-up task after two seconds
            ((PtzControlsView)view).disableButton(action);
            ((PtzControlsView)presenter.view).rootView.postDelayed(new DelayedTask(presenter, firstState, secondState, action, 2), 2000L);
        }

    }
}
