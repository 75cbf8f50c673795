/*
 * Reports the outcome of an "identify" attempt as an analytics event labelled with the URL. Any
 * exception while sending is logged to Crashlytics and swallowed, so callers never see it.
 */
package dkc.video.vcast.utils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dkc.video.vcast.VCastApp;

public class IdentifyTools {
    public static void logIdentifyEvent(VCastApp app, Boolean succeed, String url) {
        // A null app sends nothing. A null succeed throws when it is unboxed and ends up in the
        // catch below.
        try {
            if (app != null) {
                Tracker t = app.getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("identify")
                        .setAction(succeed ? "succeeded" : "failed")
                        .setLabel(url)
                        .build());
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
        }
    }
}
