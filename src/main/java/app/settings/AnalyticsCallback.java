/*
 * Handles the server's answer to the analytics toggle sent by AnalyticsSetting, and runs on the
 * main thread. A failed status shows an upgrade dialog, but only for 403. A success records the
 * requested state in the camera's cached config JSON, starts a background getconfig camera task
 * and refreshes the settings list. The setting, the camera and the requested state are fixed when
 * the callback is built, so a later change of the current device does not redirect it.
 */
package app.settings;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;

import app.util.AppUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsCallback implements Consumer<ApiClient.Response> {
   public final AnalyticsSetting setting;
   public final CameraDevice camera;
   /**
    * The state that was requested, not a value read back from the response; a success stores it as
    * 1 or 0.
    */
   public final boolean enabled;

   public AnalyticsCallback(AnalyticsSetting setting, CameraDevice camera, boolean enabled) {
      this.setting = setting;
      this.camera = camera;
      this.enabled = enabled;
   }

   @Override
   public final void accept(ApiClient.Response result) throws JSONException {
      ApiClient.Response response = result;
      // Failure codes other than 403 show nothing and leave camera.configJson unchanged.
      if (!AppUtils.isHttpSuccess(response.statusCode)) {
         // 403: analytics are not part of the current plan
         if (response.statusCode == 403) {
            BaseCameraActivity activity = setting.activity;
            activity.showDialog(AppUtils.getLocalizedString(activity, R.string.analytics_not_available),
                  AppUtils.getLocalizedString(setting.activity, R.string.please_upgrade_your_plan), 10);
         }
      } else {
         JSONObject config = camera.configJson;
         // Stored as an integer, 1 for on and 0 for off, and it replaces any earlier value under
         // the same key.
         config.put("analytics_enabled", enabled ? 1 : 0);
         camera.configJson = config;
         AccountManager accountManager = AccountManager.instance;
         boolean hasFreeSpace = AppUtils.hasFreeSpace;
         StringBuilder builder = new StringBuilder();
         // The URL is serverAddress + "/sendcameratask?action=getconfig&uid=" + deviceId +
         // "&token=" + authToken; it is subscribed without a consumer, so its response is ignored.
         builder.append(camera.serverAddress).append("/sendcameratask?action=").append("getconfig").append("&uid=");
         androidx.recyclerview.widget.RequestObservables.request("GET",
               builder.append(camera.deviceId).append("&token=").append(accountManager.authToken).toString(),
               null, null, null).subscribeOn(Schedulers.io()).subscribe();
         setting.activity.refreshAdapter();
      }
   }
}
