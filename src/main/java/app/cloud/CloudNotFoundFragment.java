/*
 * Shows the screen for a failed cloud ID lookup. It fills the ID field from the presenter's device
 * and picks its heading and message from errorCode. createPresenter builds a
 * CloudNotFoundPresenter over the host's DevicePresenter. The presenter reports back through the
 * CloudNotFoundView methods below, which become message dialogs or calls on the host. The host
 * held in callbacks must be a DeviceListView, since several methods cast it.
 */
package app.cloud;

import app.alertrules.RowClickListener;
import app.devices.DeviceListView;
import dialog.MessageDialogFragment;
import app.presenter.Presenter;
import app.ui.BaseFragment;
import app.util.AppUtils;
import views.ViewHolder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class CloudNotFoundFragment extends BaseFragment implements CloudNotFoundView
{
	public static final int DEFAULT_CODE = 0;
	/**
	 * Read only in onViewReady, so it must be set before the view is ready. Left at DEFAULT_CODE
	 * it matches none of 500, 404 or 400 and gets the not-found text.
	 */
	public int errorCode = DEFAULT_CODE;
	public View.OnClickListener searchClickListener = new RowClickListener(this, 7);

	@Override
	public void onViewReady(View view)
	{
		EditText editText = view.findViewById(R.id.enterCloudId);
		// The cast holds because createPresenter always returns a CloudNotFoundPresenter.
		editText.setText(((CloudNotFoundPresenter)presenter).getDevice().serialNumber);

		View searchButton = view.findViewById(R.id.searchButtonHolder);
		searchButton.setOnClickListener(searchClickListener);

		TextView topText = view.findViewById(R.id.notFoundTopText);
		// A default heading; the 400 and fallback branches below replace it.
		topText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.error));

		if(errorCode == 500)
		{
			TextView text = view.findViewById(R.id.notFoundText);
			text.setText(getStringSafe(R.string.na_our_servers_are_not_responding));
		}
		else if(errorCode == 404)
		{
			TextView text = view.findViewById(R.id.notFoundText);
			text.setText(getStringSafe(R.string.na_please_check_you_have_typed_cloud_id_correctly));
		}
		else if(errorCode == 400)
		{
			topText = view.findViewById(R.id.notFoundTopText);
			topText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_adapter_not_found));

			TextView text = view.findViewById(R.id.notFoundText);
			// The localized text is a format pattern, and the device serial number fills its
			// placeholder.
			text.setText(String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_could_not_found_cloud_id), ((CloudNotFoundPresenter)presenter).getDevice().serialNumber));

		}
		else
		{
			// Same output as the 400 case, so any unlisted code, such as 0 or 503, reads as an ID
			// that was not found.
			topText = view.findViewById(R.id.notFoundTopText);
			topText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_adapter_not_found));

			TextView text = view.findViewById(R.id.notFoundText);
			text.setText(String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_could_not_found_cloud_id), ((CloudNotFoundPresenter)presenter).getDevice().serialNumber));
		}
	}

	@Override
	public Presenter createPresenter()
	{
		// Fails with a ClassCastException unless the host in callbacks is a DeviceListView.
		return new CloudNotFoundPresenter(this, ((DeviceListView)callbacks).getDevicePresenter());
	}

	@Override
	public ViewHolder createViewHolder()
	{
		return new CloudNotFoundPage();
	}

	@Override
	public void showStatusError(int statusCode)
	{
		((DeviceListView)callbacks).showProgress(statusCode);
	}

	@Override
	public void showError(int statusCode, String text)
	{
		// For example, 403 and "Forbidden" give the message "403: Forbidden", with no title.
		String fullText = statusCode + ": " + text;
		this.createDialog(null, fullText, 1, null);
	}

	@Override
	public void showEmptyCloudIdError()
	{
		String text = getStringSafe(R.string.please_enter_cloud_id);
		this.createDialog(null, text, 1, null);
	}

	@Override
	public void showConnectionError()
	{
		String title = getStringSafe(R.string.error);
		String message = getStringSafe(R.string.na_connection_error);
		this.createDialog(title, message, 1, null);
	}

	@Override
	public MessageDialogFragment getContainedView()
	{
		// The dialog has no title or message. It is returned so the caller can pass it to
		// setContainedView later.
		return this.createDialog(null, null, 0, null);
	}

	@Override
	public void showAccessDenied()
	{
		((DeviceListView)this.callbacks).hideLoading();
	}

	@Override
	public void setContainedView(MessageDialogFragment dialog)
	{
		// Takes away the dialog handed out by getContainedView.
		dismissChild(dialog);
	}

	@Override
	public void showLinkedAdapter()
	{
		((DeviceListView)this.callbacks).clearList();
	}

	@Override
	public int getDefaultMode()
	{
		// Always 0 for this screen.
		return 0;
	}
}
