/*
 * A runnable the fragment posts to the UI thread to change the recorder-related views. Action 0
 * shows both recorder buttons, and any other action shows the checking-connection text.
 */
package app.ui.installtype;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class RecorderButtonUpdate implements Runnable {
    public RecorderButtonUpdate(InstallTypeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        InstallTypeFragment installTypeFragment;
        switch (this.action) {
            case 0:
                installTypeFragment = this.fragment;

                ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.recorderButton).setVisibility(View.VISIBLE);
                ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.noRecorderButton).setVisibility(View.VISIBLE);
                return;

            default:
                installTypeFragment = this.fragment;

                ((TextView) ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.installTypeText)).setText("Checking cloud adapter connection...");
                return;
        }
    }

    public final InstallTypeFragment fragment;
    public final int action;
}
