/*
 * Receives the broadcasts pended by LocalNotification.createAlarm and walks a fixed chain of
 * reminder stages. Each stage name read from NOTIFICATION_KEY first clears the app's shown
 * notifications, then posts that stage's text with the stage number as tag. Every stage but the
 * last then pends the next one: ALARM_0 leads to ALARM_1 a day later, ALARM_1 to ALARM_2 a day
 * later, and ALARM_2 to ALARM_3 four days later.
 */
package com.soltanex.jelly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gs.android.Utils;
import com.gs.android.notifications.LocalNotification;
import com.soltanex.jellypuzzle.R;

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String ALARM_0 = "ALARM_0";
    public static final String ALARM_1 = "ALARM_1";
    public static final String ALARM_2 = "ALARM_2";
    public static final String ALARM_3 = "ALARM_3";
    
    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        Utils.LOG( "AlarmReceiver::onReceive" );

        // cancel all local notifications
        //
        LocalNotification.cancelAll( context );

        // A string that matches no stage name posts nothing and pends no further alarm.
        final String notificViewS = intent.getStringExtra( LocalNotification.NOTIFICATION_KEY );

        if ( notificViewS.equals( ALARM_0 ) )
        {
            LocalNotification.createNotification( context, JellyActivity.class, 0, Utils.getString( context, "app_name" ), Utils.getString( context, "local_notification_0" ), R.drawable.icon );
            LocalNotification.createAlarm( context, AlarmReceiver.class, ALARM_1, LocalNotification.MILLIS_IN_DAY );
        }
        else if ( notificViewS.equals( ALARM_1 ) )
        {
            LocalNotification.createNotification( context, JellyActivity.class, 1, Utils.getString( context, "app_name" ), Utils.getString( context, "local_notification_1" ), R.drawable.icon );
            LocalNotification.createAlarm( context, AlarmReceiver.class, ALARM_2, LocalNotification.MILLIS_IN_DAY );
        }
        else if ( notificViewS.equals( ALARM_2 ) )
        {
            LocalNotification.createNotification( context, JellyActivity.class, 2, Utils.getString( context, "app_name" ), Utils.getString( context, "local_notification_2" ), R.drawable.icon );
            // The final gap is four days: 4 * 86,400,000 = 345,600,000 ms.
            LocalNotification.createAlarm( context, AlarmReceiver.class, ALARM_3, LocalNotification.MILLIS_IN_DAY*4 );
        }
        else if ( notificViewS.equals( ALARM_3 ) )
        {
            // Last stage: nothing further is pended, so the chain stops until JellyActivity starts
            // it again.
            LocalNotification.createNotification( context, JellyActivity.class, 3, Utils.getString( context, "app_name" ), Utils.getString( context, "local_notification_3" ), R.drawable.icon );
        }
    }
}
