/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.core.UriCallback), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router.core;

/** How an interceptor lets a request go on or ends it. */
public interface UriCallback {

    /** Passes the request to the next interceptor, or to the activity after the last one. */
    void onNext();

    /** Ends the request; 301 after a changed uri routes it again to the new path. */
    void onComplete(int resultCode);
}
