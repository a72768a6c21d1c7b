/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. A data message whose "u"
 * field names a user shows a notification when that user is the last logged-in user. Otherwise it
 * shows one when the user is in the stored set of past users. A new token is stored and sent to
 * the logger server only while LoginSession has both a user id and a server.
 */
package com.pelvilor.manythingviewer.Classes;

import app.account.Notifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.Map;
import java.util.Set;

import app.stream.LoginSession;

import com.google.firebase.messaging.RemoteMessage;

/**
 * FirebaseMessagingService
 */
public class FCMMessagingService extends FirebaseMessagingService {

  /**
   * Method used for receiving messages from FCM.
   */
  @Override
  public void onMessageReceived(RemoteMessage message) {

    String from = message.getFrom();

    if (message.getData().size() > 0) {
      Map<String, String> data = message.getData();
      int id = Notifier.notificationId;
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext);
      // The string "null" is the default for no stored user, which the check below treats the same
      // as a real null.
      String lastLoggedInUser = sp.getString("lastLoggedInUser", "null");
      // "u" holds the user and the camera device id, separated by a dot
      String message_user = data.get("u");
      if (message_user != null) {
        // The dot is escaped because a bare "." regex matches any character; "user1.42" gives user
        // "user1" and device "42".
        String[] user_cameradeviceid = message_user.split("\\.");
        String deviceid = user_cameradeviceid[1];
        String user = user_cameradeviceid[0];
        // True when there is no last user or a different one, and only then is the stored set of
        // past users consulted.
        if (lastLoggedInUser == null || lastLoggedInUser.equals("null") || !lastLoggedInUser.equals(user)) {
          Set<String> userlist = sp.getStringSet("lastLoggedInUsers", null);
          if (userlist != null) {
            // A Set holds no duplicates, so this shows at most one notification.
            for (String luser : userlist) {
              if (luser.equals(user)) {
                Notifier.showNotification(data.get("alert"), message_user, PelvilorApplication.appContext);
              }
            }
          }
        } else {
          Notifier.showNotification(data.get("alert"), message_user, PelvilorApplication.appContext);
        }
      }
    }

    if (message.getNotification() != null) {
      String notificationData = message.getNotification().getTitle();
    }
  }

  /**
   * Registers a new push token with the logger server while a user is logged in.
   */
  @Override
  public void onNewToken(String registrationId) {

    String userId = LoginSession.instance.userId;
    String loggerServer = LoginSession.instance.loggerServer;
    // Empty strings count as missing, so the token is registered only when both values hold text.
    boolean loggedIn = (userId != null && !userId.isEmpty());
    boolean haveServer = (loggerServer != null && !loggerServer.isEmpty());

    if (loggedIn && haveServer) {
      Context context = PelvilorApplication.appContext;
      PushRegistrar registrar = new PushRegistrar(context, userId, loggerServer);
      // The token is stored locally before it is registered under the "google" service name.
      registrar.storeRegistrationId(context, registrationId);
      registrar.registerWithServer("google", registrationId);
    }
  }
}
