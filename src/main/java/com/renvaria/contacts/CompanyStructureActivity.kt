/*
 * Shows the company's organizational structure as a list, opens a contact dialog for a tapped
 * member and can request an invitation link. onCreate sets up the layout, turns off
 * pull-to-refresh and load-more, and then loads the structure once. The success callback builds
 * the adapter, layout manager and divider, and connects member clicks. The invite menu button
 * fetches a link and creates its dialog only on the first success. Back presses go to the adapter
 * first, and the adapter may consume them.
 */
package com.renvaria.contacts

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.BaseStructureAdapter
import com.renvaria.adpter.CompanyStructureAdapter
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.InvitationLink
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnCompanyStructureCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import com.renvaria.dialog.InviteDialog

import kotlinx.android.synthetic.main.activity_company_structure.*

import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.RecyclerViewItemDecoration
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * @package    com.renvaria.contacts
 * @description 公司组织结构
 */
class CompanyStructureActivity : BaseToolbarActivity() {

    /**
     * Created on the first successful invitation-link response and kept for later taps, so it
     * keeps the title and uuid of that first response.
     */
    private var inviteDialog: InviteDialog? = null

    /**
     * Stays null until the structure loads, and onBackPressed then passes the press straight to
     * the activity.
     */
    var adapter: CompanyStructureAdapter? = null
    var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_structure)
        // The returned title view is kept so the loaded company name can replace the default title
        // later.
        titleView = initCenterTitle(getString(R.string.organizational_structure))
        setBorderEnable(false)
        // Refresh and load-more are both disabled, so the layout is used here only to end its
        // state after the single load.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setBackgroundColor(Color.WHITE)
        getCompanyStructure()
    }

    private fun getCompanyStructure() {
        CommonInterface.getCompanyStructure(object : OnCompanyStructureCallback {
            override fun onSuccess(companyStructure: CompanyStructure) {
                val pos = companyStructure.data
                titleView?.apply {
                    // The default title stays when the response has no data or the data has no
                    // name.
                    text = pos?.name ?: getString(R.string.organizational_structure)
                }
                adapter = CompanyStructureAdapter(pos, recyclerView)
                recyclerView.adapter = adapter
                recyclerView.layoutManager = LinearLayoutManager(this@CompanyStructureActivity)
                // The divider is 0.5dp thick, inset 14dp from the start and also drawn after the
                // last item.
                val decoration = RecyclerViewItemDecoration.Builder(this@CompanyStructureActivity)
                        .thickness(DensityHelper.dip2px(this@CompanyStructureActivity, 0.5f).toInt())
                        .paddingStart(DensityHelper.dip2px(this@CompanyStructureActivity, 14f).toInt())
                        .color(resources.getColor(R.color.Color_LibBase_Gray))
                        .lastLineVisible(true)
                        .create()
                recyclerView.addItemDecoration(decoration)

                refreshLayout.finishRefresh()
                refreshLayout.setNoMoreData(true)
                adapter?.let {
                    it.setOnCompanyMemberItemClickListener(object : BaseStructureAdapter.OnMemberItemClickListener {
                        override fun onClicked(view: View, member: CompanyStructure.Member) {
                            val username = member.userName
                            val userId = member.avatar
                            val phoneNumber = member.mobile
                            // Only the first listed position is shown, and getOrNull yields null
                            // for a missing or empty list instead of throwing.
                            val position = member.positions?.getOrNull(0)?.name
                            DialogHelper.showContactsDialog(this@CompanyStructureActivity, username, userId, phoneNumber, position)
                        }
                    })
                }
            }

            override fun onFailure(code: Int, message: String) {
                // The refresh is marked as failed and no adapter is installed, so the list stays
                // empty and back presses go directly to the activity.
                refreshLayout.finishRefresh(false)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds a text button in the accent color, and each tap shows a loading dialog and requests
        // the company's invitation link.
        ToolbarHelper.builderTextBtn(menuInflater, menu, getString(R.string.invitation), resources.getColor(R.color.Color_LibBase_Accent)) {
            showLoadingDialog()
            val result = Net.getService(Service::class.java).getCompanyInvitationLink(BaseParameters.getCompanyId())
            result.compose(RxSchedulersHelper.network())
                    .subscribe(object : BaseNetworkObserver<InvitationLink>() {
                        override fun onSuccess(t: InvitationLink) {
                            val data = t.data
                            val uuid = data?.uuid
                            // The dialog is built only once, so later taps show the existing one
                            // with the first response's title and uuid.
                            if (inviteDialog == null) {
                                inviteDialog = object : InviteDialog(this@CompanyStructureActivity, data?.title, uuid, BaseParameters.getCompanyName()) {

                                }
                            }
                            dismissLoadingDialog()
                            inviteDialog?.show()

                        }

                        override fun onFailure(code: Int, message: String) {
                            dismissLoadingDialog()
                            // The loading dialog is closed before the base observer's own failure
                            // handling runs.
                            super.onFailure(code, message)
                        }
                    })

        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // With no adapter, or when back() returns false, the default back behavior runs; a true
        // result from back() keeps the activity open.
        if ((adapter != null && !adapter!!.back()) || adapter == null) {
            super.onBackPressed()
        }
    }

}
