/*
 * RxJava error consumer for the cover-flow screen whose mode picks the reaction: mode 0 treats the
 * value as a Throwable and logs a "load_texts_failed" event, while any other mode closes the
 * current dialog and shows a "Failed to create rule" dialog.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import io.reactivex.functions.Consumer;

public final class StreamErrorConsumer implements Consumer<Object> {
    public final int mode;
    public final ActivityCoverFlowStream activity;

    public StreamErrorConsumer(ActivityCoverFlowStream activityCoverFlowStream, int n) {
        this.mode = n;
        this.activity = activityCoverFlowStream;
    }

    @Override
    public final void accept(Object object) {
        switch (this.mode) {
            case 0: {
                ActivityCoverFlowStream stream = this.activity;
                // The cast throws ClassCastException if mode 0 receives anything but a Throwable.
                Throwable error = (Throwable) object;
                error.getMessage();
                stream.trackEvent("load_texts_failed", null);
                return;
            }
            default: {
                BaseCameraActivity base = this.activity;
                base.dismissDialog();
                // A null callback is passed, so the dialog's result is not handled.
                base.showDialogWithListener("", "Failed to create rule", 0, null);
                return;
            }
        }
    }
}
