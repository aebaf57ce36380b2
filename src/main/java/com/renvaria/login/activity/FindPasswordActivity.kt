/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS verification
 * code, types a new password and submits all three with the country code. Submission goes through
 * LoginInterface.updatePassword. On success the screen closes with a result Intent carrying the
 * mobile number and password, which callers read back through the companion getters. The screen
 * registers on the default EventBus in onCreate and unregisters in onDestroy, so onMessageEvent
 * can refresh the country code after another screen changes it. One TextWatcher gates the submit
 * button on every edit.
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

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent
import co.rendara.base.kxt.showToast

import com.renvaria.core.http.LoginInterface
import com.renvaria.core.http.SMSInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.R

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.module_login_activity_find_password.*

import org.norridor.common.activity.WebViewActivity
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.startActivity
import org.norridor.common.util.RegexUtil
import org.norridor.common.viewmodel.DataViewModel
import org.norridor.net.base.BaseHttpResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindPasswordActivity : BaseToolbarActivity(), TextWatcher {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_login_activity_find_password)
        setTitle(getString(R.string.find_password))
        setBorderEnable(false)

        // Must be paired with the unregister in onDestroy; without this call onMessageEvent never
        // receives country-code changes.
        EventBus.getDefault().register(this)

        // Sets the initial "+code" label from BaseParameters before any event can arrive.
        changeCountryPhoneCode()
        tvCountryCode.setOnClickListener {
            startActivity(TelephoneCodeActivity::class.java)
        }

        // All three fields share this activity as their watcher, so any edit re-runs the check in
        // onTextChanged.
        etMobile.addTextChangedListener(this)
        etVerificationCode.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)

        btnCompleted.setOnClickListener {
            // The country code is sent without its leading plus, e.g. a label of "+44" is sent as
            // "44".
            LoginInterface.updatePassword(
                etMobile.text.toString(),
                etVerificationCode.text.toString(),
                etPassword.text.toString(),
                tvCountryCode.text.toString().removePrefix("+"),
                object : IOnRequestCallback<BaseHttpResponse> {
                    override fun onSuccess(t: BaseHttpResponse) {
                        showToast(t.message)
                        // The caller reads these extras with getMobile and getPassword, so the
                        // keys here must match the companion constants.
                        setResult(Activity.RESULT_OK, Intent().putExtra(MOBILE_KEY, etMobile.text.toString()).putExtra(PASSWORD_KEY, etPassword.text.toString()))

                        finish()
                    }

                    override fun onStart(d: Disposable) {
                        super.onStart(d)

                        // The loading dialog shown here is dismissed in onComplete, not in
                        // onSuccess.
                        showLoadingDialog()
                    }

                    override fun onComplete() {
                        super.onComplete()

                        dismissLoadingDialog()
                    }
                }
            )
        }
        // Both holders are observed with this activity as lifecycle owner, so countdown updates
        // reach the button only while the screen is active.
        val countdownText = DataViewModel<String>().also {
            it.observe(this, Observer { btnSendVerificationCode.text = it })
        }
        val countdownVisibility = DataViewModel<Boolean>().also {
            // A null value disables the button rather than enabling it.
            it.observe(this, Observer { btnSendVerificationCode.isEnabled = it ?: false })
        }
        btnSendVerificationCode.setOnClickListener {
            // Rejects a malformed number locally before any SMS request is made.
            if (!RegexUtil.isMobile(etMobile.text.toString())) {
                val message = getString(R.string.incorrect_phone_number_format)
                showToast(message)

                return@setOnClickListener
            }

            SMSInterface.obtainSMSVerificationCode(
                etMobile.text.toString(),
                tvCountryCode.text.toString().removePrefix("+"),
                2,
                object : SMSInterface.OnSMSCallback {
                    override fun onStart() {
                        showLoadingDialog()
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                    }

                    override fun onFailure(code: Int, message: String?) {
                        message?.let { showToast(message) }
                    }

                    override fun onTimingStart() {
                        // Disables the send button once the countdown starts, so no second code
                        // can be requested mid-countdown.
                        countdownVisibility.value = false
                    }

                    override fun onCountDown(time: Long) {
                        // Each tick rewrites the button label with the remaining seconds passed in
                        // time.
                        countdownText.value = getString(R.string.resend_after_int_seconds, time)
                    }

                    override fun onTimingFinish(message: String) {
                        // When the countdown ends the button is enabled again and relabelled for
                        // resending.
                        countdownVisibility.value = true
                        countdownText.value = getString(R.string.resend)
                    }

                    override fun onComplete() {
                        dismissLoadingDialog()
                    }
                }
            )
        }
        val agreeTerms = getString(R.string.regist_and_have_read_and_agree_to_the)
        val term = getString(R.string.terms_of_service)
        tvTermsOfService.text = agreeTerms
        // Appends the colored terms text after the plain lead-in, so only the term itself shows
        // the accent color.
        tvTermsOfService.append(term.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        tvTermsOfService.setOnClickListener {
            WebViewActivity.loadUrl(this, "http://www.example-company.example/service-terms")
        }
        tvTermsOfService.highlightColor = Color.TRANSPARENT
        // Link movement lets the span take touches, and the transparent highlight set above hides
        // the press tint.
        tvTermsOfService.movementMethod = LinkMovementMethod.getInstance()

        val existingAccount = getString(R.string.existing_account)
        val login = getString(R.string.login)
        val please = getString(R.string.please)
        // The lead-in and the prompt are joined by a tab before the colored login word is
        // appended.
        tvLogin.text = existingAccount.plus("\t").plus(please)
        tvLogin.append(login.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        // Going back sets no result, so the caller gets Android's default cancelled result.
        tvLogin.setOnClickListener { onBackPressed() }
        tvLogin.highlightColor = Color.TRANSPARENT
        tvLogin.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun changeCountryPhoneCode() {
        // Rebuilds the label as "+" plus the stored code; the submit and SMS calls strip that plus
        // again.
        tvCountryCode.text = "+".plus(BaseParameters.countryPhoneCode)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    // 消息总线
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only the country-code event has an effect; every other event is ignored.
        when (event.event) {
            "on_country_code_changed" -> changeCountryPhoneCode()
            else -> {
            }
        }
    }

    companion object {
        private const val MOBILE_KEY = "mobile"
        private const val PASSWORD_KEY = "password"

        /**
         * Meant for the Intent set on success; the return type is non-null, so a missing extra
         * fails here rather than returning null.
         */
        fun getMobile(data: Intent): String = data.getStringExtra(MOBILE_KEY)

        fun getPassword(data: Intent): String = data.getStringExtra(PASSWORD_KEY)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The submit button is enabled only when the number passes RegexUtil.isMobile and the
        // password has at least 6 characters, e.g. a 5-character password keeps it disabled.
        btnCompleted.isEnabled = RegexUtil.isMobile(etMobile.text.toString()) && etPassword.text!!.length >= 6
    }
}
