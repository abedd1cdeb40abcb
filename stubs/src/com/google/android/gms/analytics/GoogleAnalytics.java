package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: hands out trackers that log their hits instead of sending them.
 */
public class GoogleAnalytics
{
  private static GoogleAnalytics s_instance = null;

  public static GoogleAnalytics getInstance(Context context)
  {
    if (s_instance == null)
      s_instance = new GoogleAnalytics();
    return s_instance;
  }

  public Tracker newTracker(String trackingId)
  {
    return new Tracker(trackingId);
  }
}
