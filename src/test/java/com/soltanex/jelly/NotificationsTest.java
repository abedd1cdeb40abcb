/*
 * Robolectric tests of the game's reminder chain and the notification helpers it uses. App.start()
 * must clear shown notifications and leave one pending alarm, and each alarm sent to AlarmReceiver
 * shows one notification for its stage and schedules the next, four stages in all. The fields give
 * each test the alarm and notification shadows of its application, and text() and tap() act on a
 * shown notification by id.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gs.android.NIMultiTouchChecker;
import com.gs.android.notifications.LocalNotification;
import com.gs.android.notifications.LocalNotificationsHelper;

import com.soltanex.jellypuzzle.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
  /**
   * JUnit builds a new instance per test, so these fields read the application Robolectric sets up
   * fresh for that test.
   */
  private final Application m_app = RuntimeEnvironment.getApplication();
  private final ShadowAlarmManager m_alarms = shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
  private final NotificationManager m_manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
  private final ShadowNotificationManager m_notifications = shadowOf(m_manager);

  private String text(int id)
  {
    // If no notification is shown under the id, getNotification returns null and this throws
    // instead of returning empty text.
    return m_notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  // A tap on a shown notification opens the game, whichever was tapped before it.
  private void tap(int id) throws Exception
  {
    m_notifications.getNotification(id).contentIntent.send();
    // getNextStartedActivity removes the start it returns, so each tap checks only the activity
    // its own send started.
    assertEquals(JellyActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void startClearsNotificationsAndRunsTheAlarmChainAfterOneOneOneAndFourDays() throws Exception
  {
    // Id 7 is posted first so the next assertion can see start() clear it.
    m_manager.notify(7, new Notification());
    App.start();
    assertEquals(0, m_notifications.size());
    String[] keys = { AlarmReceiver.ALARM_0, AlarmReceiver.ALARM_1, AlarmReceiver.ALARM_2, AlarmReceiver.ALARM_3 };
    long[] days = { 1, 1, 1, 4 };
    for (int stage = 0; stage < 4; stage++) {
      ShadowAlarmManager.ScheduledAlarm alarm = m_alarms.getNextScheduledAlarm();
      // getNextScheduledAlarm removes what it returns, so this null proves only one alarm was
      // pending at this stage.
      assertNull(m_alarms.getNextScheduledAlarm());
      // The 1000 ms delta allows for time passing between scheduling and this check. Stages 0 to 2
      // must trigger one MILLIS_IN_DAY after now, and stage 3 must trigger 4 * MILLIS_IN_DAY after
      // now.
      assertEquals(ShadowSystem.currentTimeMillis() + days[stage] * LocalNotification.MILLIS_IN_DAY, alarm.triggerAtTime, 1000);
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
      assertEquals(keys[stage], intent.getStringExtra(LocalNotification.NOTIFICATION_KEY));
      alarm.operation.send();
      // Robolectric delivers the broadcast on the main looper, so idling it lets the receiver run
      // before the checks.
      ShadowLooper.idleMainLooper();
      // Stage s posts under id s, so a size of 1 means the earlier stage's notification was
      // removed; at stage 2 only id 2 is left.
      assertEquals(1, m_notifications.size());
      assertEquals(m_app.getString(m_app.getResources().getIdentifier("local_notification_" + stage, "string", m_app.getPackageName())), text(stage));
      assertEquals("Jelly", m_notifications.getNotification(stage).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
    assertNull(m_alarms.getNextScheduledAlarm());
  }

  @Test
  public void aStartWhileALaterStageIsPendingRestartsTheChain() throws Exception
  {
    // Receiving ALARM_1 directly leaves an ALARM_2 alarm pending, as the chain in the first test
    // does.
    new AlarmReceiver().onReceive(m_app, new Intent().putExtra(LocalNotification.NOTIFICATION_KEY, AlarmReceiver.ALARM_1));
    App.start();
    ShadowAlarmManager.ScheduledAlarm alarm = m_alarms.getNextScheduledAlarm();
    assertNull(m_alarms.getNextScheduledAlarm());
    assertEquals(AlarmReceiver.ALARM_0, shadowOf(alarm.operation).getSavedIntent().getStringExtra(LocalNotification.NOTIFICATION_KEY));
  }

  @Test
  public void unknownAlarmOnlyClearsNotifications()
  {
    m_manager.notify(7, new Notification());
    new AlarmReceiver().onReceive(m_app, new Intent().putExtra(LocalNotification.NOTIFICATION_KEY, "ALARM_9"));
    assertEquals(0, m_notifications.size());
    assertNull(m_alarms.getNextScheduledAlarm());
  }

  @Test
  public void libraryHelpersScheduleShowAndCancel() throws Exception
  {
    Calendar at = Calendar.getInstance();
    at.add(Calendar.HOUR, 5);
    LocalNotification.createAlarm(m_app, AlarmReceiver.class, "custom", at);
    // peekNextScheduledAlarm leaves the alarm in place, and the trigger must match the calendar to
    // the millisecond.
    assertEquals(at.getTimeInMillis(), m_alarms.peekNextScheduledAlarm().triggerAtTime);
    LocalNotification.createNotification(m_app, JellyActivity.class, 1, "title", "one", R.drawable.icon);
    LocalNotification.createNotification(m_app, JellyActivity.class, 2, "title", "two", R.drawable.icon);
    tap(1);
    tap(2);
    LocalNotification.cancelNotification(m_app, 1);
    assertEquals("two", text(2));
    assertNull(m_notifications.getNotification(1));

    JellyActivity activity = App.start().get();
    LocalNotificationsHelper.createNotification(activity, 3, "title", "three", R.drawable.icon, 0);
    LocalNotificationsHelper.createNotification(activity, 4, "title", "four", R.drawable.icon, 0);
    tap(3);
    tap(4);
    LocalNotificationsHelper.cancelNotification(activity, 3);
    assertEquals("four", text(4));
    // Start cleared id 2 along with everything else, and 3 is cancelled, so only 4 is left, giving
    // a size of 1.
    assertEquals(1, m_notifications.size());
    LocalNotificationsHelper.cancelAll(activity);
    assertEquals(0, m_notifications.size());

    // Robolectric reports no multitouch feature until the package manager shadow is told
    // otherwise.
    assertFalse(new NIMultiTouchChecker().isDetect(m_app));
    shadowOf(m_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
    assertTrue(new NIMultiTouchChecker().isDetect(m_app));
  }
}
