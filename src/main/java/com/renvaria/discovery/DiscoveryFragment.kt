/*
 * Shows a feed of Dynamic entries in a RecyclerView under three tabs, with pull-to-refresh,
 * load-more, and a time axis that groups rows by day and draws an icon for each row. The initial
 * load or a tab selection asks DiscoveryPresenter for page 1. The presenter answers through the
 * onGetDynamic callbacks, which replace the list, or through onLoadMoreDynamic, which appends to
 * it. The presenter and adapter are created lazily on first use, and the adapter is bound to
 * recyclerView at that moment.
 */
package com.renvaria.discovery

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rendara.base.fragment.BaseLateInitFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.adpter.DynamicAdapter
import com.renvaria.core.entity.Dynamic
import kotlinx.android.synthetic.main.fragment_discovery.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ViewHelper
import org.norridor.common.widget.TimeAxisItemDecoration
import java.text.SimpleDateFormat
import java.util.Date

class DiscoveryFragment : BaseLateInitFragment(), DiscovryContract.View {

    private var presenter: DiscoveryPresenter? = null

    private var adapter: DynamicAdapter? = null

    /**
     * Hides the loading view that a tab switch shows before each request.
     */
    override fun onNetRequestComplete() {
        dismissLoadingView()
    }

    /**
     * Builds one presenter per fragment on first call and passes this fragment as its view.
     */
    private fun getPresenter(): DiscoveryPresenter? {
        if (presenter == null) {
            presenter = DiscoveryPresenter(this)
        }
        return presenter
    }

