/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.Router), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router;

import android.content.Context;

import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.sankuai.waimai.router.core.UriRequest;

/** Entry point: {@link #init} once with the registered paths, then start requests by path. */
public final class Router {

    private static DefaultRootUriHandler rootHandler;

    private Router() {
    }

    public static void init(DefaultRootUriHandler root) {
        rootHandler = root;
    }

    /** Opens the activity registered under {@code uri} (a path such as "/login"). */
    public static void startUri(Context context, String uri) {
        new DefaultUriRequest(context, uri).start();
    }

    public static void startUri(UriRequest request) {
        if (rootHandler == null) {
            throw new IllegalStateException("Router.init was not called");
        }
        rootHandler.startUri(request);
    }
}
