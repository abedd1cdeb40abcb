package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter: starting it only logs that reporting started.
 */
public class Crashlytics
{
  public static void start(Context context)
  {
    Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
  }
}
