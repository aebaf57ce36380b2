/*
 * Fetches a Location through Service.getCountryName and relays every RxJava Observer event to an
 * IOnRequestCallback directly, without HttpObserver.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.Location
import com.renvaria.core.service.Service
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.norridor.net.http.Net

object CountryInterface {

    fun getCountry(callback: IOnRequestCallback<Location>) {
        Net.getService(Service::class.java).getCountryName()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : Observer<Location> {

                    override fun onComplete() {
                        callback.onComplete()
                    }

                    // Hands the Disposable to the caller, which can dispose it to cancel the
                    // request.
                    override fun onSubscribe(d: Disposable) {
                        callback.onStart(d)
                    }

                    override fun onNext(location: Location) {
                        callback.onSuccess(location)
                    }

                    // Every error maps to code -1 with the throwable's message, which may be null;
                    // under the Observer contract onComplete does not follow an error.
                    override fun onError(e: Throwable) {
                        callback.onFailure(-1, e.message)
                    }
                })
    }
}
