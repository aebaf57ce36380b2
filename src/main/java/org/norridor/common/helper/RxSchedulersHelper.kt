/*
 * Provides a transformer, for use with compose, that subscribes upstream on the IO scheduler and
 * delivers its emissions on the Android main thread.
 */
package org.norridor.common.helper

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulersHelper {
    fun <T> network(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
    }
}
