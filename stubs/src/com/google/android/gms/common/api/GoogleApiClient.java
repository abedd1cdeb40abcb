/*
 * connect() only posts to the main looper, so callbacks run when that looper idles. isConnected()
 * holds while a player name is set.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' sign-in client. It signs in the player named by the system
 * property gms.player.name ("Player" when unset) and calls back on the main looper.
 */
public class GoogleApiClient
{
  public interface ConnectionCallbacks
  {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener
  {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder
  {
    private final GoogleApiClient m_client = new GoogleApiClient();

    public Builder(Context context)
    {
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
    {
      m_client.m_callbacks.add(callbacks);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
    {
      m_client.m_failedListeners.add(listener);
      return this;
    }

    public Builder addApi(String api)
    {
      m_client.m_apis.add(api);
      return this;
    }

    public Builder addScope(String scope)
    {
      m_client.m_apis.add(scope);
      return this;
    }

    public GoogleApiClient build()
    {
      return m_client;
    }
  }

  private static final String TAG = "GoogleApiClient";
  private static ConnectionResult s_nextFailure = null;

  private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
  private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();
  private final List<String> m_apis = new ArrayList<String>();
  private final Handler m_handler = new Handler(Looper.getMainLooper());
  private String m_playerName = null;

  /**
   * Makes the next connect() of any client fail with result.
   */
  public static void failNextConnect(ConnectionResult result)
  {
    s_nextFailure = result;
  }

  public void connect()
  {
    Log.i(TAG, "connect " + m_apis);
    m_handler.post(new Runnable()
    {
      public void run()
      {
        // The failure is read and cleared when the posted run executes, so one failNextConnect
        // fails exactly one run, even a connect posted before it.
        final ConnectionResult failure = s_nextFailure;
        s_nextFailure = null;
        if (failure != null) {
          Log.i(TAG, "sign-in failed: " + failure);
          for (OnConnectionFailedListener listener : m_failedListeners)
            listener.onConnectionFailed(failure);
          return;
        }
        m_playerName = System.getProperty("gms.player.name", "Player");
        Log.i(TAG, "signed in " + m_playerName);
        for (ConnectionCallbacks callbacks : m_callbacks)
          callbacks.onConnected(null);
      }
    });
  }

  public void reconnect()
  {
    disconnect();
    connect();
  }

  public void disconnect()
  {
    Log.i(TAG, "disconnect");
    m_playerName = null;
  }

  public boolean isConnected()
  {
    return m_playerName != null;
  }

  /**
   * The signed-in player's name, null while not connected.
   */
  public String playerName()
  {
    return m_playerName;
  }
}
