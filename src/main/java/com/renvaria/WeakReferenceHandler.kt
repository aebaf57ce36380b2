/*
 * Handler that forwards each message to a weakly held callback. Once the callback is collected,
 * delivered messages are silently dropped.
 */
package com.renvaria

import android.os.Handler
import android.os.Message

import java.lang.ref.WeakReference

class WeakReferenceHandler<T : WeakReferenceHandler.Callback>(t: T) : Handler() {
    private val mWeakReference: WeakReference<T>

    init {
        mWeakReference = WeakReference(t)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val callback = mWeakReference.get()
        callback?.handleMessage(msg)
    }

    interface Callback {
        fun handleMessage(msg: Message)
    }
}
