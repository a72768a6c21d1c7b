package app.settings;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;

import app.util.AppUtils;

/**
 * Handles the live-quality PATCH response. Every non-success code rolls the local value back.
 */
public final class LiveQualityCallback implements kc.b_2 {
   public final LiveQualitySetting setting;
   public final CameraDevice camera;
   public final boolean previousQuality;

   public LiveQualityCallback(LiveQualitySetting setting, CameraDevice camera, boolean previousQuality) {
      this.setting = setting;
      this.camera = camera;
      this.previousQuality = previousQuality;
   }

   @Override
   public final void b(Object result) {
      ApiClient.Response response = (ApiClient.Response) result;
      if (!AppUtils.isSuccess(response.statusCode)) {
         // request failed: restore the previous local value
         CameraSettingsManager.prefsFor(camera).edit().putBoolean("LiveVideoQuality", previousQuality).commit();
         setting.activity.reloadSettings();
      } else {
         AccountManager accountManager = AccountManager.instance;
         boolean debug = AppUtils.debug;
         StringBuilder builder = new StringBuilder();
         // Same getconfig refresh as AnalyticsCallback, using
         // "<serverUrl>/sendcameratask?action=getconfig&uid=<uid>&token=<authToken>".
         builder.append(camera.serverUrl).append("/sendcameratask?action=").append("getconfig").append("&uid=");
         androidx.recyclerview.widget.b_2.c("GET",
               builder.append(camera.uid).append("&token=").append(accountManager.authToken).toString(),
               null, null, null).j(uc.a_2.b).g();
         setting.activity.onSettingsChanged();
      }
   }
}
