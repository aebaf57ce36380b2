/*
 * Drives the sign-up and password-reset screens from the login screen against the in-process
 * backend, reading the SMS code the backend issued instead of receiving a message. Each test types
 * into a screen and taps, then polls with waitFor until the asynchronous result appears. It then
 * hands the finished screen's result back to login with returnResult, so login moves on to the
 * home screen. The SMS test swaps RxJava's computation scheduler for a TestScheduler, so the
 * resend countdown advances only when the test moves that clock, and resetClock undoes this after
 * every test.
 */
package com.renvaria.account

import android.widget.Button
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.activity.FindPasswordActivity
import com.renvaria.login.activity.RegisterActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class RegisterTest : AccountScreens() {

    /**
     * Without this reset the hand-moved scheduler would stay installed for later tests, and their
     * timers would never fire.
     */
    @After
    fun resetClock() = RxJavaPlugins.reset()

    @Test
    fun registerWithAnSmsCodeThenLogIn() {
        // The countdown's clock, moved by hand.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val login = openLogin()
        login.tap(R.id.tvRegister)
        val register = next<RegisterActivity>(login)
        register.type(R.id.etMobile, "13900000002")
        val send = register.findViewById<Button>(R.id.btnSendVerificationCode)
        send.performClick()
        // The button is disabled once the code is sent, which is when the countdown starts.
        waitFor("the code") { backend.accounts.lastSmsCode("13900000002") != null && !send.isEnabled }
        // The countdown subscribes on an io thread: trigger until it has started.
        waitFor("the countdown") { clock.triggerActions(); send.text == "Resend in 60s" }
        // Moving 60 seconds at once runs every pending tick, so the label reaches its end state
        // without real waiting.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        waitFor("the end of the countdown") { send.isEnabled && send.text == "Resend" }

        register.type(R.id.etVerificationCode, backend.accounts.lastSmsCode("13900000002"))
        register.type(R.id.etPassword, "secret2")
        register.tap(R.id.btnNextStep)
        waitFor("the registration") { register.isFinishing }
        returnResult(register, login)
        waitFor("the home screen") { login.nextScreen() == IndexActivity::class.java.name }
        val user = backend.accounts.userOfMobile("86", "13900000002")
        assertEquals("secret2", user.get("password").asString)
        // The token the app now holds belongs to the user just created, so registering also logged
        // that user in.
        assertEquals(user.get("id"), backend.accounts.userOfToken(BaseParameters.token).get("id"))
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        val login = openLogin()
        login.tap(R.id.tvRegister)
        val register = next<RegisterActivity>(login)
        register.type(R.id.etMobile, "13900000002")
        register.tap(R.id.btnSendVerificationCode)
        waitFor("the code") { backend.accounts.lastSmsCode("13900000002") != null }
        // Picks whichever of two fixed codes differs from the issued one, so the code is wrong
        // even if the backend happened to issue 000000.
        val wrong = if (backend.accounts.lastSmsCode("13900000002") == "000000") "111111" else "000000"
        register.type(R.id.etVerificationCode, wrong)
        register.type(R.id.etPassword, "secret2")
        register.tap(R.id.btnNextStep)
        waitFor("the backend's message") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        assertFalse(register.isFinishing)
        // No user exists for the number, so a refused code creates no account.
        assertNull(backend.accounts.userOfMobile("86", "13900000002"))
    }

    @Test
    fun resetThePasswordWithAnSmsCodeThenLogIn() {
        val user = registered("13900000003", "oldpass1")
        val login = openLogin()
        login.tap(R.id.tvForgetPassword)
        val reset = next<FindPasswordActivity>(login)
        reset.type(R.id.etMobile, "13900000003")
        reset.tap(R.id.btnSendVerificationCode)
        waitFor("the code") { backend.accounts.lastSmsCode("13900000003") != null }
        reset.type(R.id.etVerificationCode, backend.accounts.lastSmsCode("13900000003"))
        reset.type(R.id.etPassword, "newpass1")
        reset.tap(R.id.btnCompleted)
        waitFor("the new password") { reset.isFinishing }
        // The new password is checked on the backend record before the app logs in with it.
        assertEquals("newpass1", user.get("password").asString)
        returnResult(reset, login)
        waitFor("the home screen") { login.nextScreen() == IndexActivity::class.java.name }
        assertEquals(user.get("id"), backend.accounts.userOfToken(BaseParameters.token).get("id"))
    }
}
