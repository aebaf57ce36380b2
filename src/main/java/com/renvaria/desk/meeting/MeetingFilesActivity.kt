/*
 * Shows one meeting's files in a list grouped by upload day along a drawn time axis, and lets the
 * uploader delete a file. Loading and deleting go through MeetingFilesPresenter, which reports
 * back through the MeetingFilesContract.View callbacks that end the pull-to-refresh and fill or
 * trim the adapter. On a confirmed long-press, the file id is recorded in pendingDeletes under the
 * pressed position before the delete starts. The success callback returns that position, which
 * leads back to the id and then to whichever row now holds it. Tapping a file name opens a
 * download dialog.
 */
package com.renvaria.desk.meeting

import android.content.Context
import android.content.DialogInterface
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
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.MeetingFileAdapter
import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.parameters.BaseParameters

import java.text.SimpleDateFormat
import java.util.Date

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.widget.TimeAxisItemDecoration

class MeetingFilesActivity : BaseToolbarActivity(), MeetingFilesContract.View {

    private val presenter = MeetingFilesPresenter(this)

    private val adapter = MeetingFileAdapter()

    /**
     * Maps a long-pressed position to the id of the file being deleted; an entry is added on
     * confirm and removed only when that delete succeeds.
     */
    private val pendingDeletes = mutableMapOf<Int, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        initCenterTitle(getString(R.string.meeting_files))
        setBorderEnable(false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener {
            override fun onLongClicked(view: View?, position: Int) {
                // The cast assumes every adapter item is a MeetingFile.Data. The file id is kept
                // under the position and later used to find the row once the delete succeeds.
                val item = adapter.data[position] as MeetingFile.Data
                val enclosureInfo = item.enclosureInfo
                // Only the uploader may delete a file
                if (enclosureInfo?.updateBy == BaseParameters.userId.toString()) {
                    NotificationHelper.showSimpleDialog(this@MeetingFilesActivity, getString(R.string.delete_the_file_or_not), getString(R.string.confirm),
                            DialogInterface.OnClickListener { _, _ ->
                                pendingDeletes[position] = enclosureInfo?.id
                                presenter.deleteFile(enclosureInfo?.id, position)
                            }, getString(R.string.cancel), null)
                }
            }
        })

        adapter.setOnFileNameClickListener(object : MeetingFileAdapter.OnFileNameClickListener {
            override fun onClicked(view: View, position: Int) {
                val item = adapter.data[position] as MeetingFile.Data
                val enclosureInfo = item.enclosureInfo
                // A missing size is passed as 0; the other file fields are passed as null when
                // enclosureInfo is absent.
                DialogHelper.showDownloadDialog(this@MeetingFilesActivity, enclosureInfo?.downloadUrl, enclosureInfo?.size ?: 0, null, enclosureInfo?.name, enclosureInfo?.cdnKey)
            }

        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(builderDecoration())
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(Color.WHITE)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // 0 is used when the extra is absent; start() always sets it.
        val meetingId = intent.getLongExtra(MEETING_ID_KEY, 0L)
        // Pull-to-refresh reloads the whole list; with load-more off, this and the first request
        // below are the only loads.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            presenter.getMeetingFiles(meetingId)
        }
        presenter.getMeetingFiles(meetingId)
    }

