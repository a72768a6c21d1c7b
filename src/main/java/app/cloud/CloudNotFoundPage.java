/*
 * Builds the view for the cloud-not-found screen by inflating its layout, then applying text
 * styles and a theme to its widgets. The fragment then looks up the same ids to fill in text and
 * listeners.
 */
package app.cloud;

import app.ui.DrmFactory;
import app.util.AppUtils;
import views.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class CloudNotFoundPage extends BaseViewHolder
{
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_na_ca_not_found, container, false);

		TextView textView = view.findViewById(R.id.notFoundTopText);
		// Each setFontAndFind call gets the view found before it and returns the view with the
		// given id, so the lookups run as a chain.
		TextView notFoundText = (TextView) DrmFactory.setFontAndFind(2, textView, view, R.id.notFoundText);

		EditText editText = (EditText) DrmFactory.setFontAndFind(1, notFoundText, view, R.id.enterCloudId);
		editText.setTypeface(AppUtils.getTypefaceForStyle(1));

		TextView searchText = view.findViewById(R.id.searchButtonText);

		ViewGroup searchButton = (ViewGroup) DrmFactory.setFontAndFind(1, searchText, view, R.id.searchButtonHolder);
		// Themes the whole search button group, not just its label.
		AppUtils.applyThemeToGroup(searchButton, 0);

		return view;
	}
}
