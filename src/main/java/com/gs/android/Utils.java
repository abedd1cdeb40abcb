package com.gs.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.gs.android.phoneinfo.DeviceInfo;

/**
 * Logging, resource and device helpers shared by the activity, the bridge and the services.
 */
public class Utils
{
  private static final String TAG = "GS";

  public static void LOG(String message)
  {
    Log.d(TAG, message);
  }

  public static void logI(String message)
  {
    Log.i(TAG, message);
  }

  /**
   * The string resource of the app's package with that name, for example "app_name".
   */
  public static String getString(Context context, String name)
  {
    return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
  }

  /**
   * The active network: Wi-Fi, mobile (3G), or unknown when there is none or it is not connected.
   */
  public static DeviceInfo.EConnectionType connectionType(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return DeviceInfo.EConnectionType.E_CONNECTION_UNKNOWN;
    }
    switch (info.getType())
    {
      case ConnectivityManager.TYPE_WIFI:
        return DeviceInfo.EConnectionType.E_CONNECTION_WIFI;
      case ConnectivityManager.TYPE_MOBILE:
        return DeviceInfo.EConnectionType.E_CONNECTION_3G;
      default:
        return DeviceInfo.EConnectionType.E_CONNECTION_UNKNOWN;
    }
  }

  /**
   * Screens of size large or more count as tablets.
   */
  public static boolean isTablet(Context context)
  {
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static String osVersion()
  {
    return Build.VERSION.RELEASE;
  }

  public static boolean isAppInstalled(Context context, String packageId)
  {
    try {
      context.getPackageManager().getPackageInfo(packageId, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
