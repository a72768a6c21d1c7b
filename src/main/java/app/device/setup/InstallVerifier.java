/*
 * Polls the adapter's bootstrap status once per thread. From the health check it returns, it
 * either finishes the install, fails it, or sleeps and starts a new verification thread through
 * CloudInstaller.startVerification. The installer's attempts counter carries across these threads
 * and ends retrying once it passes 10.
 */
package app.device.setup;

import app.account.AccountManager;
import app.account.ApiClient;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.device.CameraDevice;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class InstallVerifier extends Thread
{
	    /**
	     * Shared installer whose attempts counter, adapter and analytics every retry thread reads
	     * and updates.
	     */
	    public final CloudInstaller installer;
	 
	    public InstallVerifier(CloudInstaller cloudInstaller)
	    {
	        installer = cloudInstaller;
	    }
	
	    @Override
	    public void run()
	    {
	        // GET of the status for the adapter serial; what happens next depends on the
	        // health_check object in the body.
	        ApiClient.Response response = ApiClient.executeRequest(String.format("%s/deviceBootstrap/%s/status", CloudInstaller.API, installer.adapter.serialNumber), null, "GET", null, null);
	        // check records whether the health check was tested; passed records only that a
	        // health_check object was read, not that it succeeded.
	        boolean check = false;
	        boolean passed = false;
	        JSONObject json;
	        JSONObject healthCheck = null;
	        if (AppUtils.isHttpSuccess(response.statusCode))
	        {
	            String.format("Response: %s, %s", response.statusCode, response.body);
	            try
	            {
	                json = new JSONObject(response.body);
	                if(json.has("health_check"))
	                {
	                    healthCheck = json.getJSONObject("health_check");
	                    passed = true;
	                    check = healthCheck.optBoolean("tested");
	                    boolean configured = healthCheck.optBoolean("configured");
	                    boolean authorised = healthCheck.optBoolean("authorised");
	                    boolean reachable = healthCheck.optBoolean("reachable");
	                    // Every health check read is queued as a setup event, whatever its flags.
	                    installer.analytics.getConnection().queueEvent(installer.analytics.getConnection().eventBuilder.settingsEvent("cloud_adapter_health_check", healthCheck), true);
	                    // Only tested checks count toward attempts; an untested one falls through
	                    // to the 3 second retry below without counting.
	                    if(check)
	                    {
	                        installer.attempts++;
	                        // Configured and authorised but not reachable retries every 10
	                        // seconds; the failure message comes at the eleventh counted attempt.
	                        if (configured && authorised)
	                        {
	                            if (!reachable)
	                            {
	                                if (installer.attempts > 10)
	                                {
	                                    String message = String.format(PelvilorApplication.appContext.getString(R.string.xvr_finished_installing_cannot_connect), AppUtils.getAppLabel(), installer.adapter.hostname);
	                                    CloudInstaller.failWithMessage(installer, message);
	                                }
	                                else
	                                {
	                                    try
	                                    {
	                                        Thread.sleep(10000);
	                                    }
	                                    catch (InterruptedException ex)
	                                    {
	                                    }
	                                    CloudInstaller.startVerification(installer);
	                                }
	                            }
	                            else
	                            {
	                                // Success: waits 30 seconds, since the empty list never takes
	                                // the longer wait, refreshes the account's devices and status,
	                                // then reports completion over the active-channel copies.
	                                installer.analytics.logAction("verify_install_success");
	                                installer.waitForCameras(new ArrayList<CameraDevice>());
		                                AccountManager.instance.login();
		                                AccountManager.instance.refreshVisibleDevices();
		                                AccountManager.instance.refreshDeviceInfo();
		                                AccountManager.instance.fetchCameraStatus(AccountManager.instance.visibleDevices);
	                                installer.reportInstallComplete(installer.expandChannels());
	                            }
	                        }
	                        else
	                        {
	                            // Not configured or not authorised: same limit and 10 second
	                            // retry, with a different failure message.
	                            if (installer.attempts > 10)
	                            {
	                                String message = String.format(PelvilorApplication.appContext.getString(R.string.not_configured_properly), installer.adapter.hostname);
	                                CloudInstaller.failWithMessage(installer, message);
	                            }
	                            else
	                            {
	                                try
	                                {
	                                    Thread.sleep(10000);
	                                }
	                                catch (InterruptedException ex)
	                                {
	                                }
	                                CloudInstaller.startVerification(installer);
	                            }
	                        }
	                    }
	                }
	            }
	            catch (JSONException e)
	            {
	                e.toString();
	            }
	        }
	        // No health check was read, because the request failed, the body had no health_check,
	        // or parsing failed first. These cases also count as attempts and retry after 6
	        // seconds.
	        if(passed == false)
	        {
	            installer.attempts++;
	            if (installer.attempts > 10)
	            {
	                String message = String.format(PelvilorApplication.appContext.getString(R.string.xvr_finished_installing_cannot_connect), AppUtils.getAppLabel(), installer.adapter.hostname);
	                CloudInstaller.failWithMessage(installer, message);
	                installer.analytics.logAction("verify_install_failed");
	            }
	            else
	            {
	                try
	                {
	                    Thread.sleep(6000);
	                }
	                catch (InterruptedException ex)
	                {
	                }
	                CloudInstaller.startVerification(installer);
	            }
	        }
	        else if(check == false)
	        {
	            // A health check was read but not yet tested: retry after 3 seconds without
	            // counting an attempt.
	            try
	            {
	                Thread.sleep(3000);
	            }
	            catch (InterruptedException ex)
	            {
	            }
	            CloudInstaller.startVerification(installer);
	        }
	    }
}
