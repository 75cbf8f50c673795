// Stand-in for Google Analytics' GoogleAnalytics (not served by any registry): one per process,
// making Trackers and logging activity starts and stops instead of reporting them.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "Analytics";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "Activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "Activity stop: " + activity.getClass().getName());
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