    /**
     * Builds the group header and time axis: each header shows the upload day, and each row gets
     * the enclosure icon with lines linking it to its neighbours in the same group.
     */
    private fun builderDecoration(): TimeAxisItemDecoration {
        val formatDate = SimpleDateFormat("yyyy-MM-dd")
        val decoration = TimeAxisItemDecoration(this)
        // Today's date is formatted once, when the decoration is built, so an open screen keeps
        // comparing against that day.
        val curDate = formatDate.format(Date())
        decoration.setGroupDecorationCallback(object : TimeAxisItemDecoration.GroupDecorationCallback {
            override fun getGroupLabel(position: Int): String {
                val item = adapter.data[position] as MeetingFile.Data
                val enclosureInfo = item.enclosureInfo

                // A missing updateDate is formatted as epoch millisecond 0. A row whose string
                // equals curDate is labelled today; any other row shows its yyyy-MM-dd text.
                val itemDate = formatDate.format(enclosureInfo?.updateDate ?: 0L)
                return if (curDate == itemDate) {
                    getString(R.string.today)
                } else {
                    itemDate
                }
            }
        })
        decoration.setFloatingBackgroundColor(Color.WHITE)
        // Used both for the header label and as the icon's left inset in drawTimeAxis.
        val leftMargin = DensityHelper.dip2px(this, 19f).toInt()
        decoration.setTitleLabelMarginStart(leftMargin)
        decoration.setTitleLabelTextSize(DensityHelper.dip2px(this, 13f))
        decoration.setFloatingBarHeight(DensityHelper.dip2px(this, 40f).toInt())
        decoration.setTitleLabelTextColor(ContextCompat.getColor(this, R.color.color_Core_404040))
        decoration.setTimeAxisWidth(DensityHelper.dip2px(this, 58f).toInt())

        val timeAxisPaint = Paint()
        timeAxisPaint.color = ContextCompat.getColor(this, R.color.Color_LibBase_SVG_Light)
        timeAxisPaint.isAntiAlias = true
        timeAxisPaint.strokeWidth = DensityHelper.dip2px(this, 1f)
        decoration.setTimeAxisPaint(timeAxisPaint)
        val shapeSize = DensityHelper.dip2px(this, 29f).toInt()
        val rightMargin = DensityHelper.dip2px(this, 10f).toInt()
        val shapeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_enclosure_29dp)
        decoration.setTimeAxisCallback(object : TimeAxisItemDecoration.TimeAxisCallback {
            override fun drawTimeAxis(c: Canvas, paint: Paint, position: Int, range: RectF, isFirstInGroup: Boolean, isLastInGroup: Boolean) {
                // The icon spans the axis width less leftMargin on the left and rightMargin on the
                // right, centred vertically; shapeSize / 2 is integer division, so with shapeSize
                // 87 px and a centre at 100 the icon runs from 57 to 143.
                val drawableRect = Rect(leftMargin + range.left.toInt(), (range.centerY() - shapeSize / 2).toInt(), -rightMargin + range.right.toInt(), (range.centerY() + shapeSize / 2).toInt())
                // Lines join the icon to the row edges only where the group continues, so a
                // group's first row has no line above and its last row none below.
                if (!isFirstInGroup) c.drawLine(drawableRect.centerX().toFloat(), range.top, drawableRect.centerX().toFloat(), drawableRect.top.toFloat(), paint)
                // If the drawable could not be loaded, only the icon is skipped and the lines are
                // still drawn.
                shapeDrawable?.let {
                    shapeDrawable.bounds = drawableRect
                    shapeDrawable.draw(c)
                }
                if (!isLastInGroup) c.drawLine(drawableRect.centerX().toFloat(), drawableRect.bottom.toFloat(), drawableRect.centerX().toFloat(), range.bottom, paint)
            }
        })

        return decoration
    }

    override fun onGetMeetingFilesSuccess(meetingFile: MeetingFile) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        adapter.setData(meetingFile.data)
    }

    override fun onGetMeetingFilesFailure() {
        // Ends the refresh as unsuccessful; the list keeps its current items.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
    }

    /**
     * position is the one captured on the long-press; the row is found again by the file id.
     */
    override fun onDeleteFileSuccess(position: Int) {
        // A position with no recorded id, such as a second success for the same position, is
        // ignored.
        if (!pendingDeletes.containsKey(position)) return
        val id = pendingDeletes.remove(position)
        // The row is found by id rather than by position because the list may have been reloaded
        // or shortened since the press; if no row holds the id, the list is left unchanged.
        val index = adapter.data.indexOfFirst { (it as? MeetingFile.Data)?.enclosureInfo?.id == id }
        if (index >= 0) adapter.removeData(index)
    }

    companion object {
        private const val MEETING_ID_KEY = "meeting_id"

        fun start(context: Context, meetingId: Long) {
            context.startActivity(Intent(context, MeetingFilesActivity::class.java).putExtra(MEETING_ID_KEY, meetingId))
        }
    }
}
