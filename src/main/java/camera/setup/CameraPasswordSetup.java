/*
 * Drives root-password creation and login for this camera over digest HTTP. applyAddress stores
 * the address and probes the root-password CGI. loginCallback has two branches: onNotActivated
 * asks the user for a new password, and onActivated fetches device parameters. showPasswordDialog
 * picks its text and type from device.loginRequired. The dialog result either sends a password
 * update, retries onActivated with the typed password, or reports cancellation to resultListener.
 * handleResponse turns empty or failed replies into onLoginResult calls.
 */
package camera.setup;

import android.net.Uri;
import android.widget.EditText;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import callbacks.SetupAction;
import app.cache.events.CaSetupCallback;
import crashlytics.CrashlyticsHandler;
import app.device.CameraDevice;
import app.device.DeviceEventRelay;
import app.login.CameraConfigResultListener;
import app.login.LoginCallback;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.HikCameraSetup;

import java.net.InetAddress;

public class CameraPasswordSetup extends DeviceEventRelay
{
  /**
   * May be null; the dialog code checks it before each cancellation call, and onActivated reaches
   * it only through an instanceof test.
   */
  public final LoginCallback resultListener;
  /**
   * onNotActivated clears the login requirement and the stored password, then prompts. onActivated
   * marks login as required and configuring, then requests the parameter groups.
   */
  public final HikCameraSetup.SetupStep loginCallback;
  /**
   * When true, the create-password prompt shows the weak-password message instead of the normal
   * one.
   */
  public boolean passwordWeak =false;
  
  public CameraPasswordSetup(BaseCameraActivity activity, CameraDevice cameraDevice, LoginCallback listener)
  {
    super(activity, cameraDevice, null);
    this.resultListener = listener;
      this.loginCallback = new HikCameraSetup.SetupStep()
    {
      @Override
      public void onNotActivated()
      {
        CameraDevice camera = CameraPasswordSetup.this.device;
        // With loginRequired false, showPasswordDialog opens the create-password variant.
        camera.loginRequired = false;
        camera.password = null;
        showPasswordDialog();
      }

      @Override
      public void onActivated()
      {
        CameraDevice camera = CameraPasswordSetup.this.device;
        camera.loginRequired = true;
        camera.configuring = true;
          // Only listeners that also implement CameraConfigResultListener are told that
          // configuration started.
          if(CameraPasswordSetup.this.resultListener instanceof CameraConfigResultListener) {
              ((CameraConfigResultListener) CameraPasswordSetup.this.resultListener).onConfigStarted();
          }
          CameraPasswordSetup setup = CameraPasswordSetup.this;

          DigestHttpClient request = createRequest();
          // Requests the Brand, Properties, Network and System groups; the reply goes to
          // CrashlyticsHandler with code 3.
          String paramsPath = "/axis-cgi/param.cgi?action=list&group=Brand,Properties,Network,System";
          request.sendWithBody("GET", paramsPath, null, null, new CrashlyticsHandler(setup, 3));
      }
    };
  }
  
  public final DigestHttpClient createRequest()
  {
    // Each call builds a new client for the current device, using HTTP/1.0 and a 2000 ms timeout.
    DigestHttpClient client = new DigestHttpClient(this.device);
    client.protocol = "HTTP/1.0";
    client.timeout = 2000;
    return client;
  }
  
  public final void handleResponse(LoginCallback callback, String response)
  {
    // A null or empty reply is reported with every flag false.
    if ((response == null) || (response.isEmpty()))
    {
      callback.onLoginResult(false, false, false, null);
      return;
    }
    // The second flag is false only if "401 Unauthorized" appears. The third is false only if both
    // "subStatusCode" and "notActivated" appear. For example, a 401 page without those words gives
    // (false, false, true, null).
    boolean authorized = !response.contains("401 Unauthorized");
    callback.onLoginResult(false, authorized, !response.contains("subStatusCode") || !response.contains("notActivated"), null);
    // An unauthorized reply reopens the dialog so the user can enter the password again.
    if(!authorized){
      showPasswordDialog();
    }
  }
  
  public final boolean isOkResponse(String response)
  {
    // Only a non-empty reply whose text contains "200 OK" anywhere counts as success.
    return (response != null) && (!response.isEmpty()) && (response.contains("200 OK"));
  }
  
  /**
   * In create mode, the message is the weak-password text when passwordWeak is set. Any "%s" in
   * the message is replaced with device.name.
   */
  public final void showPasswordDialog() {
          // dialog type 21 asks for the existing password, 20 for a new one
          eventSink.showDialogWithListener(AppUtils.getLocalizedString(eventSink, device.loginRequired ? R.string.login_required : R.string.set_camera_password), AppUtils.getLocalizedString(eventSink, device.loginRequired ? R.string.please_enter_password : (passwordWeak ? R.string.password_too_weak : R.string.create_password_new_cameras)).replace("%s", device.name), device.loginRequired ? 21 : 20, new PopupDialogFragment.DialogCallback() {
              @Override
              public void onShown() {

              }

              @Override
              public void onResult(int result) {
                  // Create branch: result 0 or an empty field cancels. Result 1 stores root with
                  // the entered password and sends the update. Any other result cancels.
                  if (!device.loginRequired) {
                      EditText text = (EditText) eventSink.dialogFragment.content.findViewById(R.id.passwordEditText);
                      String passwordText = text.getText().toString();
                      if (result == 0 || passwordText.isEmpty()) {
                          if (resultListener != null)
                              resultListener.onLoginCancelled();
                      } else {

                          if (result == 1) {

                              device.username2 = "root";
                              device.password = passwordText;
                              if (device.password == "") {
                                  showPasswordDialog();
                              } else {
                                  // The password is URI-encoded into the query string, and the
                                  // reply goes to SetupAction with code 10.
                                  String str = String.format("/axis-cgi/pwdroot/pwdroot.cgi?action=update&user=root&pwd=%s", Uri.encode(device.password));
                                  DigestHttpClient request = createRequest();
                                  request.sendWithBody("GET", str, null, null, new SetupAction(CameraPasswordSetup.this, 10));
                              }
                          } else {
                              if (resultListener != null)
                                  resultListener.onLoginCancelled();
                          }
                      }
                  } else {
                      // Login branch: result 0 cancels. Result 1 stores root with the typed text,
                      // even if empty, and reruns onActivated so the parameter request uses those
                      // credentials. Other results cancel.
                      EditText text = (EditText) eventSink.dialogFragment.content.findViewById(R.id.passwordEditText);
                      String passwordText = text.getText().toString();
                      if (result == 0) {
                          if (resultListener != null)
                              resultListener.onLoginCancelled();
                      } else {

                          if (result == 1) {

                              device.username2 = "root";
                              device.password = passwordText;
                              loginCallback.onActivated();
                          } else {
                              if (resultListener != null)
                                  resultListener.onLoginCancelled();
                          }
                      }
                  }
              }
          });
  }
  
  public final void applyAddress(HikCameraSetup.AddressCallback callback, InetAddress address)
  {
    // The address is set on the device before the client is built from it and the probe is sent.
    this.device.inetAddress = address;
    DigestHttpClient client = createRequest();
    client.sendWithBody("GET", "/axis-cgi/rootpwdsetvalue.cgi", null, null, new CaSetupCallback(this, callback, address, 3));
  }
}
