/*
 * Shows pending requests to join the company and lets the user accept or reject each one, then
 * sets up buttons for sharing a company invitation link. The list arrives as a parcelable extra
 * under DATA_KEY, put there by start(), and onCreate hands it to NewColleaguesAdapter. Each accept
 * or reject tap calls joinTeam, which removes the row only after the server answers with success.
 * initSharing runs last in onCreate and fetches the invitation link. Click listeners on the QQ,
 * WhatsApp, SMS, copy-link and WeChat buttons are attached only inside that request's success
 * callback, so those buttons do nothing until the link has loaded.
 */
package com.renvaria.contacts

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import co.rendara.base.activity.BaseToolbarActivity
import com.tencent.tauth.Tencent
import com.renvaria.R
import com.renvaria.adpter.NewColleaguesAdapter
import com.renvaria.core.entity.InvitationLink
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ContactsResponse
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_new_colleagues.*
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ThirdPartyAppHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class NewColleaguesActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_colleagues)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        initCenterTitle(getString(R.string.invitation))

        setBorderEnable(false)
        // Pull-to-refresh and load-more are both turned off because the list comes only from the
        // intent and is never fetched again on this screen.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val unFoldDrawable = DividerItemDecoration(this, 1)
        unFoldDrawable.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_14dp))
        recyclerView.addItemDecoration(unFoldDrawable)

        val adapter = NewColleaguesAdapter()
        recyclerView.adapter = adapter
        adapter.setOnButtonClickListener(object : NewColleaguesAdapter.OnButtonClickListener {
            override fun onRejectButtonClicked(view: View, position: Int) {
                // Both buttons pass the tapped row's userId as the audit id and differ only in the
                // status code, REJECT (2) or ACCEPT (1).
                joinTeam(adapter.data[position].userId, REJECT, adapter, position)
            }

            override fun onAcceptButtonClicked(view: View, position: Int) {
                joinTeam(adapter.data[position].userId, ACCEPT, adapter, position)
            }
        })

        val passingData = intent.getParcelableArrayListExtra<ContactsResponse.Data?>(DATA_KEY)
        adapter.setData(passingData)

        initSharing()
    }

    /**
     * The row object is captured before the request starts. On success it is found again by
     * reference, not by its old position, because earlier removals can shift rows while the
     * request is in flight. For example, accept row 3, and then row 1 is removed first; the item
     * now sits at index 2, and removing index 3 would drop the wrong row.
     */
    private fun joinTeam(auditId: Long?, status: Int, adapter: NewColleaguesAdapter, position: Int) {
        val item = adapter.data[position]
        Net.getService(Service::class.java)
                .acceptTheApplicationOfJoiningTeam(BaseParameters.companyId, auditId, status)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        val index = adapter.data.indexOfFirst { it === item }
                        // indexOfFirst returns -1 once the item is already gone, so a repeated or
                        // late success removes nothing. Only onSuccess removes a row, so the row
                        // stays after a failed request.
                        if (index >= 0) adapter.removeData(index)
                    }
                })
    }

    private fun initSharing() {
        val invitationWhatsApp = findViewById<TextView>(R.id.tvWhatsAppInvitation)
        // WhatsApp starts hidden. Its click listener is set later in onSuccess, but nothing shown
        // here makes it visible again.
        invitationWhatsApp.visibility = View.GONE

        Net.getService(Service::class.java)
                .getCompanyInvitationLink(BaseParameters.companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<InvitationLink>() {
                    override fun onSuccess(t: InvitationLink) {//填充邀请码信息[请求成功后才填入]
                        dismissLoadingDialog()
                        val uuid: String?
                        val data: InvitationLink.Data? = t.data
                        uuid = data?.uuid

                        // These bundle entries are handed unchanged to shareToQQ. The link value
                        // from the response goes in as targetUrl.
                        val params = Bundle()
                        params.putInt("req_type", 1)
                        params.putString("title", data?.title)
                        // The summary falls back to the app name when no company name is set. The
                        // WhatsApp and WeChat handlers build the same summary again when clicked.
                        params.putString("summary", getString(R.string.a_invitation_from_string, BaseParameters.companyName
                                ?: getString(R.string.app_name)))
                        params.putString("targetUrl", uuid)
                        params.putString("imageUrl", "http://cdn.example/ic_launcher.png-1539593069177")
                        params.putString("appName", "Demo App")

                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The copy-link clip holds only the link, while the SMS clip also holds
                        // the title.
                        val copyUrlClip = ClipData.newPlainText("copyUrl", uuid)
                        // The clip and the SMS body both use the link title from the response.
                        val smsContentClip = ClipData.newPlainText("smsContent", "${data?.title}\t${uuid}")

                        // A single toast instance is shared by the SMS and copy-link buttons.
                        val copySuccessfullyToast: Toast = Toast.makeText(this@NewColleaguesActivity,
                                getString(R.string.copy_successfully_try_to_invite_now),
                                Toast.LENGTH_SHORT)

                        // A new QQ SDK instance is created each time the link request succeeds,
                        // and the QQ click listener keeps it.
                        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@NewColleaguesActivity)
                        val invitationQQ = findViewById<TextView>(R.id.tvQQInvitation)
                        invitationQQ.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                tencent.shareToQQ(this@NewColleaguesActivity, params, null)
                            }
                        })

                        invitationWhatsApp.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                ThirdPartyAppHelper.shareToWhatsApp(this@NewColleaguesActivity, uuid,
                                        getString(R.string.a_invitation_from_string, BaseParameters.companyName
                                                ?: getString(R.string.app_name)))
                            }
                        })

                        val invitationSMS = findViewById<TextView>(R.id.tvSmsInvitation)
                        invitationSMS.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // The clipboard is filled before the SMS app is launched, so the
                                // text is already copied even when the launch fails.
                                clipboard.primaryClip = smsContentClip
                                copySuccessfullyToast.show()
                                // The smsto: URI has no recipient, so the user picks one in the
                                // SMS app. The body comes from the sms_body extra.
                                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                                intent.putExtra("sms_body", "${data?.title}\t$uuid")
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // No SMS app; the text is already on the clipboard.
                                }
                            }
                        })

                        val invitationCopyLink = findViewById<TextView>(R.id.tvCopyLink)
                        invitationCopyLink.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                clipboard.primaryClip = copyUrlClip
                                copySuccessfullyToast.show()
                            }
                        })

                        val invitationWechat = findViewById<TextView>(R.id.tvWechatInvitation)
                        invitationWechat.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                ThirdPartyAppHelper.shareToWeChat(this@NewColleaguesActivity, uuid,
                                        getString(R.string.a_invitation_from_string, BaseParameters.companyName
                                                ?: getString(R.string.app_name)))
                            }
                        })
                    }

                    // The loading dialog is also dismissed in onSuccess. Dismissing it here as
                    // well closes it even when the request ends without a success result.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoadingDialog()
                    }
                })
    }

    companion object {
        /**
         * The same key is used by start() to put the list into the intent and by onCreate to read
         * it back.
         */
        private const val DATA_KEY = "data"
        /**
         * The server receives these status codes for accepting or rejecting a join request.
         */
        private const val ACCEPT: Int = 1
        private const val REJECT: Int = 2

        /**
         * A null context makes this method return without starting anything. The list is sent as a
         * parcelable extra, so its items must be Parcelable data that the receiving activity can
         * read with getParcelableArrayListExtra.
         */
        fun start(context: Context?, data: ArrayList<ContactsResponse.Data>?) {
            context ?: return

            context.startActivity(Intent(context, NewColleaguesActivity::class.java)
                    .putExtra(DATA_KEY, data))
        }
    }
}
