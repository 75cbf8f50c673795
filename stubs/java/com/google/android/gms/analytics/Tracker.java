// Stand-in for Google Analytics' Tracker (not served by any registry): there is no server, so
// each hit is only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "Hit for " + trackingId + ": " + params);
    }
}
