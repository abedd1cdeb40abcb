package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult: a status code and, when the user can fix
 * the failure, the PendingIntent of the screen that does it.
 */
public class ConnectionResult
{
  private final int m_statusCode;
  private final PendingIntent m_resolution;

  public ConnectionResult(int statusCode, PendingIntent resolution)
  {
    m_statusCode = statusCode;
    m_resolution = resolution;
  }

  public boolean hasResolution()
  {
    return m_resolution != null;
  }

  public PendingIntent getResolution()
  {
    return m_resolution;
  }

  @Override
  public String toString()
  {
    return "ConnectionResult{statusCode=" + m_statusCode + ", resolution=" + m_resolution + "}";
  }
}
