/*
 * Robolectric tests of the login screen against the backend from AppTest: a correct login,
 * refusals for incomplete or wrong input, choosing a dialling code, and the terms and feedback
 * links. Each test registers users through registered(), opens the login through openLogin(),
 * types into fields by id, then waits for the next started screen or a toast, as the request
 * completes asynchronously.
 */
package com.renvaria.account

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.activity.RegisterActivity
import com.renvaria.login.activity.TelephoneCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.norridor.common.activity.WebViewActivity
import org.norridor.common.indexablerv.IndexableLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AccountScreens() {

    @Test
    fun logIn() {
        val user = registered("13800000001", "secret1")
        val login = openLogin()
        login.type(R.id.etMobile, "13800000001")
        login.type(R.id.etPassword, "secret1")
        login.tap(R.id.btnLogin)
        waitFor("the home screen") { login.nextScreen() == IndexActivity::class.java.name }
        // The token the app stored must belong, on the backend, to the same user id as the one
        // registered.
        assertEquals(user.get("id").asLong, backend.accounts.userOfToken(BaseParameters.token).get("id").asLong)
        assertEquals(user.get("id").asLong, BaseParameters.userId)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aWrongPasswordOrAnIncompleteFieldIsRefused() {
        registered("13800000001", "secret1")
        val login = openLogin()
        val button = login.findViewById<View>(R.id.btnLogin)
        // With only the password filled the button stays disabled; a full mobile with a short
        // password keeps it disabled too.
        login.type(R.id.etPassword, "secret1")
        assertFalse(button.isEnabled)
        login.type(R.id.etMobile, "13800000001")
        login.type(R.id.etPassword, "short")
        assertFalse(button.isEnabled)
        // A password the form accepts but the backend rejects is sent; the backend's error appears
        // as a toast, no token is stored and no screen is started.
        login.type(R.id.etPassword, "wrong12")
        button.performClick()
        waitFor("the backend's message") { ShadowToast.getTextOfLatestToast() == "Wrong mobile number or password" }
        assertNull(BaseParameters.token)
        assertNull(login.nextScreen())
    }

    @Test
    fun pickADiallingCode() {
        registered("9012345678", "secret1", areaCode = "81")
        val login = openLogin()
        login.tap(R.id.tvCountryCode)
        val picker = next<TelephoneCodeActivity>(login)
        picker.type(R.id.etSearch, "Japan")
        val list = picker.findViewById<IndexableLayout>(R.id.indexableLayout).recyclerView
        // The list is measured and laid out by hand at 720 by 1280 so RecyclerView creates its
        // rows; without a layout pass it has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // single fails unless exactly one visible row reads Japan after the search.
        rows.single { it.findViewById<TextView>(R.id.tvName)?.text == "Japan" }.performClick()
        assertTrue(picker.isFinishing)
        // Picking a row finishes the picker and the login shows the chosen code with a plus sign.
        assertEquals("+81", login.text(R.id.tvCountryCode))
        login.tap(R.id.tvRegister)
        // The register screen started from the login carries over the code chosen there.
        assertEquals("+81", next<RegisterActivity>(login).text(R.id.tvCountryCode))
        // The login sends the code: this number is registered under +81 only.
        login.type(R.id.etMobile, "9012345678")
        login.type(R.id.etPassword, "secret1")
        login.tap(R.id.btnLogin)
        waitFor("the home screen") { login.nextScreen() == IndexActivity::class.java.name }
    }

    @Test
    fun theTermsAndTheFeedbackPageOpenInTheWebView() {
        val login = openLogin()
        assertEquals("No account yet?\tPlease Sign up", login.text(R.id.tvRegister))
        assertEquals("Logging in means you have read and agree to the Terms of Service", login.text(R.id.tvTermsOfService))
        login.tap(R.id.tvRegister)
        val register = next<RegisterActivity>(login)
        assertEquals("Already have an account?\tPlease Log in", register.text(R.id.tvLogin))
        assertEquals("Continuing means you have read and agree to the Terms of Service", register.text(R.id.tvTermsOfService))
        login.tap(R.id.tvTermsOfService)
        val terms = next<WebViewActivity>(login)
        // The terms link opens the WebView screen, which loads the terms address.
        assertEquals("http://www.app.example/service-terms", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        signIn()
        // launch() marks the guide as seen and starts the launcher activity, which for the
        // signed-in user settles on the index screen holding the me tab.
        val index = launch()
        index.findViewById<View>(R.id.navigation_me).performClick()
        // Idling the main looper lets the tab switch finish before tvFeedback is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        index.tap(R.id.tvFeedback)
        val feedback = next<WebViewActivity>(index)
        // Only the path and the siteId parameter are checked, not the host or the id's value.
        assertTrue(shadowOf(feedback.findViewById<WebView>(R.id.webView)).lastLoadedUrl.contains("/cps/chat?siteId="))
    }
}
