/*
 * Joins the address and response callbacks to one CameraPasswordSetup. Once an address connects,
 * it requests the root-password CGI page. When the response arrives, it decides from the page's
 * redirect whether the camera already has a password, or hands the response to the setup's generic
 * handler.
 */
package camera.setup;

import app.device.control.ActivityCallbacks;
import hikvision.setup.HikCameraSetup;
import hikvision.setup.ResponseHandler;

public final class CameraPasswordCallback
    implements HikCameraSetup.AddressCallback, ResponseHandler
{
  public final CameraPasswordSetup setup;
  
  public CameraPasswordCallback(CameraPasswordSetup setup)
  {
    this.setup = setup;
  }

  @Override
  public void onAddressConnected()
  {
    CameraPasswordSetup setup = this.setup;
    setup.createRequest().sendWithBody("GET", "/axis-cgi/rootpwdsetvalue.cgi", null, null, new ActivityCallbacks(setup, 6));
  }
  
  @Override
  public void onResponse(String response)
  {
    CameraPasswordSetup setup = this.setup;
    if (setup.isOkResponse(response))
    {
      // A refresh redirect to either page means a password is already set, which leads to the
      // login path. Any other 200 reply leads to the create-password path.
      if ((response.contains("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=/index.shtml\">")) || (response.contains("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=/admin/users.shtml\">")))
        setup.loginCallback.onActivated();
      else
        setup.loginCallback.onNotActivated();
      return;
    }

    // Empty or non-200 replies go to handleResponse, which reports the login result and may reopen
    // the dialog.
    setup.handleResponse(setup.resultListener, response);
  }
}
