/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.core.UriRequest), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

/** A request to open the activity registered under the path of {@link #getUri()}. */
public class UriRequest {

    private final Context context;
    private Uri uri;

    public UriRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    /** An interceptor that changes the uri and completes with 301 redirects the request. */
    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
