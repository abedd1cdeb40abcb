/*
 * Keeps one hit's fields as strings, leaving out any null value, and build() returns a copy.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: the measurement protocol's fields of one hit.
 */
public class MapBuilder
{
  private final Map<String, String> m_fields = new HashMap<String, String>();

  private MapBuilder set(String key, Object value)
  {
    if (value != null)
      m_fields.put(key, value.toString());
    return this;
  }

  public static MapBuilder createEvent(String category, String action, String label, Long value)
  {
    return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
  }

  public static MapBuilder createAppView()
  {
    return new MapBuilder().set("&t", "appview");
  }

  public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label)
  {
    return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", intervalInMilliseconds).set("&utv", name).set("&utl", label);
  }

  public Map<String, String> build()
  {
    return new HashMap<String, String>(m_fields);
  }
}
