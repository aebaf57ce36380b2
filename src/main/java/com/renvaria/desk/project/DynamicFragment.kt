/*
 * Shows a project's activity feed in a pull-to-refresh list drawn with a time-axis decoration.
 * onLoadData starts the first fetch through DynamicPresenter and wires the refresh and load-more
 * gestures to it. The presenter calls back the matching View method, which replaces or extends the
 * adapter data and ends the refresh layout's indicators. The adapter and its decoration are built
 * lazily the first time data arrives, so the content view must already exist. Items are labeled by
 * creation day, and each row gets an icon chosen by its originator type.
 */
package com.renvaria.desk.project

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.DynamicAdapter
import com.renvaria.core.entity.Dynamic

import java.text.SimpleDateFormat

import org.norridor.common.helper.DensityHelper
import org.norridor.common.widget.TimeAxisItemDecoration

class DynamicFragment : BaseProjectFragment(), DynamicContract.View {

    /**
     * This stays null until getAdapter first runs, and every later access goes through getAdapter.
     */
    private var adapter: DynamicAdapter? = null

    private val dynamicPresenter: DynamicPresenter = DynamicPresenter(this)

    /**
     * The first call builds the adapter, layout manager and decoration and attaches them to
     * recyclerView, which requires the inflated view. Later calls return the same adapter.
     */
    private fun getAdapter(): DynamicAdapter? {
        if (this.adapter == null) {
            this.adapter =  DynamicAdapter()
            val context = context!!
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                layoutManager = LinearLayoutManager(context)
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val timeAxisItemDecoration = TimeAxisItemDecoration(context)
                timeAxisItemDecoration.setGroupDecorationCallback(object : TimeAxisItemDecoration.GroupDecorationCallback {
                    override fun getGroupLabel(position: Int): String? {
                        // The label is the creation day as year-month-day. A null createTime falls
                        // back to 0, the epoch instant.
                        return sdf.format(this@DynamicFragment.adapter!!.getData()[position].createTime ?: 0L)
                    }
                })
                timeAxisItemDecoration.floatingBackgroundColor = Color.WHITE
                // The decoration sizes are given in dp and converted to pixels. dip2px returns a
                // Float, so the Int fields are truncated by toInt.
                timeAxisItemDecoration.titleLabelMarginStart = DensityHelper.dip2px(context, 19f).toInt()
                timeAxisItemDecoration.titleLabelTextSize = DensityHelper.dip2px(context, 13f)
                timeAxisItemDecoration.floatingBarHeight = DensityHelper.dip2px(context, 40f).toInt()
                timeAxisItemDecoration.titleLabelTextColor = ContextCompat.getColor(context, R.color.color_Core_404040)
                timeAxisItemDecoration.timeAxisWidth = DensityHelper.dip2px(context, 48f).toInt()
                val paint = Paint()
                paint.color = ContextCompat.getColor(context, R.color.Color_LibBase_SVG_Light)
                paint.isAntiAlias = true
                paint.strokeWidth = DensityHelper.dip2px(context, 1f)
                timeAxisItemDecoration.timeAxisPaint = paint
                // The originator icon is drawn as a square with a side of 29dp converted to
                // pixels.
                val size = DensityHelper.dip2px(context, 29f).toInt()
                timeAxisItemDecoration.setTimeAxisCallback(object : TimeAxisItemDecoration.TimeAxisCallback {
                    override fun drawTimeAxis(c: Canvas, paint: Paint, position: Int, range: RectF, firstInGroup: Boolean, lastInGroup: Boolean) {
                        val dynamic = this@DynamicFragment.getAdapter()?.data?.get(position)
                        val img = getOriginatorTypeImg(dynamic?.originatorType)
                        // The square is right-aligned in range and centered vertically. For
                        // example, with right=100, centerY=50 and size=58 it gives Rect(42, 21,
                        // 100, 79). size/2 is integer division.
                        val rect = Rect(range.right.toInt() - size, (range.centerY() - size / 2).toInt(), range.right.toInt(), (range.centerY() + size / 2).toInt())
                        // The segment above the icon is skipped for the first item in a group, so
                        // the axis starts at that icon. The segment below is likewise skipped for
                        // the last item.
                        if (!firstInGroup) {
                            c.drawLine(rect.centerX().toFloat(), range.top.toFloat(), rect.centerX().toFloat(), rect.top.toFloat(), paint)
                        }
                        img?.bounds = rect
                        img?.draw(c)
                        if (!lastInGroup) {
                            c.drawLine(rect.centerX().toFloat(), rect.bottom.toFloat(), rect.centerX().toFloat(), range.bottom.toFloat(), paint)
                        }
                    }
                })
                // This is the same RecyclerView as the run receiver, looked up again.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(timeAxisItemDecoration)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = this@DynamicFragment.adapter
            }
        }
        return this.adapter
    }
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recyclverview_refresh, container, false)
    }

    override fun onLoadData() {
        super.onLoadData()
        // A missing project id is sent as 0.
        this.dynamicPresenter.getDynamicList(BaseProjectFragment.getProjectId(arguments)?:0L)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(Color.WHITE)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            this.dynamicPresenter.refresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            this.dynamicPresenter.loadMore()
        }
    }

    private fun setData(dynamic:Dynamic){
        val rowData =  dynamic.data
        getAdapter()?.setData(rowData?.rows)
        // The no-more-data state is set when total equals this page's row count, for example total
        // 20 with 20 rows. If data is null, both sides are null and the comparison is true.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(rowData?.total == rowData?.rows?.size)
    }

    override fun onGetDynamicSuccess(dynamic: Dynamic) {
        // Responses can arrive after the view is destroyed. Returning early keeps requireView from
        // throwing IllegalStateException.
        if (view == null) return
        this.setData(dynamic)
        // Only the initial load dismisses the loading view.
        dismissLoadingView()
    }

    override fun onRefreshSuccess(dynamic: Dynamic) {
        if (view == null) return
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        this.setData(dynamic)
    }

    override fun onLoadMoreSuccess(dynamic: Dynamic) {
        if (view == null) return
        val rowData = dynamic.data
        getAdapter()?.addData(rowData?.rows)
        // This finishes load-more with no delay and as a success. It compares total against the
        // accumulated adapter count, so with total 45 and pages of 20, 20 and 5, the third page
        // sets no-more-data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0,true,(rowData?.total == adapter?.getData()?.size))
    }

    override fun onGetDynamicFailure() {
        if (view == null) return
        // The presenter reports every failure through this one callback, so both indicators are
        // closed as failed.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
    }

    //根据产生动态人的类型显示图标
    private fun getOriginatorTypeImg(originatorType: String?): Drawable? {
        // Unmatched types, null included, use the same connect icon as documents.
        val resId = when (originatorType) {
            "project" -> R.drawable.ic_discovry_project//项目
            "project.member" -> R.drawable.ic_discovery_job_change//成员
            "task" -> R.drawable.ic_discovery_task//任务
            "document", "document.file" -> R.drawable.ic_discovery_connect//文档
            "companymanager" -> R.drawable.ic_discovery_job_change//成员
            "affairs.approval" -> R.drawable.ic_discovery_approve//审批
            "affairs.onboarding" -> R.drawable.ic_discovry_entry//入职
            "affairs.notice" -> R.drawable.ic_discovry_notice//通知
            "attendance", "attendance.Outside" -> R.drawable.ic_discovry_attendance
            "document.dir" -> R.drawable.ic_discovery_connect
            else -> R.drawable.ic_discovery_connect
        }
        // context!! throws if the fragment is not attached.
        return ContextCompat.getDrawable(context!!, resId)
    }
}
