/*
 * Builds a bottom dialog of ways to share an invite link. The first show() inflates the layout,
 * wraps it in a BottomDialog and wires each option. Later calls only re-show that same dialog.
 * WeChat and QQ share url with an invitation caption naming companyName or, failing that, the app
 * name. SMS and Copy put text on the clipboard, and every option closes the dialog after acting.
 * The WhatsApp row is hidden here; InviteWhatsAppClickListener reads context, url, companyName and
 * dialog from this class.
 */
package com.renvaria.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R

import org.norridor.common.helper.ThirdPartyAppHelper

abstract class InviteDialog(val context: Activity, val title: String?, val url: String?,
                            val companyName: String?) {

  /**
   * internal so InviteWhatsAppClickListener can dismiss it; stays null until the first show().
   */
  internal var dialog: Dialog? = null
  private var inflate: View? = null

  fun show() {
    // inflate serves as the built-once marker: views, listeners, clip data and the toast are
    // created only on this first pass.
    if (inflate == null) {
      @Suppress("DEPRECATION")
      val clipboardManager =
          context.getSystemService(android.app.Activity.CLIPBOARD_SERVICE) as ClipboardManager
      inflate = View.inflate(context, R.layout.dialog_invite, null)
      dialog = BottomDialog(inflate!!)
      val tvWhatsApp = inflate!!.findViewById<TextView>(R.id.tvWhatsApp)
      val tvWeChat = inflate!!.findViewById<TextView>(R.id.tvWeChat)
      val tvQQ = inflate!!.findViewById<TextView>(R.id.tvQQ)
      val tvSMS = inflate!!.findViewById<TextView>(R.id.tvSMS)
      val tvCopy = inflate!!.findViewById<TextView>(R.id.tvCopy)
      val tvCancel = inflate!!.findViewById<TextView>(com.rendara.R.id.tvCancel)
      val copyUrl = ClipData.newPlainText("copyUrl", url)
      // title and url are joined with a tab; a null in either prints as the text "null" through
      // Kotlin string concatenation.
      val smsContent = ClipData.newPlainText("smsContent", title + "\t" + url)
      // One Toast instance is shared by the SMS and Copy handlers.
      val toast = Toast.makeText(context, context.getString(R.string.copy_successfully_try_to_invite_now),
          Toast.LENGTH_SHORT)
      tvWeChat.setOnClickListener {
        ThirdPartyAppHelper.shareToWeChat(context, url,
            context.getString(R.string.a_invitation_from_string, companyName ?: context.getString(R.string.app_name)))
        dialog?.dismiss()
      }
      // The row is hidden and gets no listener here.
      tvWhatsApp.visibility = View.GONE
      tvQQ.setOnClickListener {
        ThirdPartyAppHelper.shareToThirdPartyApp(context, "com.tencent.mobileqq", url,
            context.getString(R.string.a_invitation_from_string, companyName ?: context.getString(R.string.app_name)),
            context.getString(R.string.qq_is_not_installed))
        dialog?.dismiss()
      }
      tvSMS.setOnClickListener {
        // Copies the same text that goes into sms_body before the composer opens.
        clipboardManager.primaryClip = smsContent
        toast.show()
        // "smsto:" with no number opens the SMS composer without a recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
        intent.putExtra("sms_body", title + "\t" + url)
        context.startActivity(intent)
        dialog?.dismiss()
      }
      tvCopy.setOnClickListener {
        clipboardManager.primaryClip = copyUrl
        toast.show()
        dialog?.dismiss()
      }
      tvCancel.setOnClickListener { dialog?.dismiss() }

      dialog?.show()
    } else {
      // The dialog is re-shown with the listeners and texts built on the first call.
      dialog?.show()
    }
  }
}
