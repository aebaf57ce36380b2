/*
 * Shows a task's moments as a paged list grouped by day along a drawn time axis. onCreate reads
 * the task id from the launching intent and builds a TaskDynamicPresenter. It sets up a
 * TimeAxisItemDecoration whose callbacks read from the same adapter that fills the list, then
 * wires pull-to-refresh and load-more to the presenter and requests the first page. The presenter
 * answers through the two View callbacks, which replace or append rows and update the refresh
 * layout's state.
 */
package com.renvaria.desk.project

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import co.rendara.base.activity.BaseToolbarActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renvaria.R
import com.renvaria.adpter.TaskDynamicAdapter
import com.renvaria.core.response.TaskDynamicResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.norridor.common.helper.DensityHelper
import org.norridor.common.widget.TimeAxisItemDecoration

class TaskDynamicActivity : BaseToolbarActivity(), TaskDynamicContract.View {

    /**
     * Lazy and shared: the RecyclerView shows its rows, and the group-label callback reads
     * createDate from them by position.
     */
    private val adapter: TaskDynamicAdapter by lazy { TaskDynamicAdapter() }

    companion object {
        private const val TASK_ID_KEY = "task_id"

        /**
         * Launches this screen with the task id as an extra; onCreate reads it back under the same
         * key.
         */
        fun start(context: Context, taskId: Long?) {
            context.startActivity(Intent(context, TaskDynamicActivity::class.java)
                    .putExtra(TASK_ID_KEY, taskId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_trends)
        initCenterTitle(getString(R.string.moments))
        setBorderEnable(false)

        // getLongExtra returns 0 when the extra is absent, so the presenter then receives 0 rather
        // than null.
        val taskId = intent.getLongExtra(TASK_ID_KEY, 0L)
        val presenter = TaskDynamicPresenter(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@TaskDynamicActivity)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val decoration = TimeAxisItemDecoration(this@TaskDynamicActivity).apply {
                // Today's date string is formatted once while the decoration is built, and every
                // group label is compared against that single value.
                val curDate = simpleDateFormat.format(Date())
                setGroupDecorationCallback(object : TimeAxisItemDecoration.GroupDecorationCallback {
                    // Formats the row's createDate, or epoch 0 when the row or date is missing, as
                    // yyyy-MM-dd. A label equal to today's string is shown as the localized
                    // "today" text instead.
                    override fun getGroupLabel(position: Int): String =
                            simpleDateFormat.format(Date(this@TaskDynamicActivity.adapter.data?.get(position)?.createDate
                                    ?: 0L)).let { if (curDate == it) getString(R.string.today) else it }
                })
                setFloatingBackgroundColor(Color.WHITE)
                setTitleLabelMarginStart(DensityHelper.dip2px(this@TaskDynamicActivity, 19F).toInt())
                setTitleLabelTextSize(DensityHelper.dip2px(this@TaskDynamicActivity, 13F))
                setFloatingBarHeight(DensityHelper.dip2px(this@TaskDynamicActivity, 40F).toInt())

                setTimeAxisWidth(DensityHelper.dip2px(this@TaskDynamicActivity, 48F).toInt())
                val paint = Paint()
                paint.color = ContextCompat.getColor(this@TaskDynamicActivity,
                        R.color.Color_LibBase_SVG_Light)
                paint.isAntiAlias = true
                paint.strokeWidth = DensityHelper.dip2px(this@TaskDynamicActivity, 1F)
                setTimeAxisPaint(paint)
                // Side length in pixels of the square icon drawn for each row on the axis.
                val cr = DensityHelper.dip2px(this@TaskDynamicActivity, 29F).toInt()
                val drawable = ContextCompat.getDrawable(this@TaskDynamicActivity, R.drawable.ic_discovery_task)
                Log.e("TAG", cr.toString())
                setTimeAxisCallback(object : TimeAxisItemDecoration.TimeAxisCallback {
                    override fun drawTimeAxis(c: Canvas, paint: Paint, position: Int, range: RectF,
                                              isFirstInGroup: Boolean, isLastInGroup: Boolean) {
                        Log.e("TAG", range.toString())
                        // Square of side cr, right-aligned in range and vertically centred; cr / 2
                        // is integer division. With range right 200, centerY 100 and cr 58, the
                        // rect is left 142, top 71, right 200, bottom 129.
                        val rect = Rect(range.right.toInt() - cr, (range.centerY() - cr / 2).toInt(),
                                range.right.toInt(), (range.centerY() + cr / 2).toInt())
                        // Connector lines run from the range edges to the icon only between rows
                        // of the same group, so each day forms one unbroken axis segment.
                        if (!isFirstInGroup) {
                            c.drawLine(rect.centerX().toFloat(), range.top, rect.centerX().toFloat(),
                                    rect.top.toFloat(), paint)
                        }
                        drawable?.bounds = rect
                        drawable?.draw(c)
                        if (!isLastInGroup)
                            c.drawLine(rect.centerX().toFloat(), rect.bottom.toFloat(), rect.centerX().toFloat(),
                                    range.bottom, paint)
                    }
                })

            }
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        }
        recyclerView.adapter = adapter

        // Pull-to-refresh and load-more only forward to the presenter; the result comes back
        // through the two View callbacks below.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        presenter.refresh()
                    }
                })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(it: RefreshLayout) {
                        presenter.loadMore()
                    }
                })

        // Loads the first page; refresh and loadMore are expected to act on the task given here.
        presenter.getTaskDynamic(taskId)
    }

    override fun onGetDynamicSuccess(dynamic: TaskDynamicResponse) {
        val data = dynamic.data
        // A first page or refresh replaces all rows. No-more-data is set when the server's total
        // equals the loaded count: for example, a total of 25 with 25 rows loaded stops further
        // load-more.
        adapter.setData(data?.rows)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(data?.total == adapter.data?.size)
    }

    override fun onLoadMoreDynamicSuccess(dynamic: TaskDynamicResponse) {
        val data = dynamic.data
        // Appends the page, then finishes loading with no delay and a success flag. The third
        // argument marks the end when the running row count reaches total.
        adapter.addData(data?.rows)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMore(0, true, data?.total == adapter.data?.size)
    }
}
