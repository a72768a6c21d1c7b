/*
 * Defers small UI and device actions behind one Runnable. The constructor stores a target and a
 * task number, and run casts the target to the type that number expects and performs one action on
 * it. Task numbers 0 to 9 each have their own case, and any other number runs the unlink step on
 * an UnlinkPresenter. If the target's type does not match its task number, run throws
 * ClassCastException.
 */
package media;

import app.account.AccountManager;
import app.alertrules.AlertRulesFragment;
import app.alertrules.AlertRulesHeaderPresenter;
import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import connection.ConnectionManager;
import app.device.CameraDevice;
import app.util.AppUtils;
import shadow.IotShadowManager;
import app.evvinor.ui.AddOnvifViaIpFragment;
import app.evvinor.ui.CameraSelectFragment;
import app.evvinor.ui.InstallationProgressFragment;
import app.evvinor.ui.VideoFragment;
import cloud.pelrerix.UnlinkPresenter;
import cloud.pelrerix.UnlinkResultHandler;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import media.w1_2;

// Runs one of several deferred tasks on its target, selected by taskType.
public final class DispatchRunnable implements Runnable {

   public final int taskType;
   public final Object target;

   public DispatchRunnable(Object target, int taskType) {
      this.taskType = taskType;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.taskType) {
         case 0:
            ((w1_2) this.target).d();
            return;
         case 1:
            // Counts down under the monitor of recorder.a. Nothing happens once l is set;
            // otherwise k is decremented. Only the run that brings k to exactly zero calls a(),
            // and going below zero stores an IllegalStateException in m. Example: with k = 2, the
            // first run leaves 1, the second reaches 0 and calls a(), and a third records the
            // exception.
            q2.g_2 recorder = (q2.g_2) this.target;
            Object lock = recorder.a;
            synchronized (lock) {
               if (recorder.l) {
                  return;
               } else {
                  long timeoutInMs = recorder.k - 1L;
                  recorder.k = timeoutInMs;
                  if (timeoutInMs > 0L) {
                     return;
                  }

                  if (timeoutInMs < 0L) {
                     final IllegalStateException startException = new IllegalStateException();
                     Object onErrorLockObject = recorder.a;
                     // Entering the same monitor again is allowed because Java monitors are
                     // reentrant.
                     synchronized (onErrorLockObject) {
                        recorder.m = startException;
                     }
                  } else {
                     recorder.a();
                  }

                  return;
               }
            }
         case 2:
            androidx.appcompat.app.AppCompatActivity activity = (ActivityCoverFlowStream) this.target;
            ((ImageView) activity.findViewById(R.id.britetor_icon)).setImageResource(R.drawable.empty_brain);
            return;
         case 3:
            ActivityCoverFlowStream stream = (ActivityCoverFlowStream) this.target;
            stream.swipeRefresh.setRefreshing(false);
            // With no filter selected, the message is always hidden. With filters, an empty event
            // list on the current device shows and logs the no-match text; otherwise the event
            // count is logged and the message is hidden.
            if (stream.selectedFilters.size() >= 1) {
               if (((ArrayList) BaseCameraActivity.currentDevice.events).size() < 1) {
                  stream.messageText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.britetor_no_matching_events));
                  stream.trackEvent("message_no_matching_events", (JSONObject)null);
                  stream.messageText.setVisibility(View.VISIBLE);
               } else {
                  try {
                     final JSONObject event = new JSONObject();
                     event.put("events_count", ((ArrayList) BaseCameraActivity.currentDevice.events).size());
                     stream.trackEvent("load_events_success", event);
                  } catch (JSONException e) {
                      e.toString();
                  }
                  stream.messageText.setVisibility(View.INVISIBLE);
               }
            } else {
               stream.messageText.setVisibility(View.INVISIBLE);
            }

            return;
         case 4:
            WebView webView = ((ActivityWebScreens) this.target).webView;
            AccountManager instance = AccountManager.instance;
            // JSONObject.quote escapes each value into a quoted string literal so it can sit
            // inside the script; String.valueOf turns a null email or password into the text null.
            webView.loadUrl("javascript:(function() { window.mobileAppLogin(" + JSONObject.quote(String.valueOf(instance.email)) + "," + JSONObject.quote(String.valueOf(instance.password)) + ")})()");
            return;
         case 5:
            BaseFragment alertsFragment = (AlertRulesFragment) this.target;
            ((AlertRulesHeaderPresenter) alertsFragment.viewHolder).footerText.setVisibility(View.INVISIBLE);
            // The list shows the presenter's rules, which a deletion has changed.
            ((android.widget.BaseAdapter) ((android.widget.ListView) ((AlertRulesHeaderPresenter) alertsFragment.viewHolder).view.findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
            return;
         case 6:
            AddOnvifViaIpFragment fragment = (AddOnvifViaIpFragment) this.target;
            fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string._continue));
            return;
         case 7:
            InstallationProgressFragment frag = (InstallationProgressFragment) this.target;
            frag.progressTextView.setText(frag.getStringSafe(R.string.cameras_ready_to_view));
            return;
         case 8:
            ((CameraSelectFragment) this.target).cameraAdapter.notifyDataSetChanged();
            return;
         case 9:
            ((VideoFragment) this.target).mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
            return;
         default:
            // Marks the presenter as uninstalling and logs the timeout. It then publishes an
            // uninstall shadow through the host, which must be an IotShadowManager, and calls
            // finishUnlink straight away rather than from UnlinkResultHandler.
            UnlinkPresenter presenter = (UnlinkPresenter) this.target;
            presenter.uninstalling = true;
            presenter.getCallback().logMessage("unlink_adapter", "uninstall_action_adapter_timeout");
            ConnectionManager connection = presenter.getHost();
            String shadowJson = CameraDevice.buildUninstallShadow(null).toString();
            UnlinkResultHandler resultHandler = new UnlinkResultHandler(presenter);
            ((IotShadowManager) connection).publishUpdate(shadowJson, resultHandler);
            presenter.finishUnlink();
            return;
      }
   }
}
