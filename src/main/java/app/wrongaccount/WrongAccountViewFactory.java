/*
 * Inflates the wrong-account layout, unattached to the parent, and passes its views through
 * DrmFactory and AppUtils before returning it.
 */
package app.wrongaccount;

import app.ui.DrmFactory;
import app.util.AppUtils;
import views.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class WrongAccountViewFactory extends BaseViewHolder {
    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_na_ca_wrong_account, viewGroup, false);
        // The calls nest. The inner one gets retryButtonText with the notFoundText id, and its
        // result, cast to TextView, goes to the outer one with the retryButtonHolder id. That
        // result, cast to ViewGroup, goes to applyThemeToGroup with DEFAULT_MODE 0.
        AppUtils.applyThemeToGroup((ViewGroup) DrmFactory.setFontAndFind(1, (TextView) DrmFactory.setFontAndFind(1, (TextView) view.findViewById(R.id.retryButtonText), view, R.id.notFoundText), view, R.id.retryButtonHolder), WrongAccountFragment.DEFAULT_MODE);
        return view;
    }
}
