/*
 * Rx observer that routes each emitted IResponse to success or failure by comparing its response
 * code with its success code. Each path first notifies the optional global callback on
 * Net.default, passing this observer's request code, and then calls the subclass hook. Stream
 * errors are turned by NetworkExceptionHandler into a code and message and then take the same
 * failure path, followed by onComplete.
 */
package org.norridor.net.http

import android.widget.Toast
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.norridor.net.entity.IResponse

abstract class BaseNetworkObserver<T : IResponse>(private val requestCode: Int? = null) :
    Observer<T> {

    final override fun onSubscribe(d: Disposable) {
        onStart(d)
    }

    final override fun onNext(t: T) {
        val code = t.responseCode
        if (code == t.successCode) {
            success(t)
        } else {
            failure(code, t.responseMessage)
        }
    }

    final override fun onError(e: Throwable) {
        val body = NetworkExceptionHandler.handleException(e)
        // The handler's message must be non-null here, because the !! throws otherwise.
        failure(body.code, body.message!!)
        onComplete()
    }

    /**
     * 泛型类的成功访问函数
     */
    private fun success(t: T) {
        val connect = Net.default.onHttpRequestCallback
        connect?.onSuccess(t, requestCode)
        onSuccess(t)
    }

    /**
     * 泛型类的失败访问函数
     */
    private fun failure(code: Int, message: String) {
        val connect = Net.default.onHttpRequestCallback
        connect?.onFailure(code, message, requestCode)
        onFailure(code, message)
    }

    override fun onComplete() {}

    /**
     * 外部请求开始的回调
     * @param d Disposable Rx订阅的项目
     */
    protected open fun onStart(d: Disposable) {}

    /**
     * 外部请求成功的回调
     * @param t T 请求返回的内容
     */
    protected abstract fun onSuccess(t: T)

    /**
     * 外部请求失败的回调
     * @param code Int 错误码
     * @param message String 错误信息
     */
    protected open fun onFailure(code: Int, message: String) {
        // An empty message shows no toast, and overriding this method replaces the toast.
        if (message.isNotEmpty()) {
            Toast.makeText(Net.context, message, Toast.LENGTH_SHORT).show()
        }
    }

}
