/*
 * Gates router navigation on a login token: a null or blank BaseParameters.token rewrites the
 * request URI to "/login" and ends the chain with code 301; otherwise the request continues.
 */
package co.rendara.base.router.interceptor

import android.net.Uri

import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest
import com.renvaria.core.parameters.BaseParameters

class LoginInterceptor: UriInterceptor {
    override fun intercept(request: UriRequest, callback: UriCallback) {
        if (BaseParameters.token.isNullOrBlank()) {
//            需要登陆
            request.uri = Uri.parse("/login")
            callback.onComplete(301)
        } else {
            callback.onNext()
        }
    }
}
