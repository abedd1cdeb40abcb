/*
 * Schedules and shows the app's local notifications through Android system services. createAlarm
 * pends a one-shot broadcast to a receiver class, carrying a string under NOTIFICATION_KEY. The
 * receiver is expected to read that key and call createNotification, which posts a notification
 * that opens an activity when tapped. Posted notifications are keyed by an int tag, which
 * cancelNotification uses to remove one, while cancelAll removes them all. Each method fetches its
 * system service first and does nothing when that service is null.
 */
package com.gs.android.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.gs.android.Utils;

import java.util.Calendar;

public class LocalNotification
{
    ////////////
    // static //
    ////////////

    public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";

    /**
     * Millisecond constants for relative delays, so MILLIS_IN_DAY is 1000*60*60*24 = 86,400,000.
     * The first product is computed in int and widened to long, which stays well inside int range.
     */
    public static final long MILLIS_IN_MINUTE = 1000 * 60;
    public static final long MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
    public static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;

    /**
     * Schedules a broadcast to receiverClass at the absolute time notifyAt, carrying notificViewS
     * under NOTIFICATION_KEY. Request code 0 and the receiver class make every such PendingIntent
     * match, whatever the extras, so set() replaces any earlier alarm for that receiver, and
     * FLAG_UPDATE_CURRENT hands it the new extras.
     */
    public static void createAlarm( final Context context, final Class receiverClass, final String notificViewS, final Calendar notifyAt )
    {
        // register intent
        //
        final Intent intent = new Intent( context, receiverClass );
        intent.putExtra( NOTIFICATION_KEY, notificViewS );
        final PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

        // pend alarm manager
        //
        final AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        if ( am != null )
        {
            // The Calendar already holds an absolute wall-clock instant, so it goes straight to
            // RTC_WAKEUP, which wakes the device when the alarm fires.
            final long timeInMillis = notifyAt.getTimeInMillis();
            am.set( AlarmManager.RTC_WAKEUP, timeInMillis, sender );
            Utils.LOG( "LocalNotification for " + receiverClass + " pended at " + notifyAt );
        }
    }

    /**
     * Schedules the same broadcast as the Calendar overload, with the same request code 0 and
     * receiver, so it also replaces any earlier alarm for that receiver. Here the fire time is a
     * delay counted from the current wall clock.
     */
    public static void createAlarm( final Context context, final Class receiverClass, final String notificViewS, final long notifyAfterMillis )
    {
        // register intent
        //
        final Intent intent = new Intent( context, receiverClass );
        intent.putExtra( NOTIFICATION_KEY, notificViewS );
        final PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

        // pend alarm manager
        //
        final AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        if ( am != null )
        {
            final long systemMillis = System.currentTimeMillis();
            // Example: with notifyAfterMillis = MILLIS_IN_DAY and now = T, when = T + 86,400,000,
            // the same clock time tomorrow. RTC_WAKEUP measures wall-clock time, so a change to
            // the device clock shifts when the alarm fires.
            final long when = systemMillis + notifyAfterMillis;
            am.set( AlarmManager.RTC_WAKEUP, when, sender );
            // Logs the relative delay in milliseconds, not the resulting fire time.
            Utils.LOG( "LocalNotification for " + receiverClass + " pended at " + notifyAfterMillis );
        }
    }

    /**
     * Posts a notification with the default notification sound that is removed when tapped and
     * then launches activityClass. The tag is both the PendingIntent request code and the notify
     * id, so posting again with the same tag replaces the shown notification, and
     * cancelNotification with that tag removes it.
     */
    public static void createNotification( final Context context, final Class activityClass, final int tag, final String title, final String text, final int iconRes )
    {
        // retrieve notification manager
        //
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        if ( notificationManager != null )
        {
            // intent
            //
            final Intent intent = new Intent( context, activityClass );
            // SINGLE_TOP reuses the activity when it is already on top of its task, handing it the
            // intent through onNewIntent instead of creating a new instance.
            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // pending intent
            //
            // The tag as request code gives each notification its own one-shot PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getActivity( context, tag, intent, PendingIntent.FLAG_ONE_SHOT );

            // builder
            //
            final Notification.Builder builder = new Notification.Builder( context )
                    .setContentIntent( pendingIntent )
                    .setContentTitle( title )
                    .setContentText( text )
                    .setSmallIcon( iconRes )
                    .setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) )
                    .setAutoCancel( true );

            // notification
            //
            final Notification notification = builder.getNotification();

            // show notification
            //
            notificationManager.notify( tag, notification );
        }
    }

    /**
     * Removes every notification this app has posted, whatever its tag. Pended alarms are left in
     * place.
     */
    public static void cancelAll( final Context context )
    {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        if ( notificationManager != null )
        {
            notificationManager.cancelAll();
        }
    }

    /**
     * Removes only the notification posted with this tag, matching the id that createNotification
     * passes to notify.
     */
    public static void cancelNotification( final Context context, final int tag )
    {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        if ( notificationManager != null )
        {
            notificationManager.cancel( tag );
        }
    }
}
