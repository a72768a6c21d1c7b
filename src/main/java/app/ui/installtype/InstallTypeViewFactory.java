/*
 * Inflates the install-type layout, applies fonts to its texts, underlines the add-via-IP phrase
 * in the explanation message and applies the theme to two button containers.
 */
package app.ui.installtype;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.DrmFactory;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class InstallTypeViewFactory extends BaseViewHolder {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        final View localView = inflater.inflate(R.layout.fragment_na_select_installation_type, container, false);

        // Each nested call takes a TextView, a number, the root view and an id. The TextView
        // returned by the outermost call, the one given R.id.onvifText, receives the underlined
        // message.
        TextView explanationText = ((TextView) DrmFactory.setFontAndFind(1,
                (TextView) DrmFactory.setFontAndFind(1,
                        (TextView) DrmFactory.setFontAndFind(0,
                                (TextView) DrmFactory.setFontAndFind(2,
                                        (TextView) localView.findViewById(R.id.ca_test),
                                        localView, R.id.installTypeText),
                                localView, R.id.RecorderText),
                        localView, R.id.noRecorderText),
                localView, R.id.onvifText));

        String wrongDevice = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.doesnt_appear_add_ip);
        String addViaIP = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.add_via_ip_address);

        SpannableString ss = new SpannableString(wrongDevice);
        int beginningIndex = 0;
        int endIndex = ss.length();
        // underline only the add-via-IP phrase when the localized message contains it, else the whole message
        if (wrongDevice.toLowerCase().contains(addViaIP.toLowerCase())) {
            beginningIndex = wrongDevice.toLowerCase().indexOf(addViaIP.toLowerCase());
            // endIndex holds the phrase length rather than an end index, and the span ends at
            // beginningIndex plus that length. For "Not listed? Add via IP address", the phrase
            // starts at 12, is 18 long, and the span covers 12 to 30.
            endIndex = addViaIP.toLowerCase().length();
        }

        UnderlineSpan underlineSpan = new UnderlineSpan();
        ss.setSpan(underlineSpan, beginningIndex, beginningIndex + endIndex, 0);
        explanationText.setText(ss);

        ViewGroup noRecorderButtonContainer = (ViewGroup) localView.findViewById(R.id.noRecorderButton);
        // Only the noRecorder and onvif containers are themed here; the recorder button is left as
        // it is.
        AppUtils.applyThemeToGroup(noRecorderButtonContainer, 0);

        ViewGroup onvifButtonContainer = (ViewGroup) localView.findViewById(R.id.onvifButton);
        AppUtils.applyThemeToGroup(onvifButtonContainer, 0);

        return localView;
    }
}
