/*
 * Shows one notification that summarises the latest messages. Each call pushes the message onto a
 * static list of at most five, newest first, and lists them in an inbox-style expanded view. The
 * notification opens the main activity with the push payload. It always uses id 1, so each call
 * replaces the previous notification instead of stacking a new one. The static state is shared by
 * all callers without synchronization.
 */
package app.account;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Objects;

import app.service.ServiceLocator;

public class Notifier {

    /**
     * The most recent notification messages, newest first
     */
    public static final ArrayList<String> recentTitles = new ArrayList<String>();

    //incrementing number shown on each notification
    public static int notificationId = 0;

    public static void showNotification(String message, String pushNotification, Context context) {
        //keep at most five recent messages
        if (recentTitles.size() == 5) {
            recentTitles.remove(4);
            recentTitles.add(0, message);
        } else
            recentTitles.add(0, message);

        // The activity starts in a fresh task, clearing any existing one, and receives the push
        // payload as an extra.
        Intent notificationIntent = new Intent(context, ActivityMainActivity.class).putExtra("pushNotification", pushNotification)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With request code 0 and FLAG_UPDATE_CURRENT, the pending intent's extras are replaced by
        // this latest payload. FLAG_IMMUTABLE is required from Android 12 onward.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //expanded notification style listing the recent messages
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle().setBigContentTitle("Home Viewer");
        for (String notificationTitle : recentTitles) {
            if (notificationTitle != null)
                inbox.addLine(notificationTitle);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Resources resources = PelvilorApplication.getInstance().getResources();
        // Throws NullPointerException if no ServiceLocator instance is available, so no
        // notification is shown.
        Objects.requireNonNull(ServiceLocator.getInstance());
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification).setColor(resources.getColor(R.color.pelvilor_grey))
                .setContentTitle("Home Viewer").setAutoCancel(true).setContentText(message);
        // Pre-increment, so the first notification shows 1 and the count rises with every call.
        notificationBuilder.setNumber(++notificationId).setGroup("group_key_notifications");
        // sound for notifications
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setPriority(NotificationCompat.PRIORITY_MAX);

        //channel to support oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "notification_channel";
            // Creating a channel with an existing ID does not duplicate it, so repeating this each
            // call is harmless. IMPORTANCE_HIGH governs Android O and later, and the priority
            // above governs older versions.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Home Viewer", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("");
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        notificationBuilder.setStyle(inbox).setContentIntent(contentIntent);

        // The fixed id 1 makes this replace whatever notification this method showed last.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
