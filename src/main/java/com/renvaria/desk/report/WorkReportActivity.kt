/*
 * Shows work reports in two tabs, the inbox and the user's own reports, with pull-to-refresh and
 * load-more, using WorkReportPresenter through the WorkReportContract.View callbacks. Tab clicks
 * and the filter popup ask the presenter for a list. Results come back through onGetInboxList,
 * onGetMyReportList or onRefesh, which replace the rows through setData, or through onLoadMore,
 * which appends them through addData. The presenter, adapter and popups are built on first use and
 * cached in nullable fields. Opening an unread report or building a new one through
 * RxActivityResult refreshes the list when that screen returns RESULT_OK.
 */
package com.renvaria.desk.report

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.adpter.WorkReportAdapter
import com.renvaria.core.entity.WorkReport

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_report.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.view.ActionMenuView
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.common.widget.DividerItemDecoration

import rx_activity_result2.RxActivityResult

class WorkReportActivity : BaseToolbarActivity(), WorkReportContract.View {

    private var presenter: WorkReportPresenter? = null
    private var adapter: WorkReportAdapter? = null
    private var arrowPopupWindow: ArrowPopupWindow? = null//右上角添加按钮弹窗
    private var filterPopupWindow: ArrowPopupWindow? = null

    /**
     * Read by onPrepareOptionsMenu; starts true because init first loads the inbox, which is the
     * tab that shows the filter button.
     */
    private var showOptionsBtn = true

    /**
     * Inflated once; init attaches the report-type listeners to this same view, and
     * getArrowPopupWindow wraps it, so the popup has those listeners whichever runs first.
     */
    private val popupWindowView: View by lazy {
        val view = layoutInflater.inflate(R.layout.popup_window_report, null)
        view as LinearLayout
    }

    private fun getArrowPopupWindow(): ArrowPopupWindow? {
        if (arrowPopupWindow == null) {
            arrowPopupWindow = ArrowPopupWindow(popupWindowView)
        }
        return arrowPopupWindow
    }

    /**
     * Each filter option asks the presenter for the matching inbox list and closes the popup; the
     * lookup inside each listener returns the instance stored at the end of this branch, since
     * clicks can only come after it is assigned.
     */
    private fun getFilterPopupWindow(): ArrowPopupWindow? {
        if (filterPopupWindow == null) {
            val popupWindowView = layoutInflater.inflate(R.layout.popup_window_read_filter, null) as LinearLayout

            popupWindowView.findViewById<TextView>(R.id.tvAll).setOnClickListener {
                getPresenter()?.inboxList()
                getFilterPopupWindow()?.dismiss()
            }
            popupWindowView.findViewById<TextView>(R.id.tvRead).setOnClickListener {
                getPresenter()?.inboxListRead()
                getFilterPopupWindow()?.dismiss()
            }
            popupWindowView.findViewById<TextView>(R.id.tvUnread).setOnClickListener {
                getPresenter()?.inboxListUnRead()
                getFilterPopupWindow()?.dismiss()
            }
            filterPopupWindow = ArrowPopupWindow(popupWindowView)
        }
        return filterPopupWindow
    }


    internal fun getPresenter(): WorkReportPresenter? {
        if (presenter === null)
            presenter = WorkReportPresenter(this)
        return presenter
    }

