/*
 * Sends engine messages to a launched app and checks the platform side it reaches: alert dialogs,
 * a started view intent, log lines, the leave-game dialog and its two buttons. Device info and
 * package checks are answered back to the engine as -3 and -4 messages, read with App.answer and
 * App.log. One test varies the active network and screen size to see how the device info reply
 * changes.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
  @Test
  public void engineMessagesShowDialogsOpenUrlsAndReachTheApp() throws Exception
  {
    JellyActivity activity = App.start().get();
    // Message 2 shows its text in an alert titled with the app's name, and 3 opens its text as a
    // view intent.
    App.send(2, "Level cleared");
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Level cleared", shadowOf(alert).getMessage());
    assertEquals("Jelly", shadowOf(alert).getTitle());
    App.send(3, "https://example.org/more");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.org/more", view.getDataString());
    App.send(9, "engine says hi");
    App.send(4, "fps 60");
    App.send(5000, "{\"a\":1}");
    // 9 logs its text under GS, and every libToNative call logs its type; 5000 also reaches
    // onNotificationMessage with its JSON.
    assertTrue(App.log("GS").contains("engine says hi\nlibToNative:4\nlibToNative:5000\nonNotificationMessage:5000, json:{\"a\":1}\n"));

    App.send(1, "");
    AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to leave the game?", shadowOf(close).getMessage());
    // The negative button only closes the dialog; the looper is idled so the click's posted work
    // runs before the checks.
    close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(close.isShowing());
    assertFalse(activity.isFinishing());
    App.send(1, "");
    // The positive button finishes the activity.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void deviceInfoGoesToTheEngine() throws Exception
  {
    App.start();
    App.send(10, "");
    // Message 10 is answered as -3 with JSON; these are the values the default test environment
    // gives, with a mobile network reported as 3G.
    JSONObject info = new JSONObject(App.answer(-3));
    assertEquals("{\"OS_VERSION\":\"15\",\"DEVICE_TYPE\":\"DEVICE_TYPE_PHONE\",\"CONNECTION_TYPE\":\"CONNECTION_TYPE_3G\","
        + "\"COUNTRY\":\"*\",\"CITY\":\"*\",\"LANGUAGE\":\"en\",\"APPLICATION_ID\":\"com.soltanex.jellypuzzle\"}", info.toString());
  }

  @Test
  public void deviceInfoIsWithheldWhileTheConnectionIsUnknownAndNamesWifiAndTablets() throws Exception
  {
    App.start();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the connection type is unknown, and then no -3 reply is sent at all.
    shadowOf(cm).setActiveNetworkInfo(null);
    App.send(10, "");
    assertNull(App.answer(-3));
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // A connected Wi-Fi network and a large screen, which Utils.isTablet counts as a tablet,
    // change those two fields.
    RuntimeEnvironment.setQualifiers("+large");
    App.send(10, "");
    JSONObject info = new JSONObject(App.answer(-3));
    assertEquals("CONNECTION_TYPE_WIFI", info.getString("CONNECTION_TYPE"));
    assertEquals("DEVICE_TYPE_TABLET", info.getString("DEVICE_TYPE"));
  }

  @Test
  public void packageInstalledIsAnswered() throws Exception
  {
    App.start();
    // Each message 11 is answered as -4 with the package id and whether it is installed: the app's
    // own package is, the other is not.
    App.send(11, "com.soltanex.jellypuzzle");
    App.send(11, "com.example.absent");
    assertTrue(App.log("Engine").contains("nativeToLib(-4, {\"PACKAGE_ID\":\"com.soltanex.jellypuzzle\",\"IS_INSTALLED\":true})\n"
        + "nativeToLib(-4, {\"PACKAGE_ID\":\"com.example.absent\",\"IS_INSTALLED\":false})\n"));
  }
}
