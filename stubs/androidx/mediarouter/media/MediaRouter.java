// Stand-in for androidx.mediarouter.media.MediaRouter (androidx mediarouter, not served here): only the members the
// code calls, built on the framework's android.media.MediaRouter.
package androidx.mediarouter.media;

import android.content.Context;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

    /** One route the system knows, with the display a presentation on it would use. */
    public static final class RouteInfo {
        private final android.media.MediaRouter.RouteInfo route;

        RouteInfo(android.media.MediaRouter.RouteInfo route) {
            this.route = route;
        }

        public Display getPresentationDisplay() {
            return route.getPresentationDisplay();
        }
    }

    private static MediaRouter instance;

    private final android.media.MediaRouter router;

    private MediaRouter(Context context) {
        router = (android.media.MediaRouter) context.getApplicationContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) instance = new MediaRouter(context);
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> routes = new ArrayList<>();
        if (router == null) return routes;
        for (int i = 0; i < router.getRouteCount(); i++) {
            routes.add(new RouteInfo(router.getRouteAt(i)));
        }
        return routes;
    }
}
