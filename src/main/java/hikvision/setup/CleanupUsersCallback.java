/*
 * Waits between the user deletions so they are spread out in time. The overall delay grows with
 * the number of users removed. It then logs back in, refreshes the devices and their status, and
 * queues a completion event. The event carries the device's name, address, lastSeen and user ids.
 * A non-OK reply only calls reportError.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.account.AccountManager;
import app.stream.MetadataUploader;
import app.util.AppUtils;

/**
 * Final setup step. It deletes leftover device users whose names start with "pelvilor", except
 * the user just created. It then refreshes the account, shows progress and sends a recorder_setup
 * event.
 */
public class CleanupUsersCallback implements ResponseHandler {

    public final RecorderSetup context;

    public CleanupUsersCallback(RecorderSetup context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        if (context.isOkResponse(response)) {
            DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
            String data = resp.body;

            // optJSONArray returns null when the device lists just one User, because a single user
            // arrives as an object. That case is handled by the else branch.
            JSONArray users = null;
            int delay = 0;
            try {
                JSONObject userList = XML.toJSONObject(data).getJSONObject("UserList");
                users = userList.optJSONArray("User");
                if (users != null) {
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        String username = user.getString("userName");
                        String id = user.getString("id");
                        // defaultDomain holds the username just created by UserAccountCallback, so
                        // it is never deleted here.
                        if (username.startsWith("pelvilor") && !username.equals(context.device.defaultDomain)) {
                            // The delay grows by 3 for each deletion, so the first, second and
                            // third deletions wait 3, 6 and 9 seconds.
                            delay += 3;
                            try { Thread.sleep(delay * 1000); } catch (InterruptedException e) { }
                            RecorderSetup.deleteUser(context, Integer.parseInt(id));
                        }
                    }
                } else {
                    JSONObject user = userList.getJSONObject("User");
                    String username = user.getString("userName");
                    String id = user.getString("id");
                    if (username.startsWith("pelvilor") && !username.equals(context.device.defaultDomain)) {
                        // delay is still 0 here, so this waits 3000 ms. Setting delay to 3
                        // afterwards makes the final wait 6 seconds.
                        try { Thread.sleep(delay + 3000); } catch (InterruptedException e) { }
                        RecorderSetup.deleteUser(context, Integer.parseInt(id));
                        delay = 3;
                    }
                }
            }
            catch (JSONException e) {
                e.toString();
                context.reportError(e.toString());
            }

            // The final wait is the last delay plus 3 seconds. With no deletions it is 3 s; with
            // two deletions from a list it is 6 + 3 = 9 s.
            delay += 3;
            try { Thread.sleep(delay * 1000); } catch (InterruptedException e) { }

            // The account and device data are refreshed so the newly set-up recorder shows up with
            // current status.
            AccountManager accountManager = AccountManager.instance;
            accountManager.login();
            accountManager.refreshVisibleDevices();
            accountManager.refreshDeviceInfo();
            accountManager.fetchCameraStatus(accountManager.visibleDevices);

            context.setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.finishing_setup));
            context.setProgress(0.95f);

            // log the analytics event
            JSONObject value = new JSONObject();
            try {
                value.put("action", "complete");
                value.put("name", context.device.name);
                value.put("identifier", context.device.ipAddress);
                // lastSeen is sent as the version, with an empty string when it is null.
                value.put("version", context.device.lastSeen == null ? "" : context.device.lastSeen);
                value.put("devices", RecorderSetup.getUserIds(context));
            }
            catch (JSONException e) {
                e.toString();
            }
            MetadataUploader uploader = MetadataUploader.instance;
            JSONObject event = uploader.eventBuilder.newEvent("recorder_setup");
            try {
                event.put("value", value);
            }
            catch (JSONException e) {
                e.getMessage();
            }
            // The completion event is queued on the shared MetadataUploader, with the flag set to
            // true.
            uploader.queueEvent(event, true);

        }
        else { context.reportError(response); }
    }

}
