/*
 * Handles the response of a PTZ step command. It locks on the presenter and uses the two flags
 * shared with the subscribe and error callbacks to decide whether to only record the result or to
 * update the pressed button.
 */
package app.ptz;

import app.account.ApiClient;
import app.util.AppUtils;

public final class PtzResponseConsumer implements io.reactivex.functions.Consumer<Object>
{
    public final PtzPresenter presenter;
    public final PtzPresenter.PtzRequestState firstState;
    public final PtzPresenter.PtzRequestState secondState;
    public final String action;

    public PtzResponseConsumer(PtzPresenter presenter, PtzPresenter.PtzRequestState firstState, PtzPresenter.PtzRequestState secondState, String action) {
        this.presenter = presenter;
        this.firstState = firstState;
        this.secondState = secondState;
        this.action = action;
    }

    @Override
    public final void accept(Object value) {
        PtzPresenter presenter = this.presenter;
        PtzPresenter.PtzRequestState firstState = this.firstState;
        PtzPresenter.PtzRequestState secondState = this.secondState;
        String action = this.action;
        // Assumes the stream emits ApiClient.Response; any other type throws here.
        ApiClient.Response response = (ApiClient.Response)value;
        String body = response.body;
        // The lock keeps the check and the set of firstState in one step against other callbacks
        // that lock the same presenter.
        synchronized(presenter) {
            // before the first state is set only the result is recorded; afterwards the button is updated
            boolean success;
            if(!firstState.active) {
                success = AppUtils.isHttpSuccess(response.statusCode);
                // The HTTP result is kept in secondState for whoever finds firstState set later.
                secondState.active = success;
            } else if(presenter.view != null) {
                success = AppUtils.isHttpSuccess(response.statusCode);
                ((PtzControlsView)presenter.view).activateNamed(success, action);
            }

            // Set in every case, so any later run on these flags takes the second branch.
            firstState.active = true;
        }
    }
}
