package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an analytics tracker: each hit is logged with the tracker id, the fields set on the
 * tracker and the hit's own fields.
 */
public class Tracker
{
  private final String m_trackingId;
  private final Map<String, String> m_fields = new HashMap<String, String>();

  Tracker(String trackingId)
  {
    m_trackingId = trackingId;
  }

  public void set(String key, String value)
  {
    m_fields.put(key, value);
  }

  public void enableAdvertisingIdCollection(boolean enabled)
  {
    set("&ate", enabled ? "1" : "0");
  }

  public void send(Map<String, String> hit)
  {
    Log.i("GAv4", "hit tid=" + m_trackingId + " tracker=" + m_fields + " fields=" + hit);
  }
}
