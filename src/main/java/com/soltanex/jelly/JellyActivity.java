/*
 * Main game activity. Each time it starts, it clears shown notifications and restarts the reminder
 * chain at ALARM_0, one day out.
 */
package com.soltanex.jelly;

import android.content.Intent;
import android.os.Bundle;

import com.gs.android.Utils;
import com.gs.android.notifications.LocalNotification;

public class JellyActivity extends JellyBaseActivity
{
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Utils.LOG( "JellyActivity::onStart" );

        createNotifications();
    }

    @Override
    protected void onNewIntent( final Intent intent )
    {
        super.onNewIntent( intent );
    }

    /**
     * Every alarm to AlarmReceiver shares one PendingIntent identity, so this replaces whatever
     * stage was pending. Reminders therefore begin only after a full day in which the activity was
     * not started.
     */
    private void createNotifications()
    {
        // cancel all local notifications
        //
        LocalNotification.cancelAll( this );

        // create any new notification
        //
        LocalNotification.createAlarm( getBaseContext(), AlarmReceiver.class, AlarmReceiver.ALARM_0, LocalNotification.MILLIS_IN_DAY );
    }
}
