/*
 * Drives a sign-up screen where the user enters a mobile number, an SMS code and a password, picks
 * a country dialing code, and submits them as a registration request. One text watcher serves all
 * three input fields and keeps the submit button enabled only while all three pass their checks.
 * Requesting a code starts a countdown, and its callbacks feed two observable holders that relabel
 * the send button and enable or disable it. On a successful registration the mobile and password
 * go back to the caller in the result intent, which the two companion accessors read. The
 * displayed dialing code is refreshed when a matching event arrives on the event bus, which the
 * screen subscribes to from creation until destruction.
 */
package com.renvaria.login.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent
import co.rendara.base.kxt.showToast

import com.renvaria.core.http.LoginInterface
import com.renvaria.core.http.SMSInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.R

import io.reactivex.disposables.Disposable

import org.norridor.common.activity.WebViewActivity
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.startActivity
import org.norridor.common.util.RegexUtil
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.common.viewmodel.DataViewModel
import org.norridor.net.base.BaseHttpResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TextWatcher itself, so this one instance is the listener for the mobile, code and
 * password fields.
 */
class RegisterActivity : BaseToolbarActivity(), TextWatcher {


    companion object {
        private const val MOBILE_KEY = "mobile"

        /**
         * Reads the mobile extra from the result intent built in the registration onSuccess; the
         * key is private, so callers go through these accessors.
         */
        fun getMobile(data: Intent): String = data.getStringExtra(MOBILE_KEY)

        private const val PASSWORD_KEY = "password"

        fun getPassword(data: Intent): String = data.getStringExtra(PASSWORD_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_login_activity_register)

        title = getString(R.string.Sign_up)
        setBorderEnable(false)
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // while the activity exists.
        EventBus.getDefault().register(this)

        // Shows the currently stored dialing code before any change event arrives.
        changeCountryPhoneCode()

        findViewById<TextView>(R.id.tvCountryCode).setOnClickListener {
            // Opens the picker with a plain start; the label here changes only through
            // onMessageEvent.
            startActivity(TelephoneCodeActivity::class.java)
        }
        findViewById<OneKeyClearEditText>(R.id.etMobile).addTextChangedListener(this)

        findViewById<OneKeyClearEditText>(R.id.etVerificationCode).addTextChangedListener(this)

        findViewById<OneKeyClearEditText>(R.id.etPassword).addTextChangedListener(this)

        findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            // All fields are read at click time, and the country code is sent without its leading
            // plus, so a label of "+86" is passed as "86".
            LoginInterface.register(findViewById<OneKeyClearEditText>(R.id.etMobile).text.toString(),
                    findViewById<OneKeyClearEditText>(R.id.etVerificationCode).text.toString(),
                    findViewById<OneKeyClearEditText>(R.id.etPassword).text.toString(),
                    findViewById<TextView>(R.id.tvCountryCode).text.toString().removePrefix("+"),
                    object : IOnRequestCallback<BaseHttpResponse> {
                        override fun onStart(d: Disposable) {
                            super.onStart(d)
                            // The loading dialog is dismissed only in onFailure; on success the
                            // activity finishes instead.
                            showLoadingDialog()
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun onComplete(d: Disposable) {
                            super.onComplete(d)
                        }

                        override fun onFailure(code: Int, message: String?) {
                            super.onFailure(code, message)
                            dismissLoadingDialog()
                        }

                        override fun onSuccess(t: BaseHttpResponse) {
                            t.message.showToast()
                            // Hands the entered mobile and password back so the caller can read
                            // them with getMobile and getPassword.
                            setResult(Activity.RESULT_OK, Intent().putExtra(MOBILE_KEY, findViewById<OneKeyClearEditText>(R.id.etMobile).text.toString())
                                    .putExtra(PASSWORD_KEY, findViewById<OneKeyClearEditText>(R.id.etPassword).text.toString()))
                            finish()
                        }
                    })
        }

        // Both holders are local to onCreate and captured by the SMS callback below, so countdown
        // updates reach the button through observers tied to this activity's lifecycle.
        val countDownLiveData: DataViewModel<String> = DataViewModel()
        countDownLiveData.observe(this, Observer {
            findViewById<Button>(R.id.btnSendVerificationCode).text = it
        })
        val buttonEnableLiveData: DataViewModel<Boolean> = DataViewModel()
        buttonEnableLiveData.observe(this, Observer {
            // A null value is treated as disabled.
            findViewById<Button>(R.id.btnSendVerificationCode).isEnabled = it ?: false
        })
        findViewById<Button>(R.id.btnSendVerificationCode).setOnClickListener {
            // The number format is checked locally before any request is made; an invalid number
            // only shows a toast.
            if (RegexUtil.isMobile(findViewById<OneKeyClearEditText>(R.id.etMobile).text.toString())) {
                SMSInterface.obtainSMSVerificationCode(
                        findViewById<OneKeyClearEditText>(R.id.etMobile).text.toString(),
                        findViewById<TextView>(R.id.tvCountryCode).text.toString().removePrefix("+"),
                        1, object : SMSInterface.OnSMSCallback {
                    override fun onSuccess() {
                        super.onSuccess()
                    }

                    override fun onStart() {
                        showLoadingDialog()
                    }

                    override fun onComplete() {
                        dismissLoadingDialog()
                    }

                    override fun onFailure(code: Int, message: String?) {
                        message?.showToast()
                    }

                    override fun onTimingStart() {
                        getString(R.string.the_verification_code_was_sent_successfully).showToast()
                        // Disables the send button for the whole countdown so a second code cannot
                        // be requested while it runs.
                        buttonEnableLiveData.value = false
                    }

                    override fun onCountDown(time: Long) {
                        // Each tick replaces the button label with the remaining time; for
                        // example, time 42 is formatted into the resend string as 42.
                        countDownLiveData.value =
                                getString(R.string.resend_after_int_seconds, time)
                    }

                    override fun onTimingFinish(message: String) {
                        // When timing ends the button is enabled again and shows the plain resend
                        // text.
                        buttonEnableLiveData.value = true
                        countDownLiveData.value = getString(R.string.resend)
                    }
                })
            } else {
                getString(R.string.incorrect_phone_number_format).showToast()
            }
        }

        val strTermOfService = getString(R.string.regist_and_have_read_and_agree_to_the)
        val strTermOfService2 = getString(R.string.terms_of_service)
        findViewById<TextView>(R.id.tvTermsOfService).text = strTermOfService
        // The terms view shows the plain prefix followed by the accent-colored phrase, and a tap
        // anywhere on the view opens the terms page in a web view.
        findViewById<TextView>(R.id.tvTermsOfService).append(strTermOfService2.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        findViewById<TextView>(R.id.tvTermsOfService).setOnClickListener {
            WebViewActivity.loadUrl(this, "http://www.app.example/service-terms")
        }
        findViewById<TextView>(R.id.tvTermsOfService).highlightColor = Color.TRANSPARENT
        // 为了不影响文字点击事件，加下面这行代码
        findViewById<TextView>(R.id.tvTermsOfService).movementMethod = LinkMovementMethod.getInstance()

        val strExistingAccount = getString(R.string.existing_account)
        val strPlease = getString(R.string.please)
        val strLogin = getString(R.string.login)
        // Joins the two strings with a tab, then appends the accent-colored login word; a tap goes
        // back without setting a result.
        findViewById<TextView>(R.id.tvLogin).text = strExistingAccount + "\t" + strPlease
        findViewById<TextView>(R.id.tvLogin).append(strLogin.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvLogin).highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.tvLogin).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun changeCountryPhoneCode() {
        // Adds a plus to the stored code for display; the register and SMS calls strip it again
        // before sending.
        findViewById<TextView>(R.id.tvCountryCode).text = "+${BaseParameters.countryPhoneCode}"
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only the country code event is handled, and any other event name is ignored.
        when (event.event) {
            "on_country_code_changed" -> changeCountryPhoneCode()
        }
    }


    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Runs on every edit to any of the three fields and recomputes the submit state from all of
     * them. For example, a valid number, a numeric code and a five-character password keep the
     * button disabled until a sixth password character is typed.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        findViewById<Button>(R.id.btnNextStep).isEnabled =
                RegexUtil.isMobile(findViewById<OneKeyClearEditText>(R.id.etMobile).text.toString())
                        && findViewById<OneKeyClearEditText>(R.id.etPassword).text!!.length >= 6
                        && RegexUtil.isNumber(findViewById<OneKeyClearEditText>(R.id.etVerificationCode).text.toString())
    }
}
