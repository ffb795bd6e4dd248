// Stand-in for Google Play services analytics: keeps the screen names and hits it is given in lists and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    private final String trackingId;
    private final List<String> screenNames = new ArrayList<String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        screenNames.add(screenName);
        Log.i("Tracker", trackingId + " screen " + screenName);
    }

    /**
     * Stores a copy and logs it, whereas the real Tracker sends the hit to Google Analytics.
     */
    public synchronized void send(Map<String, String> hit) {
        hits.add(new HashMap<String, String>(hit));
        Log.i("Tracker", trackingId + " hit " + hit);
    }

    public synchronized List<String> getScreenNames() {
        return new ArrayList<String>(screenNames);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
