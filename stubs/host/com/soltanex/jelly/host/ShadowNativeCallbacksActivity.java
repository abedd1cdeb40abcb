/*
 * Under Robolectric each @Implementation replaces the same-named static native of
 * NativeCallbacksActivity, so these calls leave one Engine log line each instead of running native
 * code.
 */
package com.soltanex.jelly.host;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.Surface;

import com.gs.android.NativeCallbacksActivity;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native engine (libNI, libfmodex): a Robolectric shadow of every native method of
 * NativeCallbacksActivity that logs the call and its arguments under the tag "Engine" and does
 * nothing else.
 */
@Implements(NativeCallbacksActivity.class)
public class ShadowNativeCallbacksActivity extends ShadowActivity
{
  static void record(String call)
  {
    Log.i("Engine", call);
  }

  @Implementation
  protected static void responseResource(FileDescriptor fd, long offset, String id)
  {
    record("responseResource(" + fd + ", " + offset + ", " + id + ")");
  }

  @Implementation
  protected static void initJNI(String pathToInternalDir, AssetManager am)
  {
    record("initJNI(" + pathToInternalDir + ", " + am + ")");
  }

  @Implementation
  protected static void nativeOnCreate()
  {
    record("nativeOnCreate()");
  }

  @Implementation
  protected static void nativeOnDestroy()
  {
    record("nativeOnDestroy()");
  }

  @Implementation
  protected static void nativeOnPause()
  {
    record("nativeOnPause()");
  }

  @Implementation
  protected static void nativeOnResume()
  {
    record("nativeOnResume()");
  }

  @Implementation
  protected static void nativeOnStart()
  {
    record("nativeOnStart()");
  }

  @Implementation
  protected static void nativeOnStop()
  {
    record("nativeOnStop()");
  }

  @Implementation
  protected static void nativeOnTouch(float x, float y, int action, int id)
  {
    record("nativeOnTouch(" + x + ", " + y + ", " + action + ", " + id + ")");
  }

  @Implementation
  protected static void nativeSurfaceChanged(Surface surface, int width, int height)
  {
    record("nativeSurfaceChanged(" + surface + ", " + width + ", " + height + ")");
  }

  @Implementation
  protected static void nativeSurfaceCreated(Surface surface)
  {
    record("nativeSurfaceCreated(" + surface + ")");
  }

  @Implementation
  protected static void nativeSurfaceDestroyed(Surface surface)
  {
    record("nativeSurfaceDestroyed(" + surface + ")");
  }
}
