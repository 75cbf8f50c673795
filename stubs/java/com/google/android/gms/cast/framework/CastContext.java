// Stand-in for the Google Cast framework's CastContext (not served by any registry): the one
// per-process entry point giving the SessionManager and the route selector for Cast receivers.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;

public class CastContext {

    /** Control category of the stand-in MediaRouter's Cast receiver route. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
    private final MediaRouteSelector mergedSelector = new MediaRouteSelector.Builder()
            .addControlCategory(CATEGORY_CAST)
            .build();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
