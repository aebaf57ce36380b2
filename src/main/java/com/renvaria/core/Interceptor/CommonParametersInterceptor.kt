/*
 * Rebuilds each outgoing OkHttp request with its own method, body, scheme and host. It then adds a
 * platform header, a language header and, when a token exists, an Authorization header before
 * passing the request down the chain. addHeader appends, so a header of the same name already on
 * the request is kept alongside the new one.
 */
package com.renvaria.core.Interceptor

import com.renvaria.core.parameters.BaseParameters
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import com.renvaria.core.helper.SharedPreferencesHelper
import org.norridor.net.http.Net
import java.util.Locale

class CommonParametersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        //获得请求原始的Request
        val original: Request = chain.request()
        //获取请求原始的url
        val originalHttpUrl: HttpUrl = original.url()
        val token = BaseParameters.token
        //获取请求的url，重点：重新build了的
        val urlBuilder: HttpUrl.Builder = originalHttpUrl.newBuilder()
            .scheme(originalHttpUrl.scheme())
            .host(originalHttpUrl.host())

        val requestBuilder = original.newBuilder()
            .method(original.method(), original.body())
            //设置url
            .url(urlBuilder.build())
            .addHeader("platform", "1")

        val language = SharedPreferencesHelper.getString(
            Net.context,
            "app_language",
            "default"
        )

        // A stored "default" falls back to the device locale's language code, for example "en";
        // any other stored value is sent unchanged.
        val languageCode = when(language) {
            "default" -> Locale.getDefault().language
            else -> language
        }

        requestBuilder.addHeader("col", languageCode)

        // Null and empty tokens both skip the Authorization header.
        if(!token.isNullOrEmpty()){
            requestBuilder.addHeader("Authorization", token)
        }

        //获取新的request体
        val newRequest: Request = requestBuilder.build()
        //创建request
        return chain.proceed(newRequest)
    }

}
