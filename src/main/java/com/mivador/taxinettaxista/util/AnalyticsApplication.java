package com.mivador.taxinettaxista.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class of the app; holds the one Tracker shared by every screen.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * The tracker is made on the first call and the same one is returned afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("default");
        }
        return mTracker;
    }
}
