/*
 * Sends touch and key events to a launched activity and checks the engine calls they produce.
 * Touches appear as nativeOnTouch(x, y, action, pointer id); the single-touch JellyActivity and
 * the multi-touch App.Plain are compared. Back and menu presses are checked for what reaches the
 * engine, what onKeyDown returns, and whether the back event is marked for tracking.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
  private static MotionEvent twoFingers(int action)
  {
    // Two pointers with ids 5 and 6 at (10, 20) and (20, 40), so each logged touch shows which
    // pointer it came from.
    MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
    MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
    for (int i = 0; i < 2; i++) {
      ids[i].id = i + 5;
      at[i].x = 10 * (i + 1);
      at[i].y = 20 * (i + 1);
    }
    return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void singleTouchSendsTheRawActionOfTheFirstPointer() throws Exception
  {
    JellyActivity activity = App.start().get();
    ShadowLog.clear();
    // As the log shows, the single-touch activity reports the first pointer of the two-finger move
    // (id 5 at 10, 20) and sends nothing for the second finger's pointer-down.
    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 4, 0));
    activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
    // The pointer index 1 is packed into the action's index bits, making this the second finger
    // going down.
    activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 3, 4, 0));
    assertEquals("nativeOnTouch(3.0, 4.0, 0, 0)\nnativeOnTouch(10.0, 20.0, 1, 5)\nnativeOnTouch(3.0, 4.0, 3, 0)\n", App.log("Engine"));
  }

  @Test
  public void multiTouchSubclassSendsTheChangedPointerAndEveryMovingOne()
  {
    // The feature is set before the activity is built, so App.Plain, which keeps the defaults,
    // takes the multi-touch path.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
    Activity activity = Robolectric.buildActivity(App.Plain.class).setup().get();
    ShadowLog.clear();
    activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
    activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
    // The pointer-up sends only the changed pointer (id 6), while the move sends every pointer,
    // first id 5 then id 6.
    assertEquals("nativeOnTouch(20.0, 40.0, 2, 6)\nnativeOnTouch(10.0, 20.0, 1, 5)\nnativeOnTouch(20.0, 40.0, 1, 6)\n", App.log("Engine"));
  }

  @Test
  public void backIsConsumedAndMenuPassedOn() throws Exception
  {
    JellyActivity activity = App.start().get();
    ShadowLog.clear();
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // The first back press is consumed and not marked for tracking, while menu is left to others;
    // both still reach the engine, as 12 then 13.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
    assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    assertEquals("nativeToLib(12, )\nnativeToLib(13, )\n", App.log("Engine"));
  }

  @Test
  public void heldBackIsReportedAgainButConsumedOnlyOnce() throws Exception
  {
    JellyActivity activity = App.start().get();
    ShadowLog.clear();
    // A repeat count of 1 marks a held key; it is reported again as 12, and the tracking flag
    // shows it was passed on to the activity's default back handling.
    KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
    assertNotEquals(0, repeat.getFlags() & KeyEvent.FLAG_START_TRACKING);
    assertEquals("nativeToLib(12, )\n", App.log("Engine"));
  }
}
