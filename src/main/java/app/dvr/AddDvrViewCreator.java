/*
 * Inflates the add-recorder-by-IP layout, sets fonts on its labels, and hides the step tip and
 * info button before the fragment wires them.
 */
package app.dvr;

import app.ui.DrmFactory;

import app.util.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class AddDvrViewCreator extends BaseViewHolder {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup group) {
        // The view is inflated without attaching it to group, since the caller attaches it. In the
        // nested calls below, each setFontAndFind result becomes the first argument of the next.
        // The chain starts from ipAddressTextView and passes port, username, password, tip and
        // type ids, and the final result receives typeface style 1.
        View rootView = inflater.inflate(R.layout.fragment_na_add_recorder_via_ip, group, false);
        ((TextView) DrmFactory.setFontAndFind(1, (TextView) DrmFactory.setFontAndFind(1,
                (TextView) DrmFactory.setFontAndFind(1, (TextView) DrmFactory.setFontAndFind(1,
                (TextView) DrmFactory.setFontAndFind(1, (TextView) rootView.findViewById(R.id.ipAddressTextView),
                rootView, R.id.portTextView), rootView, R.id.usernameTextView), rootView,
                R.id.passwordTextView), rootView, R.id.dvrStep1TipTextView), rootView, R.id.typeTextView))
                .setTypeface(AppUtils.getTypefaceForStyle(1));
        // INVISIBLE, so the tip keeps its space in the layout.
        rootView.findViewById(R.id.dvrStep1TipTextView).setVisibility(View.INVISIBLE);
        // GONE, so the button takes no space.
        rootView.findViewById(R.id.dvr_info_button).setVisibility(View.GONE);
        return rootView;
    }
}
