/*
 * Runs an Android login screen that sends the typed mobile number, password and displayed country
 * code to LoginInterface. On success it stores the returned session fields in BaseParameters,
 * opens the index screen and finishes. Register and find-password screens are started for a
 * result, and the credentials they return trigger an automatic login. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, refreshing the country-code label when a
 * matching event arrives. The login button is re-enabled or disabled on every text change in
 * either input field.
 */
package com.renvaria.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod

import co.rendara.base.context.AppContextWrapper
import co.rendara.base.event.MessageEvent
import co.rendara.base.router.RouterManager

import com.renvaria.core.http.LoginInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.LoginResponse
import com.renvaria.login.R

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.module_login_activity_main.*

import org.norridor.common.activity.CommonActivity
import org.norridor.common.activity.WebViewActivity
import org.norridor.common.helper.StatusBarHelper
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.startActivity
import org.norridor.common.kxt.startActivityForResult
import org.norridor.common.util.RegexUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : CommonActivity(), TextWatcher {

    /**
     * onActivityResult tells returning screens apart by these codes, so each value must differ
     * from the others.
     */
    companion object {
        private const val REGISTER_REQUEST_CODE = 0x221

        private const val CREATE_TEAM_REQUEST_CODE = 0x18f

        private const val FIND_PASSWORD_REQUEST_CODE = 0x222

        private const val PERSONAL_SETTINGS_REQUEST_CODE = 0x223
    }

    /**
     * These are lazy because getString needs the attached context, which does not exist yet while
     * property initializers run.
     */
    val registerStart by lazy {
        getString(R.string.no_account_yet)
    }

    val registerCenter by lazy {
        getString(R.string.please)
    }

    val registerEnd by lazy {
        getString(R.string.sign_up)
    }

    val teamsOfServiceStart by lazy {
        getString(R.string.login_and_have_read_and_agree_to_the)
    }

    val teamsOfServiceEnd by lazy {
        getString(R.string.terms_of_service)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_login_activity_main)
        StatusBarHelper.setStatusBarTransparent(this)
        setStatusBarBlackTextMode(true)
        setTitle(null)
        // This is paired with unregister in onDestroy; without it, onMessageEvent never receives
        // country-code updates.
        EventBus.getDefault().register(this)

        init()
    }

    private fun init() {
        // The label is filled before any click can reach login, which reads it back;
        // countryPhoneCode 86 shows "+86".
        changeCountryPhoneCode()

        tvCountryCode.setOnClickListener {
            startActivity(TelephoneCodeActivity::class.java)
        }

        tvForgetPassword.setOnClickListener {
            startActivityForResult(FindPasswordActivity::class.java, FIND_PASSWORD_REQUEST_CODE)
        }

        // A tab joins the first two strings, and the third is appended in the accent colour
        // through setColor.
        tvRegister.text = registerStart + "\t" + registerCenter
        tvRegister.append(registerEnd.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        tvRegister.setOnClickListener {
            startActivityForResult(RegisterActivity::class.java, REGISTER_REQUEST_CODE)
        }
        // A transparent highlight means taps on these texts leave no tinted background.
        tvRegister.highlightColor = Color.TRANSPARENT
        tvRegister.movementMethod = LinkMovementMethod.getInstance()

        tvTermsOfService.text = teamsOfServiceStart
        tvTermsOfService.append(teamsOfServiceEnd.setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent)))
        tvTermsOfService.setOnClickListener {
            WebViewActivity.loadUrl(this, "http://www.app.example/service-terms")
        }
        tvTermsOfService.highlightColor = Color.TRANSPARENT
        tvTermsOfService.movementMethod = LinkMovementMethod.getInstance()

        // Field values are read only when the button is clicked; onTextChanged decides whether the
        // button can be clicked at all.
        btnLogin.setOnClickListener {
            val mobile = etMobile.text.toString()
            val password = etPassword.text.toString()
            login(mobile, password)
        }

        etMobile.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, including a cancel, is ignored, and data is null-checked because a
        // result may carry no intent.
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            REGISTER_REQUEST_CODE -> {
                data?.let {
                    login(RegisterActivity.getMobile(it), RegisterActivity.getPassword(it))
                }
            }
            // An OK result from either of these request codes closes the login screen.
            CREATE_TEAM_REQUEST_CODE -> finish()
            PERSONAL_SETTINGS_REQUEST_CODE -> finish()
            FIND_PASSWORD_REQUEST_CODE -> {
                data?.let {
                    login(FindPasswordActivity.getMobile(it), FindPasswordActivity.getPassword(it))
                }
            }
        }
    }

    private fun login(mobile: String, password: String) {
        // This strips the "+" that changeCountryPhoneCode adds, so "+86" is sent as "86".
        val countryCode = tvCountryCode.text.toString().removePrefix("+")
        LoginInterface.login(mobile, password, countryCode, object : IOnRequestCallback<LoginResponse> {
            override fun onSuccess(t: LoginResponse) {
                val data = t.data
                // Each field is assigned whatever the response holds, null included, because every
                // read goes through safe calls.
                BaseParameters.token = data?.token
                BaseParameters.refreshToken = data?.refreshToken
                BaseParameters.userId = data?.userId
                val user = data?.user
                BaseParameters.companyId = user?.currentCompany
                BaseParameters.userAvatar = user?.avatar
                BaseParameters.userName = user?.name
                val manager = user?.manager
                // Only a non-null, non-zero value counts as manager: 1 gives true, while 0 or null
                // gives false.
                BaseParameters.manager = manager != null && manager != 0
                // The index screen starts first, then the push-token event is posted, and only
                // then does this activity finish.
                RouterManager.startIndexActivity(this@LoginActivity)
                EventBus.getDefault().post(MessageEvent("ON_POST_PUSH_TOKEN"))
                finish()
            }

            // The loading dialog shown here is dismissed in onComplete.
            override fun onStart(d: Disposable) {
                showLoadingDialog()
            }

            override fun onComplete() {
                dismissLoadingDialog()
            }
        })
    }

    private fun changeCountryPhoneCode() {
        tvCountryCode.text = "+" + BaseParameters.countryPhoneCode
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Example: a valid mobile with a 5-character password keeps the button disabled, and
        // typing a 6th character enables it.
        btnLogin.isEnabled = RegexUtil.isMobile(etMobile.text.toString()) && etPassword.text!!.length >= 6
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the label update touch views whatever thread posted the event; other
     * event names do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.event) {
            "on_country_code_changed" -> changeCountryPhoneCode()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one AppContextWrapper returns before attachment, so
        // later resource lookups such as getString go through it.
        super.attachBaseContext(AppContextWrapper.updateActivityConfiguration(newBase))
    }
}