    /**
     * Creating the adapter also attaches it to recyclerView, so the first call must come after the
     * content view is inflated.
     */
    private fun getAdapter(): DynamicAdapter? {
        if (adapter == null) {
            adapter = DynamicAdapter()
            recyclerView.adapter = adapter
        }
        return adapter
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discovery, container, false).apply {
            ViewHelper.fitsSystemWindows(this)
        }
    }

    override fun onLoadData() {
        super.onLoadData()
        // The order of these titles fixes the positions 0, 1 and 2 that onTabSelect maps to the
        // three feeds.
        val tabs = arrayOf(getString(R.string.all), getString(R.string.attendance), getString(R.string.project))

        // Each title is wrapped in a CustomTabEntity that returns 0 for both icons.
        tabLayout.setTabData(tabs.mapTo(ArrayList<CustomTabEntity>()) {
            object : CustomTabEntity {
                override fun getTabTitle(): String = it

                override fun getTabSelectedIcon(): Int = 0

                override fun getTabUnselectedIcon(): Int = 0
            }
        })
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener{

            override fun onTabReselect(p0: Int) {

            }

            // Restyles every tab title: the selected one gets size 21 in fake bold, the others
            // size 18 without bold. It then shows the loading view and requests page 1 of that
            // tab's feed.
            override fun onTabSelect(position: Int) {
                tabLayout.let {
                    for (index in 0 until it.tabCount) {
                        val isSelected: Boolean = index == position
                        it.getTitleView(index).let {
                            it.textSize = if (isSelected) 21F else 18F
                            it.paint.isFakeBoldText = isSelected
                        }
                    }
                }

                // Any position other than 0, 1 or 2 restyles the titles but requests nothing.
                when (position) {
                    0 -> {
                        showLoadingView()
                        getPresenter()?.getDynamicAll(1)
                    }
                    1 -> {
                        showLoadingView()
                        getPresenter()?.getDynamicOriginator(1)
                    }
                    2 -> {
                        showLoadingView()
                        getPresenter()?.getDynamicUserProject(1)
                    }
                }
            }

        })

        // The default first tab is styled here by hand, because no selection event is delivered
        // for it.
        tabLayout.getTitleView(0).let {
            it.textSize = 21F
            it.paint.isFakeBoldText = true
        }

        // The first page of the "all" feed is requested without showing the loading view.
        getPresenter()?.getDynamicAll(1)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Rows whose createTime falls on the same yyyy-MM-dd date in the default time zone share
        // one group label.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val itemDecoration = TimeAxisItemDecoration(context!!)
        itemDecoration.groupDecorationCallback = object : TimeAxisItemDecoration.GroupDecorationCallback {
            override fun getGroupLabel(position: Int): String {
                // A missing row or createTime is formatted as time 0. A row created on the current
                // date gets the "today" string instead of its date.
                var item = sdf.format(Date(getAdapter()?.data?.get(position)?.createTime ?: 0))
                if (sdf.format(Date()) == item) {
                    item = getString(R.string.today)
                }
                return item
            }
        }
        itemDecoration.floatingBackgroundColor = Color.WHITE
        itemDecoration.titleLabelMarginStart = DensityHelper.dip2px(context, 19F).toInt()
        itemDecoration.titleLabelTextSize = DensityHelper.dip2px(context, 13F)
        itemDecoration.floatingBarHeight = DensityHelper.dip2px(context, 40F).toInt() // 顶部悬浮时间文案高度

        val axisLinePaint = Paint()
        axisLinePaint.color = ContextCompat.getColor(context!!, R.color.Color_LibBase_SVG_Light)
        axisLinePaint.isAntiAlias = true
        axisLinePaint.strokeWidth = DensityHelper.dip2px(context, 0.5F)
        itemDecoration.timeAxisPaint = axisLinePaint

        itemDecoration.timeAxisWidth = DensityHelper.dip2px(context, 48F).toInt() // 设置条目左边偏移宽度

        // Side length of the square type icon, 29dp converted to pixels.
        val imgSize: Int = DensityHelper.dip2px(context, 29F).toInt()

        itemDecoration.setTimeAxisCallback { c: Canvas, paint: Paint, position: Int, bounds: RectF, isInTopOfGroup: Boolean, isLastItemOfLastGroup: Boolean ->
            val img = getOriginatorTypeImg(getAdapter()?.data?.get(position)?.originatorType)
            // The icon square is right-aligned in bounds and vertically centred. For example, with
            // right 144, centerY 100 and imgSize 87, integer division gives 43, so the rect is
            // (57, 57, 144, 143).
            val rect = Rect(bounds.right.toInt() - imgSize, (bounds.centerY() - imgSize / 2).toInt(), bounds.right.toInt(), (bounds.centerY() + imgSize / 2).toInt())
            if (!isInTopOfGroup) { // 如果不是每个分组的第一个条目则在上面添加一条线
                c.drawLine(rect.centerX().toFloat(), bounds.top, rect.centerX().toFloat(), rect.top.toFloat(), paint)
            }
            // If no drawable comes back, the icon is skipped but the axis lines above and below
            // are still drawn.
            img?.bounds = rect
            img?.draw(c)

            if (!isLastItemOfLastGroup) { // 如果不是分组的最后一个条目则在底部添加一条线
                c.drawLine(rect.centerX().toFloat(), rect.bottom.toFloat(), rect.centerX().toFloat(), bounds.bottom, paint)
            }
        }

        recyclerView.addItemDecoration(itemDecoration)

        refreshLayout.setOnRefreshListener {
            getPresenter()?.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            getPresenter()?.loadMore()
        }
    }

    /**
     * Appends the next page of rows. Load-more is finished at once, and "no more data" is set when
     * the server total equals the adapter's row count, e.g. total 25 after appending 5 rows to 20.
     */
    private fun addData(dynamic: Dynamic) {
        dynamic.data.let {
            getAdapter()?.addData(it?.rows)
            refreshLayout.finishLoadMore(0, true, it?.total == getAdapter()?.data?.size)
        }
    }

    /**
     * Replaces the whole list with a first page of results. This ends any refresh in progress and
     * scrolls back to the top.
     */
    private fun setData(dynamic: Dynamic) {
        dynamic.data.let {
            refreshLayout.finishRefresh()
            // A load-more still open for the feed shown before is closed; its late page is dropped.
            refreshLayout.finishLoadMore()
            getAdapter()?.setData(it?.rows)
            // Load-more is disabled when the first page already holds every row the server
            // reports.
            refreshLayout.setNoMoreData(it?.total == getAdapter()?.data?.size)
            recyclerView.layoutManager?.scrollToPosition(0)
        }
    }

    /**
     * All three tab feeds handle their results the same way, by replacing the list.
     */
    override fun onGetDynamicAll(dynamic: Dynamic) {
        setData(dynamic)
    }

    override fun onGetDynamicAttendance(dynamic: Dynamic) {
        setData(dynamic)
    }

    override fun onGetDynamicProject(dynamic: Dynamic) {
        setData(dynamic)
    }

    /**
     * A loaded page is always added to the current list rather than replacing it.
     */
    override fun onLoadMoreDynamic(dynamic: Dynamic) {
        addData(dynamic)
    }

    /**
     * Maps an originator type string to an icon resource. Null or unknown types fall back to the
     * same icon used for "document" types.
     */
    private fun getOriginatorTypeImg(originatorType: String?): Drawable? {
        val imgId = when (originatorType) {
            "project" -> R.drawable.ic_discovry_project
            "attendance" -> R.drawable.ic_discovry_attendance
            "companymanager" -> R.drawable.ic_discovery_job_change
            "attendance.Outside" -> R.drawable.ic_discovry_attendance
            "project.member" -> R.drawable.ic_discovery_job_change
            "affairs.notice" -> R.drawable.ic_discovry_notice
            "document.file", "document.dir" -> R.drawable.ic_discovery_connect
            "affairs.approval" -> R.drawable.ic_discovery_approve
            "affairs.onboarding" -> R.drawable.ic_discovry_entry
            "task" -> R.drawable.ic_discovery_task
            "document" -> R.drawable.ic_discovery_connect

            else -> R.drawable.ic_discovery_connect
        }
        return ContextCompat.getDrawable(context!!, imgId)
    }

    /**
     * Delegates an early fetch to the presenter, so it can be called without any of this
     * fragment's views.
     */
    fun preLoadData() {
        getPresenter()?.preLoadData()
    }
}
