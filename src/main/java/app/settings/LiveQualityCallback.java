/*
 * Handles the live-quality PATCH response on the main thread. On failure it writes the value
 * captured before the change back into the camera's LiveVideoQuality preference, undoing the local
 * write made before sending. On success it starts a background getconfig camera task and ignores
 * that task's response. In both cases the settings list is then refreshed.
 */
package app.settings;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;

import app.util.AppUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class LiveQualityCallback implements Consumer<ApiClient.Response> {
   public final LiveQualitySetting setting;
   public final CameraDevice camera;
   public final boolean previousQuality;

   public LiveQualityCallback(LiveQualitySetting setting, CameraDevice camera, boolean previousQuality) {
      this.setting = setting;
      this.camera = camera;
      this.previousQuality = previousQuality;
   }

   @Override
   public final void accept(ApiClient.Response result) {
      ApiClient.Response response = result;
      if (!AppUtils.isHttpSuccess(response.statusCode)) {
         // request failed: restore the previous local value
         CameraSettingsManager.prefsFor(camera).edit().putBoolean("LiveVideoQuality", previousQuality).commit();
         setting.activity.refreshAdapter();
      } else {
         AccountManager accountManager = AccountManager.instance;
         boolean hasFreeSpace = AppUtils.hasFreeSpace;
         StringBuilder builder = new StringBuilder();
         builder.append(camera.serverAddress).append("/sendcameratask?action=").append("getconfig").append("&uid=");
         androidx.recyclerview.widget.RequestObservables.request("GET",
               builder.append(camera.deviceId).append("&token=").append(accountManager.authToken).toString(),
               null, null, null).subscribeOn(Schedulers.io()).subscribe();
         setting.activity.refreshAdapter();
      }
   }
}
