/*
 * Wraps four account calls (login, registration, password reset and token refresh) as
 * fire-and-forget requests on the shared network Service. Each method builds a JSON request body,
 * applies the RxSchedulersHelper.network() transformer, and subscribes an anonymous HttpObserver
 * that forwards start, success, failure and completion events to the optional IOnRequestCallback.
 * Nothing is returned, so the Disposable handed to the callback's onStart is the caller's only
 * handle on a request. With a null callback the request still runs and its outcome is dropped.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.LoginModel
import com.renvaria.core.model.RegisterModel
import com.renvaria.core.model.UpdatePasswordModel
import com.renvaria.core.response.LoginResponse
import com.renvaria.core.service.Service

import io.reactivex.disposables.Disposable

import org.norridor.net.base.BaseHttpResponse
import org.norridor.net.http.HttpObserver
import org.norridor.net.http.Net

/**
 * 登录相关接口
 */
object LoginInterface {

    /**
     * 登录
     * @param mobile 手机号
     */
    fun login(mobile: String, password: String, areaCode: String, callback: IOnRequestCallback<LoginResponse>? = null) {
        // The body is a LoginModel serialized to JSON, with its arguments in the order mobile,
        // password, areaCode, so a change to the model's constructor must be matched here.
        Net.getService(Service::class.java)
            .login(RequestBodyHelper.createJsonBody(LoginModel(mobile, password, areaCode)))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<LoginResponse>() {
                // Forwarding onStart gives the caller the Disposable for this subscription, which
                // it can keep in order to cancel the request.
                override fun onStart(d: Disposable) {
                    callback?.onStart(d)
                }

                override fun onSuccess(t: LoginResponse) {
                    callback?.onSuccess(t)
                }

                // err may be null and is passed on unchanged, so every callback implementation
                // must cope with a null message.
                override fun onFailure(code: Int, err: String?) {
                    callback?.onFailure(code, err)
                }

                override fun onComplete() {
                    callback?.onComplete()
                }
            })
    }

    /**
     * 注册
     * @param mobile 手机号
     * @param code   验证码
     */
    fun register(
        mobile: String,
        code: String,
        areaCode: String,
        password: String,
        callback: IOnRequestCallback<BaseHttpResponse>? = null
    ) {
        // This method takes mobile, code, areaCode, password, but the model receives code,
        // password, areaCode, so two adjacent String parameters are easy to swap; named arguments
        // at call sites avoid that.
        Net.getService(Service::class.java)
            .register(RequestBodyHelper.createJsonBody(RegisterModel(mobile, mobile, code, password, areaCode)))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<BaseHttpResponse>() {
                override fun onStart(d: Disposable) {
                    // The base HttpObserver's own onStart handling runs before the caller is
                    // notified.
                    super.onStart(d)
                    callback?.onStart(d)
                }

                override fun onSuccess(t: BaseHttpResponse) {
                    callback?.onSuccess(t)
                }

                override fun onFailure(code: Int, err: String?) {
                    callback?.onFailure(code, err)
                }

                override fun onComplete() {
                    // As in onStart, the superclass runs first, then the callback.
                    super.onComplete()
                    callback?.onComplete()
                }
            })
    }

    /**
     * 忘记密码
     * @param mobile 手机号
     * @param code   验证码
     * @param password 密码
     */
    fun updatePassword(
        mobile: String,
        code: String,
        password: String,
        areaCode: String,
        callback: IOnRequestCallback<BaseHttpResponse>? = null
    ) {
        // Here areaCode is the last parameter, and the values reach UpdatePasswordModel in the
        // same order the method receives them.
        Net.getService(Service::class.java)
            .updatePassword(RequestBodyHelper.createJsonBody(UpdatePasswordModel(mobile, code, password, areaCode)))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<BaseHttpResponse>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    callback?.onStart(d)
                }

                override fun onSuccess(t: BaseHttpResponse) {
                    callback?.onSuccess(t)
                }

                override fun onFailure(code: Int, err: String?) {
                    callback?.onFailure(code, err)
                }

                override fun onComplete() {
                    super.onComplete()
                    callback?.onComplete()
                }
            })
    }

    /**
     * 更新用户刷新令牌
     */
    fun refreshTokens(refreshToken: String, callback: IOnRequestCallback<LoginResponse>? = null) {
        // The refresh token string itself goes to createJsonBody with no model around it, and a
        // successful reply is parsed as a LoginResponse, as in login.
        Net.getService(Service::class.java)
            .refreshTokens(RequestBodyHelper.createJsonBody(refreshToken))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<LoginResponse>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    callback?.onStart(d)
                }

                override fun onSuccess(t: LoginResponse) {
                    callback?.onSuccess(t)
                }

                override fun onFailure(code: Int, err: String?) {
                    callback?.onFailure(code, err)
                }

                override fun onComplete() {
                    super.onComplete()
                    callback?.onComplete()
                }
            })
    }

}
