/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.common.DefaultRootUriHandler), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The table of paths: each path names an activity and the interceptors that run, in order, before
 * it is started. A request whose path is not registered is logged and dropped.
 */
public class DefaultRootUriHandler {

    private static final String TAG = "Router";
    private static final int CODE_REDIRECT = 301;

    private final Map<String, Route> routes = new HashMap<>();

    /** The context is taken for the real API's sake; each request starts from its own context. */
    public DefaultRootUriHandler(Context context) {
    }

    public void register(String path, Class<? extends Activity> target, UriInterceptor... interceptors) {
        routes.put(path, new Route(target, interceptors));
    }

    public void startUri(UriRequest request) {
        String path = request.getUri().getPath();
        Route route = routes.get(path);
        // An unknown path is only logged here, while the library completes the request with a
        // not-found result that its completion listeners receive.
        if (route == null) {
            Log.w(TAG, "No activity registered for " + request.getUri());
            return;
        }
        intercept(request, route, 0);
    }

    private void intercept(final UriRequest request, final Route route, final int index) {
        if (index == route.interceptors.length) {
            startActivity(request, route.target);
            return;
        }
        final String path = request.getUri().getPath();
        route.interceptors[index].intercept(request, new UriCallback() {
            @Override
            public void onNext() {
                intercept(request, route, index + 1);
            }

            @Override
            public void onComplete(int resultCode) {
                if (resultCode == CODE_REDIRECT && !path.equals(request.getUri().getPath())) {
                    startUri(request);
                } else {
                    Log.i(TAG, request.getUri() + " ended by an interceptor with " + resultCode);
                }
            }
        });
    }

    private static void startActivity(UriRequest request, Class<? extends Activity> target) {
        Context context = request.getContext();
        Intent intent = new Intent(context, target);
        Integer requestCode = null;
        if (request instanceof DefaultUriRequest) {
            intent.putExtras(((DefaultUriRequest) request).extras);
            requestCode = ((DefaultUriRequest) request).requestCode;
        }
        if (context instanceof Activity) {
            if (requestCode != null) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static final class Route {
        final Class<? extends Activity> target;
        final UriInterceptor[] interceptors;

        Route(Class<? extends Activity> target, UriInterceptor[] interceptors) {
            this.target = target;
            this.interceptors = interceptors;
        }
    }
}
