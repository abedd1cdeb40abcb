/*
 * Wraps AppRater for one activity: init reports an app launch to the library, and showRateDialog
 * asks it to show the rating dialog directly.
 */
package com.gs.android.services;

import android.app.Activity;

import org.codechimp.apprater.AppRater;

public class AppiraterService
{
    private final Activity activity;

    public AppiraterService( Activity _activity )
    {
        activity = _activity;
    }
    
    public void init()
    {
        AppRater.app_launched( activity );
    }
    
    public void showRateDialog()
    {
        AppRater.showRateDialog( activity );
        
    }
    
}
