/*
 * Runs start-up work on the IntentService worker thread: it first asks the server for a newer
 * version, then refreshes the login token. A new version reaches IndexActivity as a sticky
 * EventBus event unless its number equals the one the user chose to ignore.
 */
package com.renvaria.activity

import android.app.IntentService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.renvaria.R
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.LoginInterface
import com.renvaria.core.http.OnCheckNewVersionCallback
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.LoginResponse
import com.renvaria.core.response.VersionResponse
import org.greenrobot.eventbus.EventBus

class InitService : IntentService("InitService") {
    override fun onHandleIntent(intent: Intent?) {
        checkNewVersion()
        refreshToken()
    }

    private fun checkNewVersion() {
        CommonInterface.checkNewVersion(object : OnCheckNewVersionCallback {
            override fun onSuccess(versionResponse: VersionResponse) {
                // Posted sticky so the activity receives it whenever it registers, even after this
                // service has finished.
                if (BaseParameters.ignoreVersion != versionResponse.data?.versionNo) {
                    EventBus.getDefault().postSticky(versionResponse)
                }
            }
        })
    }

    private fun refreshToken() {
        val refreshToken = BaseParameters.refreshToken
        // With no refresh token stored there is no session to renew.
        if (refreshToken.isNullOrBlank()) {
            return
        }
        Log.d("BaseParameters", BaseParameters.isManager.toString())
        // An expired session is cleared locally instead of being refreshed.
        if (BaseParameters.isTokenExpired()) {
            BaseParameters.clearParameters()
            // This worker thread has no Looper: the toast is shown from the main thread.
            Handler(Looper.getMainLooper()).post { Toast.makeText(applicationContext, getString(R.string.the_login_status_has_expired), Toast.LENGTH_SHORT).show() }
            return
        }
        LoginInterface.refreshTokens(refreshToken, object : IOnRequestCallback<LoginResponse> {
            override fun onSuccess(result: LoginResponse) {
                // Only the access token is replaced; a response without data stores null.
                BaseParameters.token = result.data?.token
            }

            override fun onFailure(code: Int, message: String?) {
                // Only a 401 is reported to the user as an expired login; other failures show
                // nothing.
                if (code == 401) {
                    Toast.makeText(applicationContext, getString(R.string.the_login_status_has_expired), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
