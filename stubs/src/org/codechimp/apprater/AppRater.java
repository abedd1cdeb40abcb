/*
 * The one-argument app_launched always uses 3 days and 7 launches. Each launch that meets both
 * thresholds opens showRateDialog, so the dialog returns on every later launch until Rate or No,
 * thanks stores the opt-out flag. Later stores nothing.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the AppRater library: counts launches and keeps the first launch's date in the
 * app's shared preferences, and asks for a rating once enough days and launches have passed,
 * unless the user has opted out.
 */
public class AppRater
{
  private static final String PREFS = "apprater";
  private static final String LAUNCH_COUNT = "launch_count";
  private static final String FIRST_LAUNCH = "date_firstlaunch";
  private static final String DONT_SHOW_AGAIN = "dontshowagain";
  private static final long MILLIS_IN_DAY = 24L * 60 * 60 * 1000;

  public static void app_launched(Context context)
  {
    app_launched(context, 3, 7);
  }

  public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
      return;
    long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
    long firstLaunch = prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis());
    prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();
    if (launches >= launchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * MILLIS_IN_DAY)
      showRateDialog(context);
  }

  public static void showRateDialog(final Context context)
  {
    final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    Log.i("AppRater", "showing the rate dialog");
    String appName = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
    new AlertDialog.Builder(context)
        .setTitle(appName)
        .setMessage("If you enjoy " + appName + ", would you rate it? Thanks for your support!")
        .setPositiveButton("Rate", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
          }
        })
        .setNeutralButton("Later", null)
        .setNegativeButton("No, thanks", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
          }
        })
        .show();
  }
}
