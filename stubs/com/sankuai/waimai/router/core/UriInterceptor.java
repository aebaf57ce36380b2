/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.core.UriInterceptor), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router.core;

/** Runs before a registered activity is started; must call one of the callback's methods. */
public interface UriInterceptor {

    void intercept(UriRequest request, UriCallback callback);
}
