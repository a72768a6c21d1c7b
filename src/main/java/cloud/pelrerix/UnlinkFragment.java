/*
 * Screen for a discovered adapter that offers to continue or to unlink it, backed by
 * UnlinkPresenter. onViewReady wires the two click handlers, fills the cloud id text and logs. The
 * presenter calls the show methods to open message dialogs for errors or success. getContainedView
 * and setContainedView let the presenter open an empty dialog while the unlink request runs and
 * dismiss it afterwards.
 */
package cloud.pelrerix;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.device.control.CallbackDispatcher;
import app.devices.DeviceListView;
import app.presenter.Presenter;
import app.ui.BaseFragment;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.util.AppUtils;
import views.ViewHolder;
import dialog.MessageDialogFragment;

public class UnlinkFragment extends BaseFragment implements UnlinkView {

  public static final int STATE_IDLE = 0;
  public View.OnClickListener continueListener = new ClickHandler(this, 8);
  public View.OnClickListener unlinkListener = new ClickDispatcher(this, 6);

  @Override
  public void showErrorDifferentAccount()
  {
    // Each error opens a dialog of type 1 with a localized message and no title.
    createDialog(null, AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_could_not_unlink_different_account), 1, null);
  }

  @Override
  public void showErrorNotFound()
  {
    createDialog(null, AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_could_not_unlink_not_found), 1, null);
  }

  @Override
  public void showErrorUnlink()
  {
    createDialog(null, AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_error_occured_when_unlink), 1, null);
  }

  @Override
  public void showUnlinkSuccess()
  {
    // The success dialog uses type 3, and CallbackDispatcher with code 17 handles its result.
    createDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_unlink_success),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_you_can_now_install), 3,
            new CallbackDispatcher(this, 17));
  }


  @Override
  public void onViewReady(View view) {
    // Clicks go to the holder views. The layout's cloud id text serves as a format pattern that is
    // filled with the device serial number. The cloud id JSON is then logged.
    view.findViewById(R.id.continueButtonHolder).setOnClickListener(continueListener);
    view.findViewById(R.id.unlinkButtonHolder).setOnClickListener(unlinkListener);
    ((TextView) view.findViewById(R.id.cloudidText)).setText(String.format(((TextView) view.findViewById(R.id.cloudidText)).getText().toString(), ((UnlinkPresenter) presenter).getDevice().serialNumber));
    ((UnlinkPresenter) presenter).getCallback().logInfo("adapter_ready", ((UnlinkPresenter) presenter).getCloudIdJson());
  }


  @Override
  public Presenter createPresenter()
  {
    // The presenter shares the host's device presenter, so callbacks must be a DeviceListView or
    // the cast fails.
    return new UnlinkPresenter(this, ((DeviceListView) callbacks).getDevicePresenter());
  }

  @Override
  public ViewHolder createViewHolder()
  {
    return new UnlinkViewFactory();
  }

  @Override
  public MessageDialogFragment getContainedView()
  {
    // UnlinkResultHandler calls this when the request subscribes. It opens an empty type 0 dialog,
    // which finishUnlink later hands back to setContainedView.
    return createDialog(null, null, 0, null);
  }

  @Override
  public void setContainedView(MessageDialogFragment dialog)
  {
    // Dismisses the dialog that was stored in the presenter's stepHolder.
    dismissChild(dialog);
  }


}
