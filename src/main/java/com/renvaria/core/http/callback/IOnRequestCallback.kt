package com.renvaria.core.http.callback

import android.util.Log
import android.widget.Toast

import io.reactivex.disposables.Disposable

import org.norridor.net.http.Net
import org.norridor.net.http.NetworkExceptionHandler

/**
 * onSuccess is the only member without a default body; every other callback is optional to
 * override.
 */
interface IOnRequestCallback<T> {
    fun onStart(d: Disposable){

    }

    fun onComplete(){

    }

    /**
     * By default this logs the calling thread's name, then shows the message as a short toast
     * through Net.context.
     */
    fun onFailure(code:Int,message:String?){
        val currentThread = Thread.currentThread()
        Log.e("TAG","Thread Name = ${currentThread.name}")
        Toast.makeText(Net.context,message,Toast.LENGTH_SHORT).show()
    }

    fun onSuccess(t:T)

    /** A transport or parse error, reported as a failure. */
    fun onError(e: Throwable) {
        val body = NetworkExceptionHandler.handleException(e)
        onFailure(body.code, body.message)
    }

    /** The observers end a request here; a callback listening to onComplete() hears it too. */
    fun onComplete(d: Disposable){ onComplete() }
}
