/*
 * Robolectric tests of the rating prompt reached through App.send. Message 10000 opens a dialog
 * titled Jelly, its negative button stops later prompts, and on App.Plain message 6 shows the
 * dialog while 7 does not.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RaterTest
{
  @Test
  public void rateMessageShowsTheRateDialog() throws Exception
  {
    App.start();
    App.send(10000, "");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Jelly", shadowOf(dialog).getTitle());
  }

  @Test
  public void noThanksStopsLaterPrompts() throws Exception
  {
    App.start();
    App.send(10000, "");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    App.send(10000, "");
    // The same object as before means the second message built no new dialog, and the old one
    // stays closed.
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(dialog.isShowing());
  }

  @Test
  public void appiraterServiceShowsTheDialogOnMessage6AndCountsLaunchesOn7()
  {
    Robolectric.buildActivity(App.Plain.class).setup();
    App.send(7, "");
    // Null means message 7 built no dialog at all in this test.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    App.send(6, "");
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
