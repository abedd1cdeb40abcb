/*
 * Sends Google Analytics hits for one activity through a single Tracker built from the tracking id
 * given to the constructor. Constructing the service also installs an ExceptionReporter as the
 * default uncaught exception handler, chained to the previous default. Events, screen views and
 * timings all go through that one tracker. A screen name set by sendGAScreen stays on the tracker,
 * so later hits carry it too. onStart and onStop do nothing.
 */
package com.gs.android.services;

import android.app.Activity;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GAService
{
    private Tracker gaTracker;
    private Activity activity;

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public GAService( final String trackId, final Activity _activity )
    {
        activity = _activity;

        gaTracker = GoogleAnalytics.getInstance( activity ).newTracker( trackId );
        // Passing the previous default handler keeps it in the chain, so it still runs after the
        // reporter handles an uncaught exception.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter( gaTracker, Thread.getDefaultUncaughtExceptionHandler(), activity );

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler( myHandler );
    }

    public Tracker getTracker()
    {
        return gaTracker;
    }

    /**
     * Each call builds a fresh hit map from the four event fields and sends it at once through the
     * shared tracker.
     */
    public void sendGAEvent( final String eventCategory, final String eventAction, final String eventLabel, final Long eventValue )
    {
        gaTracker.send( MapBuilder.createEvent( eventCategory, eventAction, eventLabel, eventValue ).build() );
    }

    public void sendGAScreen( String screenName )
    {
        // screen name field
        gaTracker.set( "&cd", screenName );
        // The app-view hit carries no name of its own, so it relies on the &cd value just set on
        // the tracker.
        gaTracker.send( MapBuilder.createAppView().build() );
    }

    public void sendGATiming( final String timingCategory, final Long timingInterval, final String timingName, final String timingLabel )
    {
        // The interval comes before the name and label, in the argument order
        // MapBuilder.createTiming takes.
        gaTracker.send( MapBuilder.createTiming( timingCategory, timingInterval, timingName, timingLabel ).build() );
    }
}
