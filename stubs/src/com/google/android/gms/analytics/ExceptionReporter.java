package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics crash reporter: sends an exception hit, then hands the exception to
 * the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
  private final Tracker m_tracker;
  private final Thread.UncaughtExceptionHandler m_previous;

  public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context)
  {
    m_tracker = tracker;
    m_previous = previous;
  }

  public void uncaughtException(Thread thread, Throwable throwable)
  {
    Map<String, String> hit = new HashMap<String, String>();
    hit.put("&t", "exception");
    hit.put("&exd", throwable + " (@" + thread.getName() + ")");
    hit.put("&exf", "1");
    m_tracker.send(hit);
    if (m_previous != null)
      m_previous.uncaughtException(thread, throwable);
  }
}
