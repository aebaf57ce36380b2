/*
 * Shows a paged, pull-to-refresh list of approval records split across four tabs, with a popup
 * filter for processing state, and forwards every fetch and item action to ApprovalListPresenter.
 * The selected tab is held as the adapter's type and the filter as processType, and these two
 * values decide which presenter call runs. Results come back through the contract's success
 * callbacks, which replace the list on a first page or append on later pages. Failures roll back
 * the page counter and end any refresh or load-more. After a retract, agree, reject or retweet
 * succeeds, the view switches to the third tab and reloads it.
 */
package com.renvaria.desk.approval

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton

import co.rendara.base.activity.BaseToolbarActivity

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.activity.LongEditTextActivity
import com.renvaria.adpter.ApprovalAdapter
import com.renvaria.contacts.ContractsActivity
import com.renvaria.core.entity.Approval

import kotlinx.android.synthetic.main.activity_approval_list.*

import org.norridor.common.helper.NotificationHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.manager.ActivityManager
import org.norridor.common.view.ActionMenuView
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.common.widget.DividerItemDecoration

import rx_activity_result2.RxActivityResult

class ApprovalListActivity : BaseToolbarActivity(), ApprovalListContract.View,
        CompoundButton.OnCheckedChangeListener {

    val presenter = ApprovalListPresenter(this)

    /**
     * Created lazily on first read, which also attaches it to recyclerView, so it must not be read
     * before setContentView has run. A new adapter starts on type 0 and copies the processType
     * current at that moment.
     */
    internal var approvalAdapter: ApprovalAdapter? = null
        get() {
            if (field == null) {
                field = ApprovalAdapter()
                recyclerView.adapter = field
                field?.type = 0
                field?.processType = processType
            }
            return field
        }

    /**
     * Inflated on first use, from the options menu's action view. Its three radio buttons all
     * report to onCheckedChanged on this activity.
     */
    private var arrowPopupWindow: ArrowPopupWindow? = null
        get() {
            if (field == null) {
                val contentView = layoutInflater.inflate(R.layout.popup_window_approval, null)
                contentView.findViewById<RadioButton>(R.id.tvAll).setOnCheckedChangeListener(this@ApprovalListActivity)
                contentView.findViewById<RadioButton>(R.id.tvProcessed).setOnCheckedChangeListener(this@ApprovalListActivity)
                contentView.findViewById<RadioButton>(R.id.tvWaitingForProcessing).setOnCheckedChangeListener(this@ApprovalListActivity)
                field = ArrowPopupWindow(contentView)
            }
            return field
        }

    /**
     * Page number for the next request. It is reset to 1 on each tab, filter or refresh change and
     * raised by load-more.
     */
    private var pages = 1
    /**
     * Filter passed to the presenter: 3 when tvAll is picked, 1 for processed, 0 for waiting. It
     * starts at 3.
     */
    private var processType = 3
    /**
     * Set only while a load-more request is pending, so onFailure can tell whether pages must be
     * stepped back.
     */
    private var loadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_list)
        title = null
        setBorderEnable(false)

        val titles = arrayOf(
                getString(R.string.all),
                getString(R.string.my_approval),
                getString(R.string.my_application),
                getString(R.string.cc_me)
        )
        val tabEntities = ArrayList<CustomTabEntity>()
        for (title in titles) {
            tabEntities.add(object : CustomTabEntity {
                override fun getTabTitle(): String {
                    return title
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            })
        }
        tabLayout.setTabData(tabEntities)
        // Adapter types: 0 all, 1 my applications, 2 my approvals, 3 copied to me
        tabLayout.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Each tab switch starts again from the first page. Tab positions and adapter
                // types differ for the middle two tabs: tab 1 uses type 2 and tab 2 uses type 1.
                pages = 1
                when (position) {
                    0 -> {
                        approvalAdapter?.type = 0
                        presenter.getAllList(processType, pages)
                    }
                    1 -> {
                        approvalAdapter?.type = 2
                        presenter.getApprovalList(processType, pages)
                    }
                    2 -> {
                        approvalAdapter?.type = 1
                        presenter.getApplicationList(processType, pages)
                    }
                    3 -> {
                        approvalAdapter?.type = 3
                        // The copy list request takes no processType, so the filter does not
                        // affect this tab.
                        presenter.getCopyList(pages)
                    }
                    else ->{
                        approvalAdapter?.type = 0
                    }
                }
                // Makes onPrepareOptionsMenu run again, so the options item is hidden or shown for
                // the new type.
                invalidateOptionsMenu()
            }

            override fun onTabReselect(position: Int) {

            }

        })
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        val itemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_10dp))
        recyclerView.addItemDecoration(itemDecoration)
        refreshLayout.setOnRefreshListener {
            pages = 1
            // Refresh passes the current type and filter but no page. The page counter is only
            // reset locally here.
            presenter.refresh(processType, approvalAdapter?.type ?: 0)
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request. If the request fails, onFailure lowers it
            // again, so a retry asks for the same page.
            pages++
            loadingMore = true
            presenter.loadMore(processType, approvalAdapter?.type ?: 0,pages)
        }
        approvalAdapter?.setOnItemClickListener { _: View?, position: Int ->
            val data = approvalAdapter?.data
            val apply = data?.get(position)
            // formType here is the adapter type stamped onto each item in setData or addData, not
            // a value taken from the server record.
            ApprovalDetailsActivity.start(this, apply?.createDate, apply?.id, apply?.formType, apply?.state)
        }

        ContextCompat.getColor(this, R.color.Color_LibBase_Accent)

        approvalAdapter?.onOperationClickListener = object : ApprovalAdapter.OnOperationClickListener {
            override fun onRetractClicked(view: View, position: Int) {
                NotificationHelper.showSimpleDialog(this@ApprovalListActivity, getString(R.string.recall_the_application_or_not), getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                    val data = approvalAdapter?.data
                    // Reads the item id only when the dialog is confirmed, and falls back to 0 if
                    // that position no longer holds an item.
                    val id = data?.get(position)?.id ?: 0
                    presenter.retractApplication(id)
                }, getString(R.string.cancel), null)
            }

            override fun onAgreeClicked(view: View, position: Int) {
                NotificationHelper.showSimpleDialog(this@ApprovalListActivity, getString(R.string.agree_the_application_or_not), getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                    val data = approvalAdapter?.data
                    val id = data?.get(position)?.id ?: 0
                    presenter.passApplication(id)
                }, getString(R.string.cancel), null)
            }

            override fun onRejectClicked(view: View, position: Int) {
                // Opens a long text editor for the rejection reason. The request is sent only when
                // the editor returns RESULT_OK with non-null text, and cancelling sends nothing.
                RxActivityResult.on(this@ApprovalListActivity).startIntent(LongEditTextActivity.initIntent(this@ApprovalListActivity, getString(R.string.reject_this_application), getString(R.string.reason_of_rejection), null, true)).subscribe { result ->
                    if (result.resultCode() == Activity.RESULT_OK) {
                        val content = LongEditTextActivity.getContent(result.data())
                        if (content != null) {
                            val data = approvalAdapter?.data
                            val id = data?.get(position)?.id ?: 0
                            presenter.rejectApplication(id, content)
                        }
                    }
                }
            }

            override fun onRetweetClicked(view: View, position: Int) {
                RxActivityResult.on(this@ApprovalListActivity).startIntent(Intent(this@ApprovalListActivity, ContractsActivity::class.java)).subscribe { result ->
                    if (result.resultCode() == Activity.RESULT_OK) {
                        val contact = ContractsActivity.getData(result.data())
                        // Closes the contacts screen once a result has arrived. The chosen
                        // contact's userId may still be null and is passed on as it is.
                        ActivityManager.finishActivity(ContractsActivity::class.java)
                        val data = approvalAdapter?.data
                        val id = data?.get(position)?.id ?: 0
                        presenter.retweetApplication(id, contact?.userId)
                    }
                }
            }
        }

        getData()
    }

    /**
     * Chooses the presenter call from the adapter type, using the same mapping as the tab
     * listener. A null type makes no request.
     */
    private fun getData() {
        when (approvalAdapter?.type) {
            0 -> presenter.getAllList(processType, pages)
            1 -> presenter.getApplicationList(processType, pages)
            2 -> presenter.getApprovalList(processType, pages)
            3 -> presenter.getCopyList(pages)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_approval, menu)
        val actionView: ActionMenuView = menu.findItem(R.id.menu_item_options).actionView as ActionMenuView
        actionView.setImageResource(R.drawable.ic_options_21dp)
        // Opens the filter popup anchored to the menu icon, shifted 60 pixels to the left.
        actionView.setOnClickListener { v -> arrowPopupWindow?.show(v, -60, 0) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides the filter option on the copied-to-me list (type 3), because that list ignores
        // processType.
        val visible = approvalAdapter == null || approvalAdapter?.type != 3
        menu.findItem(R.id.menu_item_options).isVisible = visible
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_add) {
            startActivity(ApprovalTypeActivity::class.java)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFailure(code: Int, message: String?) {
        dismissLoadingDialog()
        // Undoes the early increment from load-more. For example, a failure at pages 2 returns it
        // to 1. A failed first-page request leaves pages at 1.
        if (loadingMore && pages > 1) {
            pages--
        }
        loadingMore = false
        // Ends both indicators with a failed state, because the request that failed could have
        // been a refresh or a load-more.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun onGetAllListSuccess(approval: Approval) {
        setData(approval)
    }

    override fun onLoadMoreAllListSuccess(approval: Approval) {
        addData(approval)
    }

    override fun onGetApplicationListSuccess(approval: Approval) {
        setData(approval)
    }

    override fun onLoadMoreApplicationSuccess(approval: Approval) {
        addData(approval)
    }

    override fun onGetApprovalListSuccess(approval: Approval) {
        setData(approval)
    }

    override fun onLoadMoreApprovalListSuccess(approval: Approval) {
        addData(approval)
    }

    override fun onGetCopyListSuccess(approval: Approval) {
        setData(approval)
    }

    override fun onLoadMoreCopyListSuccess(approval: Approval) {
        addData(approval)
    }

    /**
     * Replaces the list with a first page. Each item is stamped with the current adapter type
     * before display. The footer's no-more state is set when the server total equals the adapter's
     * item count. For example, total 10 with 10 rows turns paging off, and total 25 with 10 rows
     * leaves it on.
     */
    private fun setData(approval: Approval) {
        approval.data?.applyList?.forEach {
            it?.formType = approvalAdapter?.type ?: 0
        }
        refreshLayout.finishRefresh()
        approvalAdapter?.setData(approval.data?.applyList)
        refreshLayout.setNoMoreData(approval.data?.total == approvalAdapter?.data?.size)
        // Scrolls back to the top, because the content has just been replaced.
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Appends a later page. Paging ends when the appended rows bring the adapter's count up to the
     * server total, for example 10 + 10 + 5 against a total of 25.
     */
    private fun addData(approval: Approval) {
        approval.data?.applyList?.forEach {
            it?.formType = approvalAdapter?.type ?: 0
        }
        loadingMore = false
        approvalAdapter?.addData(approval.data?.applyList)
        refreshLayout.finishLoadMore(0, true, approval.data?.total == approvalAdapter?.data?.size)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Radio buttons report both checking and unchecking, so only the newly checked button
        // triggers a reload.
        if(isChecked){
            processType = when(buttonView?.id){
                R.id.tvProcessed -> 1
                R.id.tvWaitingForProcessing -> 0
                else -> 3
            }
            // Keeps the adapter's copy of the filter in step with processType.
            approvalAdapter?.processType = processType
            pages = 1
            getData()
            arrowPopupWindow?.dismiss()
        }
    }

    override fun onOperateSuccess() {
        // Switches to the third tab. Changing currentTab directly does not pass through
        // onTabSelect here, so type, page and the fetch are set by hand in the lines that follow.
        tabLayout.currentTab = 2
        approvalAdapter?.type = 1
        pages = 1
        getData()
    }
}
