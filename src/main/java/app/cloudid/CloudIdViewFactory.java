/*
 * Builds the cloud-id entry screen from its layout and styles its texts and search button.
 */
package app.cloudid;

import app.ui.DrmFactory;
import app.util.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class CloudIdViewFactory
        extends BaseViewHolder {
    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_na_enter_cloud_id, viewGroup, false);
        ((EditText) DrmFactory.setFontAndFind(2,
                (TextView) DrmFactory.setFontAndFind(1, (TextView) view.findViewById(R.id.searchButtonText), view,
                        R.id.enterCloudIdText), view, R.id.enterCloudId)).setTypeface(AppUtils.getTypefaceForStyle(1));
        AppUtils.applyThemeToGroup((ViewGroup) view.findViewById(R.id.searchButtonHolder), 0);
        return view;
    }
}
