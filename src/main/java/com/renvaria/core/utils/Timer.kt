/*
 * Runs a countdown that ticks once per second on an Rx scheduler and reports each remaining second
 * to a listener on the Android main thread. countDown returns the subscription so the caller can
 * dispose it to stop early.
 */
package com.renvaria.core.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 定时器
 */
object Timer {
    /**
     * 倒计时：每秒发送一次，共发送 time + 1 次，在主线程回调剩余秒数。
     * 计时在 scheduler 指定的线程上进行（默认 Schedulers.io），结果回到 AndroidSchedulers.mainThread。
     */
    fun countDown(time: Long, listener: CountDownListener, scheduler: Scheduler = Schedulers.io()): Disposable? {
        var d: Disposable? = null
        // For time = 3, interval emits 0, 1, 2, 3 and take(4) stops there, so onNext receives 3,
        // 2, 1, 0, with the first one sent at once.
        Observable.interval(0, 1, TimeUnit.SECONDS)//设置0延迟，每隔一秒发送一条消息
            .take(1 + time)//共发送 time + 1 条，任务开始前通知一下页面，然后再依次输出
            .subscribeOn(scheduler)//在指定线程进行计时
            .observeOn(AndroidSchedulers.mainThread())//回到主线程进行UI的更新
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    // The subscription is kept in d so that countDown can return it to the caller.
                    d = disposable
                    listener.onStart()
                }

                override fun onNext(aLong: Long) {
                    listener.onNext(time - aLong)
                }

                override fun onComplete() {
                    listener.onCompleted()
                }

                override fun onError(e: Throwable) {

                }
            })
        return d
    }

    /**
     * Callbacks come in this order: onStart on subscribe, onNext once per tick with the seconds
     * left, then onCompleted after the 0 tick.
     */
    interface CountDownListener {
        fun onStart()
        fun onNext(time: Long)
        fun onCompleted()
    }
}
