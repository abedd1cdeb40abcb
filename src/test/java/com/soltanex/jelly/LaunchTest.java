/*
 * Launches the app and checks the screen setup, the engine calls for each lifecycle step and
 * surface change, the crash reporting and analytics services, and the renaming of backslash files
 * in the data directory. Message 400 is sent in two tests, and bound and unbound service
 * connections are counted around it. The destroy step ends the process, which App.exits intercepts
 * and checks for status 0.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
  @Test
  public void launchSetsUpScreenEngineServicesAndDataFiles() throws Exception
  {
    // One name starts with a backslash and one holds it inside; the assertions show only the
    // leading backslash is dropped.
    File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
    dataDir.mkdirs();
    assertTrue(new File(dataDir, "\\save.dat").createNewFile());
    assertTrue(new File(dataDir, "keep\\.dat").createNewFile());
    JellyActivity activity = App.start().get();

    assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);
    // The engine is first initialised with the data directory, then gets create, start and resume
    // in that order.
    assertTrue(App.log("Engine").startsWith("initJNI(" + dataDir + ", "));
    assertTrue(App.log("Engine").contains("nativeOnCreate()\nnativeOnStart()\nnativeOnResume()\n"));
    assertEquals("crash reporting started for com.soltanex.jellypuzzle\n", App.log("Crashlytics"));
    assertNotNull(activity.getGAService().getTracker());
    App.send(400, "");
    // After message 400 exactly one service connection is bound on the application.
    assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    assertTrue(new File(dataDir, "save.dat").exists());
    assertFalse(new File(dataDir, "\\save.dat").exists());
    assertTrue(new File(dataDir, "keep\\.dat").exists());
  }

  @Test
  public void lifecycleAndSurfaceReachTheEngineAndDestroyEndsTheProcess() throws Exception
  {
    // Registers the billing service for the app before launch, so the connection bound after 400
    // has a service to connect to.
    App.billing();
    final ActivityController<JellyActivity> controller = App.start();
    App.send(400, "");
    ShadowLog.clear();
    controller.pause().stop().start().resume();
    SurfaceView view = (SurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    controller.get().surfaceDestroyed(view.getHolder());
    // The surface size is sent again on the resume that follows a pause; the holder appears as
    // null in the log.
    assertEquals("nativeOnPause()\nnativeOnStop()\nnativeOnStart()\nnativeOnResume()\n"
        + "nativeSurfaceChanged(null, 720, 1280)\nnativeSurfaceDestroyed(null)\n", App.log("Engine"));

    // Destroying the activity ends the process with status 0, which App.exits catches; the bound
    // connection is released, as the unbound count shows.
    assertTrue(App.exits(new Runnable() { public void run() { controller.pause().stop().destroy(); } }));
    assertTrue(App.log("Engine").endsWith("nativeOnDestroy()\n"));
    assertEquals(1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
  }

  @Test
  public void resumeResendsTheSurfaceSizeOnlyAfterAPause() throws Exception
  {
    ActivityController<JellyActivity> controller = App.start();
    ShadowLog.clear();
    controller.resume();
    assertEquals("nativeOnResume()\n", App.log("Engine"));
    // A resume that follows no pause sends only nativeOnResume, so the size goes out once, after
    // the pause.
    controller.pause().resume().resume();
    assertEquals("nativeOnResume()\nnativeOnPause()\nnativeOnResume()\nnativeSurfaceChanged(null, 720, 1280)\n"
        + "nativeOnResume()\n", App.log("Engine"));
  }
}
