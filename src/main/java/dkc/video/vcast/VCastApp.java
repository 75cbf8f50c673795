/*
 * Holds two app-wide objects, the data store and the analytics tracker; each is built on its first
 * request and then reused for the life of the process.
 */
package dkc.video.vcast;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dkc.video.vcast.data.DBHelper;

import io.requery.reactivex.ReactiveEntityStore;

public class VCastApp extends Application {

    private ReactiveEntityStore<Object> data;
    private Tracker tracker;

    /**
     * The one data store of the app, made on first use.
     */
    public synchronized ReactiveEntityStore<Object> getData() {
        if (data == null)
            data = DBHelper.getNewDataObj(this);
        return data;
    }

    public synchronized Tracker getTracker() {
        // Synchronized, so two threads asking at once still get one shared tracker.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        return tracker;
    }
}
