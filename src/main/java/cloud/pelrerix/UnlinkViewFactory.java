/*
 * Inflates and styles the layout for the unlink screen. Each DrmFactory.setFontAndFind call takes
 * a text view already found plus the id of the next one and returns a view, so the calls form a
 * chain. The unlink label is underlined over its full length, and the theme is applied to the
 * continue button holder.
 */
package cloud.pelrerix;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.ui.DrmFactory;
import app.util.AppUtils;
import views.BaseViewHolder;

public class UnlinkViewFactory extends BaseViewHolder {

  @Override
  public View createView(LayoutInflater inflater, ViewGroup group)
  {
    View view = inflater.inflate(R.layout.fragment_na_ca_discovered, group, false);
    // The style numbers passed here, 2 then 1, set the font applied to each text view in the
    // chain.
    TextView messageText = (TextView) DrmFactory.setFontAndFind(2, (TextView) view.findViewById(R.id.topText), view, com.google.android.material.R.id.message);
    TextView cloudidText = (TextView) DrmFactory.setFontAndFind(1, messageText, view, R.id.cloudidText);
    ((TextView) DrmFactory.setFontAndFind(1, cloudidText, view, R.id.continueButtonText)).setTypeface(AppUtils.getTypefaceForStyle(1));
    SpannableString unlinkText = new SpannableString(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_unlink));
    // The span runs from 0 to the string's length with no flags, so the whole label is underlined.
    unlinkText.setSpan(new UnderlineSpan(), 0, unlinkText.length(), 0);
    ((TextView) view.findViewById(R.id.unlinkButtonText)).setText(unlinkText);
    // The view returned for continueButtonHolder is cast to ViewGroup before the theme is applied
    // to it.
    AppUtils.applyThemeToGroup((ViewGroup) DrmFactory.setFontAndFind(1, (TextView) view.findViewById(R.id.unlinkButtonText), view, R.id.continueButtonHolder), 0);
    return view;
  }
}
