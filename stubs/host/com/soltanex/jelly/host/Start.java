package com.soltanex.jelly.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.gs.android.NotificationBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: Robolectric, the host here, starts the manifest's launcher activity, hands it a
 * 720x1280 surface as a device would, then passes each stdin line "TYPE PAYLOAD" to
 * NotificationBridge.libToNative as the engine would. The log goes to stdout; at the end of input
 * the activity is finished, and its onDestroy() ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  @Test
  public void run() throws Exception
  {
    ShadowLog.stream = System.out;
    PlayBillingService.fromSettings(RuntimeEnvironment.getApplication(), "stubs/billing.properties").register();
    ActivityController<? extends Activity> controller = launch();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      String[] message = line.trim().split(" ", 2);
      try {
        NotificationBridge.libToNative(Integer.parseInt(message[0]), message.length > 1 ? message[1] : "");
      } catch (NumberFormatException e) {
        System.out.println("not a message, TYPE PAYLOAD expected: " + line);
      }
      idle();
    }
    controller.pause().stop().destroy();
  }

  /**
   * Starts the manifest's launcher activity and hands it a 720x1280 surface.
   */
  public static ActivityController<? extends Activity> launch() throws Exception
  {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
    ViewGroup content = controller.get().findViewById(android.R.id.content);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks())
      callback.surfaceCreated(holder);
    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
    idle();
    return controller;
  }

  public static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
