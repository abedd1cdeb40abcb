package com.soltanex.jelly.host;

import com.gs.android.NotificationBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine's side of NotificationBridge: logs each message the Java side
 * sends it under the tag "Engine" and does nothing else.
 */
@Implements(NotificationBridge.class)
public class ShadowNotificationBridge
{
  @Implementation
  public static void nativeToLib(int type, String json)
  {
    ShadowNativeCallbacksActivity.record("nativeToLib(" + type + ", " + json + ")");
  }
}
