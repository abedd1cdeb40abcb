/*
 * Posts and removes status-bar notifications through the system NotificationManager, fetched from
 * the given activity on each call. An int id links the calls: createNotification posts under it
 * and cancelNotification removes by it. Each method silently does nothing when no manager is
 * returned.
 */
package com.gs.android.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Local Notifications Helper
 */
public class LocalNotificationsHelper {

    /**
     * Private constructor keeps the class to static use only.
     */
    private LocalNotificationsHelper() {

    }

    public static void createNotification(Activity activity, int id, String title, String text, int drawableSmall, long when){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Targets the caller's own activity class, so tapping the notification reopens that
            // activity.
            Intent notificationIntent = new Intent(activity, activity.getClass());
            // The id as request code gives each notification its own PendingIntent; FLAG_ONE_SHOT
            // lets it be sent once.
            PendingIntent contentIntent = PendingIntent.getActivity(activity, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder builder = new Notification.Builder(activity)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(drawableSmall)
                    .setAutoCancel(true)
                    .setWhen(when);

            Notification notification = builder.getNotification();

            // Posting again with an id already shown replaces that notification instead of adding
            // another.
            notificationManager.notify(id, notification);
        }
    }

    public static void cancelAll(Activity activity) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Removes only the notification posted under this id; an unknown id has no effect.
     */
    public static void cancelNotification(Activity activity, int id) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }
}
