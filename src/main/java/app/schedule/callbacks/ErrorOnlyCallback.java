/*
 * Response handler for requests whose success needs no update on the client. Success changes
 * nothing visible, and failure passes the error text to the manager's view.
 */
package app.schedule.callbacks;

import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;

import api.ResponseCallback;

public class ErrorOnlyCallback implements ResponseCallback {
    public final EditableScheduleManager activity;

    public ErrorOnlyCallback(EditableScheduleManager activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        String TAG = activity.tag;
        result.toString();
    }

    @Override
    public void onFailure(String s) {
        this.activity.view.showError(s);
    }
}
