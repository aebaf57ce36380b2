/*
 * Requests an SMS verification code through the shared Service on network schedulers and reports
 * each stage of the request to an optional OnSMSCallback. On a successful response it also starts
 * Timer.countDown with 60 and reports the timer's start, each tick and its end through the same
 * callback, so onSuccess always comes before the timing events. With a null callback the request
 * and the countdown still run, but nothing is reported.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.service.Service
import com.renvaria.core.utils.Timer
import io.reactivex.disposables.Disposable
import org.norridor.net.base.BaseHttpResponse
import org.norridor.net.http.HttpObserver
import org.norridor.net.http.Net

object SMSInterface {
    fun obtainSMSVerificationCode(mobile: String, areaCode: String, type: Int, callback: OnSMSCallback? = null) {
        val service = Net.getService(Service::class.java)
        service.getSmsCode(mobile, areaCode, type)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<BaseHttpResponse>() {
                    override fun onStart(d: Disposable) {
                        callback?.onStart()
                    }

                    override fun onSuccess(t: BaseHttpResponse) {
                        callback?.onSuccess()
                        // The countdown is started only from onSuccess, so a failed request starts
                        // no timer and produces no timing callbacks.
                        Timer.countDown(60, object : Timer.CountDownListener {
                            override fun onStart() {
                                callback?.onTimingStart()
                            }

                            override fun onCompleted() {
                                // onTimingFinish always receives an empty string from this path.
                                callback?.onTimingFinish("")
                            }

                            override fun onNext(time: Long) {
                                callback?.onCountDown(time)
                            }
                        })
                    }

                    override fun onFailure(code: Int, message: String?) {
                        callback?.onFailure(code, message)
                    }

                    override fun onComplete() {
                        callback?.onComplete()
                    }
                })
    }

    interface OnSMSCallback {
        /**
         * onSuccess has an empty default body, so implementers must override only the other six
         * methods.
         */
        fun onSuccess() {
        }

        fun onTimingStart()
        fun onCountDown(time: Long)
        fun onFailure(code: Int, message: String?)
        fun onTimingFinish(message: String)
        fun onStart()
        fun onComplete()
    }
}
