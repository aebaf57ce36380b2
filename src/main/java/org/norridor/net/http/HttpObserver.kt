/*
 * Rx observer that routes each emitted IResponse to success or failure by comparing its response
 * code with its success code. Each path notifies the optional global callback on Net.default with
 * this observer's request code, then calls the subclass hook. It keeps the Disposable from
 * onSubscribe so onComplete(d) can hand it to subclasses. Stream errors become a code and message
 * through NetworkExceptionHandler, which may be null here.
 */
package org.norridor.net.http

import android.widget.Toast
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.norridor.net.entity.IResponse

abstract class HttpObserver<T : IResponse>(private val requestCode: Int? = null) : Observer<T> {

    /**
     * Set in onSubscribe, so onComplete must not run before subscription, or lateinit access
     * throws.
     */
    private lateinit var disposable: Disposable

    final override fun onSubscribe(d: Disposable) {
        disposable = d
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
        failure(body.code, body.message)
        // Rx sends no onComplete after onError, so it is called here so that onComplete(d) runs on
        // both normal and error endings.
        onComplete()
    }

    override fun onComplete() {
        onComplete(disposable)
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
    private fun failure(code: Int, message: String?) {
        val connect = Net.default.onHttpRequestCallback
        connect?.onFailure(code, message, requestCode)
        onFailure(code, message);
    }

    /**
     * 外部请求完成的回调
     * @param d Disposable Rx订阅的项目
     */
    open fun onComplete(d: Disposable) {

    }

    /**
     * 外部请求开始的回调
     * @param d Disposable Rx订阅的项目
     */
    protected open fun onStart(d: Disposable) {
    }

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
    protected open fun onFailure(code: Int, message: String?) {
        // A null or empty message shows no toast.
        if (message != null && message.isNotEmpty()) {
            Toast.makeText(Net.context, message,Toast.LENGTH_SHORT).show()
        }
    }

}
