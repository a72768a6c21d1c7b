/*
 * Receives ADM messages through the nested Receiver, which routes ADM intents to this handler.
 * onRegistered sends a new registration ID through the static listener. onMessage shows a
 * notification only when the stored camera-activity flag is false and the user part of "u" equals
 * the last logged-in user. Registration errors and unregistration do nothing.
 */
package com.pelvilor.manythingviewer.Classes;

import app.account.Notifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class PelvilorADMMessageHandler extends ADMMessageHandlerBase {

  public PelvilorADMMessageHandler() {
    // The string is passed to the base class as this handler's name.
    super("PelvilorADMMessageHandler");
  }

  public static class Receiver extends ADMMessageReceiver {

    public Receiver() {
      // Binding the receiver to this class sends each ADM intent it gets to this handler.
      super(PelvilorADMMessageHandler.class);
    }
  }

  /**
   * Registration errors need no handling.
   */
  public void onRegistrationError(final String error) {
  }

  /**
   * Passes the new registration ID to the registrar for the amazon service.
   *
   * @param newRegistrationId the registration ID received
   */
  public void onRegistered(final String newRegistrationId) {
    // listener is static and assigned outside this class; while it is null the ID is dropped, and
    // a listener that is not a PushRegistrar makes the cast throw ClassCastException.
    if (listener != null) {
      ((PushRegistrar) listener).registerWithServer("amazon", newRegistrationId);
    }
  }

  /**
   * Unregistration needs no handling.
   */
  public void onUnregistered(final String oldRegistrationId) {
  }

  /**
   * Shows a notification for messages addressed to the last logged-in user,
   * unless the camera activity is active.
   *
   * @param intent the received message
   */
  public void onMessage(final Intent intent) {

    int id = Notifier.notificationId;

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // While the camera activity flag is set, incoming messages show nothing at all.
    boolean pref_value = sp.getBoolean("ActivityCameraActive", false);
    if (pref_value)
    {
      return;
    }

    final Bundle extras = intent.getExtras();
    String lastLoggedInUser = PreferenceManager.getDefaultSharedPreferences(this).getString("lastLoggedInUser", "null");


    if (!extras.isEmpty()) {
      boolean hasFreeSpace = true;
      try {
        // Probes whether the ADM class can be loaded; ClassNotFoundException sets the flag false.
        Class.forName("com.amazon.device.messaging.ADM");
      } catch (ClassNotFoundException e) {
        hasFreeSpace = false;
      }
      if (hasFreeSpace) {
        String message_user = extras.getString("u");
        if (message_user != null) {
          String[] user_cameradeviceid = message_user.split("\\.");
          String deviceid = user_cameradeviceid[1];
          String user = user_cameradeviceid[0];
          // Unlike the FCM handler, there is no fallback to a list of past users; only an exact
          // match with the last logged-in user shows a notification.
          if (lastLoggedInUser != null && !lastLoggedInUser.equals("null") && lastLoggedInUser.equals(user)) {
            Notifier.showNotification(extras.getString("alert"), message_user, this);
          }
        }
      } else {
        String message_user = extras.getString("u");
        if (message_user != null) {
          String[] user_cameradeviceid = message_user.split("\\.");
          String deviceid = user_cameradeviceid[1];
          String user = user_cameradeviceid[0];
          if (lastLoggedInUser != null && !lastLoggedInUser.equals("null") && lastLoggedInUser.equals(user)) {
            Notifier.showNotification(extras.getString("alert"), message_user, this);
          }
        }
      }
    }
  }

  public interface RegistrationListener {
  }

  /**
   * Shared by every handler instance, so whatever sets it affects all registrations.
   */
  public static RegistrationListener listener;
}
