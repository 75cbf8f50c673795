// Stand-in for Fabric Crashlytics' Crashlytics (not served by any registry): logged exceptions
// are only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
