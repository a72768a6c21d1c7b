/*
 * A runnable the fragment posts to the UI thread. Action 0 sets the status text to the localized
 * scan-network string, and any other action hides both recorder buttons.
 */
package app.ui.installtype;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class ScanStatusUpdate implements Runnable {
    public ScanStatusUpdate(InstallTypeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        InstallTypeFragment installTypeFragment;
        switch (this.action) {
            case 0:
                installTypeFragment = this.fragment;

                ((TextView) ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.installTypeText)).setText(installTypeFragment.getStringSafe(R.string.na_scan_network));
                return;

            default:
                installTypeFragment = this.fragment;

                ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.recorderButton).setVisibility(View.GONE);
                ((InstallTypeViewFactory) installTypeFragment.viewHolder).view.findViewById(R.id.noRecorderButton).setVisibility(View.GONE);
                return;
        }
    }

    public final InstallTypeFragment fragment;
    public final int action;
}
