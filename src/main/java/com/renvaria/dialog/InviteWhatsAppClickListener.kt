/*
 * Shares the invite url to WhatsApp with the same caption InviteDialog uses for WeChat and QQ,
 * falling back to app_name when companyName is null, then dismisses that dialog.
 */
package com.renvaria.dialog

import android.view.View

import com.renvaria.R

import org.norridor.common.helper.ThirdPartyAppHelper

internal class InviteWhatsAppClickListener(private val inviteDialog: InviteDialog) : View.OnClickListener {

  override fun onClick(v: View) {
    ThirdPartyAppHelper.shareToWhatsApp(
        inviteDialog.context, inviteDialog.url,
        inviteDialog.context.getString(
            R.string.a_invitation_from_string,
            inviteDialog.companyName ?: inviteDialog.context.getString(R.string.app_name)
        )
    )
    inviteDialog.dialog?.dismiss()
  }
}
