/*
 * Holds one Retrofit and a cache of service proxies in the companion object. init must run before
 * context, getContext or getService, since they read lateinit fields; it builds an OkHttpClient
 * with 15 s connect and 30 s read timeouts and the given interceptors in order, adds Gson
 * conversion and RxJava2 call adapters, and clears the cache so later services come from the new
 * Retrofit. getService creates each interface's proxy once and reuses it.
 */
package org.norridor.net.http

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.norridor.net.entity.IResponse
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's one Retrofit: set up once by the Application with the base URL setting and the
 * interceptors, then shared by every service call.
 */
class Net private constructor() {

    /**
     * Global hook that HttpObserver and BaseNetworkObserver call before their own success and
     * failure hooks.
     */
    var onHttpRequestCallback: OnHttpRequestCallback? = null

    interface OnHttpRequestCallback {
        fun onSuccess(response: IResponse, requestCode: Int?)
        fun onFailure(code: Int, message: String?, requestCode: Int?)
    }

    companion object {

        val default = Net()

        private lateinit var appContext: Context
        private lateinit var retrofit: Retrofit
        private val services = HashMap<Class<*>, Any>()

        fun init(context: Context, baseUrl: String, vararg interceptors: Interceptor) {
            // Keeps the application context rather than the caller's, falling back to the given
            // one if that is null.
            appContext = context.applicationContext ?: context
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .apply { interceptors.forEach { addInterceptor(it) } }
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            services.clear()
        }

        /**
         * The getter is renamed for the JVM because getContext() below already takes its default
         * name.
         */
        val context: Context
            @JvmName("context") get() = appContext

        fun getContext(): Context = appContext

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(service: Class<T>): T = synchronized(services) {
            services.getOrPut(service) { retrofit.create(service) as Any } as T
        }

        inline fun <reified T> getService(): T = getService(T::class.java)
    }
}
