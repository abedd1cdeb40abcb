/*
 * Game layer over BaseActivity. It reports no multitouch and no landscape support and supplies the
 * Analytics tracking id. Its onCreate starts Crashlytics and renames data-directory files before
 * the base setup runs, then registers the Google store and Analytics services.
 * onNotificationMessage acts only on LAUNCH_RATER, and every product id is treated as consumable.
 */
package com.soltanex.jelly;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.gs.android.BaseActivity;
import com.gs.android.Utils;
import com.gs.android.billing.GoogleStoreService;

import java.io.File;

import org.codechimp.apprater.AppRater;

public class JellyBaseActivity extends BaseActivity
{

    private static final int RC_RESOLVE = 5000;
    /**
     * Message type that onNotificationMessage answers by running the rater.
     */
    private static final int LAUNCH_RATER = 10000;
    private static final int GPS_CONNECT = 10001;
    private static final int GPS_RECONNECT = 10002;
    private static final int GPS_CONNECTED = 10003;
    private static final int GPS_CONNECT_ERROR = 10004;
    private static final int GPS_DISCONNECT = 10005;
    private static final int GPS_DISCONNECTED = 10006;

    @Override
    protected boolean isMultitouchEnabled()
    {
        return false;
    }

    @Override
    public boolean supportsLandscapeMode()
    {
        return false;
    }

    @Override
    protected String getGATrackId()
    {
        return "UA-00000000-0";
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        // Crashlytics
        Crashlytics.start( getApplicationContext() );

        // dir path
        String path = getApplicationInfo().dataDir;
        File f = new File( path );
        // listFiles returns only the entries directly inside the app's private data directory.
        // Subdirectories are skipped by the isFile check below, not searched.
        File[] files = f.listFiles();

        Utils.LOG( "Files::Count: " + files.length );

        // iterate files, stripping a leading backslash from their names
        for ( int i = 0; i < files.length; i++ )
        {
            File file = files[i];
            if ( file.isFile() )
            {
                final String fileName = file.getName();
                Utils.LOG( "Files::FileName:" + fileName );
                // A file named \save.dat becomes save.dat in the same directory. Only one leading
                // backslash is removed per run.
                if ( fileName.startsWith( "\\" ) )
                {
                    String newFileName = fileName.substring( 1 );
                    Utils.LOG( "Files::patchedFileName:" + newFileName );

                    // The result is only logged. A failed rename leaves the file under its old
                    // name, and the next onCreate tries again.
                    boolean wasRenamed = file.renameTo( new File( path, newFileName ) );
                    Utils.LOG( "Files::wasRenamed:" + wasRenamed );
                }
            }
        }

        // The renaming finishes before super.onCreate runs, so anything the base setup reads from
        // the data directory already has the new names.
        super.onCreate( savedInstanceState );

        // register in-app store service
        //
        registerInAppService( new GoogleStoreService( this, this ) );

        // register ga
        //
        try
        {
            // Any exception from registering Analytics or enabling advertising id collection is
            // caught and dropped, so the activity keeps starting.
            registerGAService();
            getGAService().getTracker().enableAdvertisingIdCollection( true );
        }
        catch ( Exception e )
        {
        }
    }

    @Override
    public void onNotificationMessage( int type, String paramsString )
    {
        Utils.LOG( "onNotificationMessage:" + type + ", json:" + paramsString );

        // paramsString is only logged. Every type other than LAUNCH_RATER does nothing beyond that
        // log line.
        if ( type == LAUNCH_RATER )
        {
            Utils.LOG( "LAUNCH_RATER" );
            AppRater.app_launched( this, 0, 1 );
        }
    }

    @Override
    public boolean isConsumableProduct( final String productId )
    {
        // Returns true for any product id, including ids the store does not know.
        return true;
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }
}
