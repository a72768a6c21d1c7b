/*
 * A screen where the user types or picks a cloud id to link an adapter. It creates an
 * AdapterLinkPresenter and implements CloudIdView, mapping each presenter callback to a dialog or
 * a call on the host DeviceListView. onViewReady fills the entry field from the presenter's device
 * and builds the spinner from the distinct cloud ids of the account's devices.
 */
package app.cloudid;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.devices.DeviceListView;
import app.devices.DevicePresenterBase;
import app.ui.BaseFragment;
import app.ui.ClickHandler;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.EnterCloudId.CustomSpinner;
import com.pelvilor.manythingviewer.R;

import dialog.MessageDialogFragment;

import app.presenter.Presenter;
import views.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCloudIdFragment extends BaseFragment implements CloudIdView {
   public static final int SELECTION_NONE = 0;
   /**
    * Backs the spinner adapter and is read by position in CloudIdSpinnerListener; each onViewReady
    * rebuilds it.
    */
   public final ArrayList<String> cloudIds = new ArrayList();
   public View.OnClickListener searchClickListener = new ClickHandler(this, 9);

   @Override
   public void showError(int code, String message) {
      // The dialog shows the same communication error whatever code and message are passed; both
      // go only to the log.
      this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.na_couldnt_communicate), 1, null);
      DevicePresenterBase linkPresenter = (AdapterLinkPresenter)this.presenter;
      Objects.requireNonNull(linkPresenter);
      try {
         JSONObject properties = new JSONObject();
         properties.put("code", code);
         properties.put("error", message);
         // With no device, the logged cloud id is "not_found".
         properties.put("cloudid", linkPresenter.getDevice() != null ? linkPresenter.getDevice().serialNumber : "not_found");
         linkPresenter.getCallback().logInfo("enter_cloud_id_general_error", properties);
      } catch (JSONException e) {
         e.toString();
      }
   }

   @Override
   public void showEmptyCloudIdError() {
      this.createDialog(null, this.getStringSafe(R.string.please_enter_cloud_id), 1, null);
   }

   @Override
   public void onViewReady(View view) {
      ((EditText)view.findViewById(R.id.enterCloudId)).setText(((AdapterLinkPresenter)this.presenter).getDevice().serialNumber);
      view.findViewById(R.id.searchButtonHolder).setOnClickListener(this.searchClickListener);
      // Clearing first keeps a repeated onViewReady from duplicating entries.
      this.cloudIds.clear();
      ArrayList<String> ids = this.cloudIds;
      DevicePresenterBase linkPresenter = (AdapterLinkPresenter)this.presenter;
      Objects.requireNonNull(linkPresenter);
      ArrayList list = new ArrayList();
      // The HashSet drops duplicates, so devices with ids "A", "", "A" and "B" give the two
      // entries A and B, ordered by the set's iteration and not by the device list.
      HashSet set = new HashSet();
      // Collect the distinct, non-empty cloud ids of the known devices
      for (int i = 0; i < linkPresenter.getProvider().accountManager.devices.size(); i++) {
         CameraDevice device = linkPresenter.getProvider().accountManager.devices.get(i);
         String id = device.serialNumber;
         if (id != null && !id.isEmpty()) {
            set.add(device.serialNumber);
         }
      }
      list.addAll(set);
      ids.addAll(list);
      // With no ids the spinner is hidden.
      if (this.cloudIds.size() > 0) {
         ArrayAdapter adapter = new ArrayAdapter(this.requireContext(), android.R.layout.simple_spinner_item, this.cloudIds);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         ((CustomSpinner)view.findViewById(R.id.spinner)).setAdapter(adapter);
         ((CustomSpinner)view.findViewById(R.id.spinner)).setOnItemSelectedEvenIfUnchangedListener(new CloudIdSpinnerListener(this, view));
      } else {
         view.findViewById(R.id.spinner).setVisibility(View.GONE);
      }

      AnalyticsLogger.logPageView("add_ca_step1_v");
   }

   @Override
   public Presenter createPresenter() {
      return new AdapterLinkPresenter(this, ((DeviceListView)this.callbacks).getDevicePresenter());
   }

   @Override
   public ViewHolder createViewHolder() {
      return new CloudIdViewFactory();
   }

   @Override
   public int getDefaultMode() {
      return 0;
   }

   @Override
   public void showStatusError(int code) {
      ((DeviceListView)this.callbacks).showProgress(code);
   }

   @Override
   public void showConnectionError() {
      this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.na_connection_error), 1, null);
   }

   @Override
   public MessageDialogFragment getContainedView() {
      // Returns a new dialog with no title or message; ResultCallback stores it in the presenter's
      // pendingLink so setContainedView can later dismiss it.
      return this.createDialog(null, null, 0, null);
   }

   @Override
   public void showAccessDenied() {
      ((DeviceListView)this.callbacks).hideLoading();
   }

   @Override
   public void setContainedView(MessageDialogFragment dialogFragment) {
      // Receives the dialog stored in pendingLink when the link request was subscribed.
      this.dismissChild(dialogFragment);
   }

   @Override
   public void showLinkedAdapter() {
      ((DeviceListView)this.callbacks).clearList();
   }
}
