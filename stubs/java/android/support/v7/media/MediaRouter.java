// Stand-in for mediarouter-v7's MediaRouter (not served by any registry): one router per process
// with two routes, the default (local) route and one stand-in Cast receiver whose id ends with
// its CastDevice's id. Selecting the receiver starts a CastSession through CastContext's
// SessionManager; selecting the default route ends it again.
package android.support.v7.media;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

    private static MediaRouter instance;

    private final Context appContext;
    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes;
    private RouteInfo selectedRoute;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", null,
                "android.media.intent.category.LIVE_AUDIO", "android.media.intent.category.LIVE_VIDEO");
        CastDevice receiver = new CastDevice("standin-receiver-1", "Living Room TV");
        RouteInfo castRoute = new RouteInfo("cast-receiver:" + receiver.getDeviceId(),
                receiver.getFriendlyName(), receiver, CastContext.CATEGORY_CAST);
        routes = Collections.unmodifiableList(Arrays.asList(defaultRoute, castRoute));
        selectedRoute = defaultRoute;
    }

    /**
     * This stub may be called from any thread, unlike mediarouter, whose getInstance throws
     * IllegalStateException when not called on the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter(context.getApplicationContext());
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    private void selectRoute(RouteInfo route) {
        SessionManager sessionManager = CastContext.getSharedInstance(appContext).getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();
        boolean connected = session != null && session.isConnected();
        if (route == selectedRoute && (route.castDevice == null || connected)) {
            return;
        }
        selectedRoute = route;
        if (route.castDevice != null) {
            sessionManager.startSession(route.castDevice);
        } else if (connected) {
            sessionManager.endCurrentSession(true);
        }
    }

    public final class RouteInfo {

        private final String id;
        private final String name;
        private final CastDevice castDevice;
        private final List<String> controlCategories;

        RouteInfo(String id, String name, CastDevice castDevice, String... controlCategories) {
            this.id = id;
            this.name = name;
            this.castDevice = castDevice;
            this.controlCategories = Arrays.asList(controlCategories);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * This stub always answers true, whereas mediarouter reports whether the route's provider
         * marks it enabled.
         */
        public boolean isEnabled() {
            return true;
        }

        public boolean isDefault() {
            return this == defaultRoute;
        }

        /** True when the route offers one of the selector's categories; false for no selector. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            // Mediarouter throws IllegalArgumentException for a null selector instead of answering
            // false.
            if (selector == null) {
                return false;
            }
            for (String category : controlCategories) {
                if (selector.hasControlCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            selectRoute(this);
        }

        @Override
        public String toString() {
            return "RouteInfo(" + id + ", " + name + ")";
        }
    }
}
