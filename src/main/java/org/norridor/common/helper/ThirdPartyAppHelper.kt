/*
 * Checks whether specific messaging apps are installed and shares text to them with an ACTION_SEND
 * intent bound to each app's package. Both share shortcuts resolve a localized not-installed hint
 * and delegate to shareToThirdPartyApp, which shows that hint as a toast when the package is
 * absent.
 */
package org.norridor.common.helper

import android.content.Context
import android.content.Intent
import org.norridor.common.R
import org.norridor.common.kxt.showToast
import org.norridor.common.util.ApplicationUtils

object ThirdPartyAppHelper {

    fun isWeixinInstalled(context: Context): Boolean =
            ApplicationUtils.isTargetAppInstalled(context, "com.tencent.mm")

    fun isWhatsAppInstalled(context: Context): Boolean =
            ApplicationUtils.isTargetAppInstalled(context, "com.whatsapp")

    fun shareToWhatsApp(context: Context, url: String?, content: String) {
        val hint = context.getString(R.string.whatsapp_is_not_installed)
        shareToThirdPartyApp(context, "com.whatsapp", url, content, hint)
    }

    fun shareToWeChat(context: Context, url: String?, content: String) {
        val hint = context.getString(R.string.wechat_is_not_installed)
        shareToThirdPartyApp(context, "com.tencent.mm", url, content, hint)
    }

    /**
     * The install check runs first, so the hint toast appears only when the package is missing,
     * never when launching fails.
     */
    fun shareToThirdPartyApp(context: Context, packageName: String, url: String?, content: String, hint: String) {
        if (ApplicationUtils.isTargetAppInstalled(context, packageName)) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.setPackage(packageName)
                intent.type = "text/plain"
                // The shared text is content, a space, then url; when url is null, the string
                // template writes the text null in its place.
                intent.putExtra(Intent.EXTRA_TEXT, "$content $url")
                context.startActivity(intent)
            } catch (e: Exception) {
                // Sharing is silently skipped if the target app cannot be started
            }
        } else {
            hint.showToast(context)
        }
    }
}