    /**
     * Creating the adapter also attaches it to recyclerView, so the first call must come after
     * setContentView.
     */
    internal fun getAdapter(): WorkReportAdapter? {
        if (adapter === null) {
            adapter = WorkReportAdapter(1)
            recyclerView.adapter = adapter
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        setTitle(null)
        setBorderEnable(false)
        init()
    }

    fun init() {
        // This order fixes the positions handled in onTabSelect: 0 is the inbox and 1 is my
        // reports.
        val data = arrayListOf(getString(R.string.inbox), getString(R.string.my_report))
        tabLayout.setTabData(ArrayList<CustomTabEntity>().apply {
            data.forEach {
                add(object : CustomTabEntity {
                    override fun getTabTitle() = it

                    // Zero icon resources give text-only tabs.
                    override fun getTabSelectedIcon() = 0

                    override fun getTabUnselectedIcon() = 0

                })
            }
        })
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        showOptionsBtn = true
                        getPresenter()?.inboxList()
                    }
                    1 -> {
                        showOptionsBtn = false
                        getPresenter()?.myReportList()
                    }
                }
                // Comes after the showOptionsBtn change so the rebuilt menu uses the new
                // visibility.
                invalidateOptionsMenu()
            }

            override fun onTabReselect(position: Int) {
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_10dp))
        recyclerView.addItemDecoration(divider)
        getAdapter()?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View?,
                                   position: Int) {
                val row = getAdapter()?.getData()?.get(position)
                // Unread reports are opened for a result so a RESULT_OK return refreshes the list;
                // reports already read open without waiting for a result.
                if (!row?.looked!!) {
                    RxActivityResult.on(this@WorkReportActivity)
                            .startIntent(ReportDetailActivity.initIntent(this@WorkReportActivity, row.id))
                            .subscribe(Consumer { r ->
                                if (r.resultCode() == RESULT_OK) {
                                    getPresenter()?.refresh()
                                }
                            })
                } else {
                    ReportDetailActivity.start(this@WorkReportActivity, row.id)
                }
            }
        })
        refreshLayout.setOnRefreshListener { getPresenter()?.refresh() }
        refreshLayout.setOnLoadMoreListener { getPresenter()?.loadMore() }
        // The three options differ only in the type string passed to BuildReportActivity through
        // activityResult.
        popupWindowView.findViewById<TextView>(R.id.tvDayReport)?.setOnClickListener {
            activityResult("day")
        }
        popupWindowView.findViewById<TextView>(R.id.tvWeekReport)?.setOnClickListener {
            activityResult("week")
        }
        popupWindowView.findViewById<TextView>(R.id.tvMonthReport)?.setOnClickListener {
            activityResult("month")
        }
        // The first load is the inbox, which matches showOptionsBtn starting as true.
        getPresenter()?.inboxList()
    }

    /**
     * Starts the report builder for the given type and refreshes on RESULT_OK; the add popup is
     * closed at once, without waiting for the result.
     */
    private fun activityResult(type: String) {
        RxActivityResult.on(this@WorkReportActivity)
                .startIntent(BuildReportActivity.initIntent(this@WorkReportActivity, type))
                .subscribe(Consumer { r ->
                    if (r.resultCode() == RESULT_OK) {
                        getPresenter()?.refresh()
                    }
                })
        getArrowPopupWindow()?.dismiss()
    }

    private fun addData(workReport: WorkReport) {
        val data = workReport.data
        getAdapter()?.addData(data?.rows)
        // The third argument turns off further loading once the adapter holds data.total rows;
        // with a total of 25, 20 rows keeps load-more on and 25 rows ends it.
        refreshLayout.finishLoadMore(0, true, (data?.total == getAdapter()?.getData()?.size))
    }

    /**
     * Ends the refresh spinner, replaces the rows, and sets the no-more-data flag with the same
     * total-versus-size check. It then scrolls to the top and records which list is showing, so
     * that onRefesh can pass the same type again.
     */
    private fun setData(workReport: WorkReport, type: Int) {
        val data = workReport.data
        refreshLayout.finishRefresh()
        getAdapter()?.setData(data?.rows)
        refreshLayout.setNoMoreData(data?.total == getAdapter()?.getData()?.size)
        recyclerView.smoothScrollToPosition(0)
        // INVISIBLE hides the empty-list text but keeps its layout space.
        tv_empty_content.visibility = if (getAdapter()?.itemCount!! > 0) View.INVISIBLE else View.VISIBLE
        getAdapter()?.type = type
        // Called after type is set, so every row is redrawn with the new type.
        getAdapter()?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action_add, menu)
        val item = menu.findItem(R.id.menu_item_add)
        (item.actionView as ActionMenuView).run {
            setImageResource(R.drawable.ic_add_21dp)
            setOnClickListener {
                getArrowPopupWindow()?.show(it, -60, 0)
            }
        }
        val optionsItem = menu.findItem(R.id.menu_item_options)
        (optionsItem.actionView as ActionMenuView).run {
            setImageResource(R.drawable.ic_options_21dp)
            setOnClickListener {
                getFilterPopupWindow()?.show(it, -60, 0)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs again after each invalidateOptionsMenu from a tab change, so the filter button is
        // hidden while the my-reports tab is selected.
        val item = menu.findItem(R.id.menu_item_options)
        item.isVisible = showOptionsBtn
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onGetMyReportList(workReport: WorkReport) {
        // Type 1 marks the own-reports list; onGetInboxList passes 0.
        setData(workReport, 1)
    }


    override fun onGetInboxList(workReport: WorkReport) {
        setData(workReport, 0)
    }

    override fun onLoadMore(workReport: WorkReport) {
        addData(workReport)
    }

    /**
     * Both spinners stop in the failed state, and the rows already shown stay as they are.
     */
    override fun onGetReportListFailure() {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    /**
     * Handled like a new list: rows are replaced through setData, keeping the current type.
     */
    override fun onRefesh(workReport: WorkReport) {
        setData(workReport, getAdapter()?.type ?: 0)
    }
}
