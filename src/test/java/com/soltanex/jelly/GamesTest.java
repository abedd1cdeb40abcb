/*
 * Launches the app, sends analytics and Play Games messages through the engine bridge, and checks
 * what reaches the analytics log ("GAv4"), the "Games" log, the started activities and the
 * engine's replies. Several tests script connect failures with GoogleApiClient.failNextConnect
 * before sending the connect message 1000, covering failure without a resolution, a sign-in screen
 * and its result. The analytics tests also cover the app's uncaught exception handler, which must
 * forward each crash to the handler it replaced.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GamesTest
{
  @Test
  public void analyticsMessagesAndUncaughtExceptionsReachTheTracker() throws Exception
  {
    // Kept so finally can restore it; the handler installed next only records what reaches it.
    Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    final Throwable[] passedOn = new Throwable[1];
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) { passedOn[0] = e; }
    });
    try {
      // The app installs its own default handler during start, so the handler set above becomes
      // the one it must pass crashes on to.
      App.start();
      App.send(200, "{\"eventCategory\":\"ui\",\"eventAction\":\"tap\",\"eventLabel\":\"play\",\"eventValue\":1}");
      App.send(201, "{\"screenName\":\"menu\"}");
      App.send(202, "{\"timingCategory\":\"load\",\"timingInterval\":40,\"timingName\":\"level\",\"timingLabel\":\"3\"}");
      RuntimeException crash = new RuntimeException("boom");
      // Calls the app's handler directly instead of throwing, so the test thread survives; the
      // crash must both reach passedOn and be logged as an exception hit.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
      assertSame(crash, passedOn[0]);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(original);
    }
    // One hit per message plus one for the crash, in that order: event, screen view, timing,
    // exception.
    String[] hits = App.log("GAv4").split("\n");
    assertEquals(4, hits.length);
    assertTrue(hits[0].startsWith("hit tid=UA-00000000-0 tracker={&ate=1} fields="));
    // The lookaheads let the hit fields appear in any order.
    assertTrue(hits[0].matches(".*fields=\\{(?=.*&t=event)(?=.*&ec=ui)(?=.*&ea=tap)(?=.*&el=play)(?=.*&ev=1).*"));
    // The screen name sits in the tracker's fields and the hit itself carries only the appview
    // type.
    assertTrue(hits[1].matches(".*tracker=\\{(?=.*&cd=menu).*fields=\\{&t=appview\\}"));
    assertTrue(hits[2].matches(".*fields=\\{(?=.*&t=timing)(?=.*&utc=load)(?=.*&utt=40)(?=.*&utv=level)(?=.*&utl=3).*"));
    assertTrue(hits[3].matches(".*fields=\\{(?=.*&t=exception)(?=.*&exd=java.lang.RuntimeException: boom).*"));
  }

  @Test
  public void analyticsMessageMissingAKeyIsDropped() throws Exception
  {
    App.start();
    // Each message lacks one key the first test sent (eventValue, screenName, timingLabel), and
    // none of them may produce a hit.
    App.send(200, "{\"eventCategory\":\"ui\",\"eventAction\":\"tap\",\"eventLabel\":\"play\"}");
    App.send(201, "{}");
    App.send(202, "{\"timingCategory\":\"load\",\"timingInterval\":40,\"timingName\":\"level\"}");
    assertEquals("", App.log("GAv4"));
  }

  @Test
  public void playGamesMessagesSignInAndReachGames() throws Exception
  {
    JellyActivity activity = App.start().get();
    App.send(1000, "");
    // 5000000000 is larger than an int can hold, so the score must be read and passed as a long to
    // appear unchanged in the log.
    App.send(1009, "{\"LEADERBOARD_ID\":\"best\",\"LEADERBOARD_SCORE\":5000000000}");
    App.send(1010, "{\"ACHIEVEMENT_ID\":\"first\"}");
    App.send(1011, "{\"ACHIEVEMENT_ID\":\"ten\",\"ACHIEVEMENT_OLD_VALUE\":3,\"ACHIEVEMENT_NEW_VALUE\":7,\"ACHIEVEMENT_MAX_VALUE\":10}");
    // The increment goes from 3 to 7, so four steps are logged, the new value minus the old.
    assertEquals("leaderboard Player/best best score 5000000000\nachievement unlocked Player/first\n"
        + "achievement Player/ten steps 4\n", App.log("Games"));
    App.send(1006, "");
    App.send(1007, "");
    App.send(1008, "{\"LEADERBOARD_ID\":\"best\"}");
    // Started activities are taken last-started first, so they come out in the reverse order of
    // messages 1006, 1007 and 1008.
    assertEquals("best", shadowOf(activity).getNextStartedActivity().getStringExtra("LEADERBOARD_ID"));
    assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
    assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
    App.send(1001, "");
    App.send(1004, "");
    // One 1002 reply comes from the first connect and one from 1001; 1004 disconnects and is
    // answered with 1005.
    assertTrue(App.log("Engine").endsWith("nativeToLib(1002, Player)\nnativeToLib(1002, Player)\nnativeToLib(1005, disconnected)\n"));
  }

  @Test
  public void connectFailureWithoutResolutionSendsTheError() throws Exception
  {
    App.start();
    // A result with no resolution cannot start a screen, so the engine gets 1003 with the result's
    // text instead.
    GoogleApiClient.failNextConnect(new ConnectionResult(7, null));
    App.send(1000, "");
    assertTrue(App.log("Engine").endsWith("nativeToLib(1003, error_code:ConnectionResult{statusCode=7, resolution=null})\n"));
  }

  @Test
  public void signInScreenStartsOnceAndItsResultConnectsAgain() throws Exception
  {
    JellyActivity activity = App.start().get();
    ConnectionResult signInRequired = new ConnectionResult(4, PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE));
    GoogleApiClient.failNextConnect(signInRequired);
    App.send(1000, "");
    // A result carrying a pending intent starts it with request code 9001 instead of reporting
    // success.
    ShadowActivity.IntentSenderRequest signIn = shadowOf(activity).getLastIntentSenderRequest();
    assertEquals(9001, signIn.requestCode);
    GoogleApiClient.failNextConnect(signInRequired);
    App.send(1001, "");
    // A second failure while that screen is still open starts no new request, yet the error still
    // reaches the engine.
    assertSame(signIn, shadowOf(activity).getLastIntentSenderRequest());
    assertTrue(App.log("Engine").endsWith("nativeToLib(1003, error_code:" + signInRequired + ")\n"));
    ShadowLog.clear();
    // An OK result for 9001 connects again; the main looper is idled so posted work runs before
    // the log is read.
    shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
    ShadowLooper.idleMainLooper();
    assertEquals("nativeToLib(1002, Player)\n", App.log("Engine"));
  }

  @Test
  public void signedOutScreensAlertAndNoGrowthSendsNothing() throws Exception
  {
    App.start();
    App.send(1006, "");
    // Without a connection, 1006 and 1007 show these alerts instead of starting the games screens.
    assertEquals("Achievements are not available. Sign in to Google Play Games first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    App.send(1007, "");
    assertEquals("Leaderboards are not available. Sign in to Google Play Games first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    App.send(1000, "");
    // After connecting, an increment from 7 to 7 has no steps, so nothing is logged to Games.
    App.send(1011, "{\"ACHIEVEMENT_ID\":\"ten\",\"ACHIEVEMENT_OLD_VALUE\":7,\"ACHIEVEMENT_NEW_VALUE\":7,\"ACHIEVEMENT_MAX_VALUE\":10}");
    assertEquals("", App.log("Games"));
  }
}
