package callbacks;

import app.ui.installtype.InstallTypeFragment;

import com.pelvilor.manythingviewer.R;

/**
 * Tells a screen, on the UI thread, that a request got no answer in time; kind selects the screen.
 */
public final class TimeoutAction implements Runnable {

    public final Object target;
    public final int kind;

    public TimeoutAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8: {
                // The cloud adapter did not acknowledge the hello action in time.
                InstallTypeFragment fragment = (InstallTypeFragment) target;
                fragment.createDialog(fragment.getStringSafe(R.string.error), fragment.getStringSafe(R.string.na_we_did_not_receive_response), 1, null);
                return;
            }
        }
    }
}
