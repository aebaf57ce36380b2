/*
 * Shows a paged list of field attendance records, filtered by the optional date and type read from
 * the launch extras, with pull-to-refresh and load-more. A single page counter is shared by the
 * refresh listeners and the presenter callbacks. Refresh resets it to 1 and load-more advances it.
 * The success and failure callbacks then check it to decide whether to replace or append rows, and
 * whether to roll it back. The adapter is created on first access, and rows are grouped under
 * sticky headers labelled with each record's date.
 */
package com.renvaria.module_attendance

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.core.entity.FieldAttendanceRecord
import com.renvaria.module_attendance.adapter.FieldAttendanceRecordAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_field_attendance_record.*

import org.norridor.common.helper.DensityHelper
import org.norridor.common.widget.FloatingDecoration
import org.norridor.common.widget.RecyclerViewItemDecoration

class FieldAttendanceRecordActivity : BaseToolbarActivity(), FieldAttendanceRecordContract.View {

    companion object {

        private const val TYPE_KEY = "type"

        private const val DATE_KEY = "date"

        /**
         * The date and type are read back in onCreate, where a blank date or a type of -1 both
         * mean no filter.
         */
        fun start(context: Context, date: String, type: Int) {
            context.startActivity(Intent(context, FieldAttendanceRecordActivity::class.java).apply {
                putExtra(DATE_KEY, date)
                putExtra(TYPE_KEY, type)
            })
        }

    }

    /**
     * The presenter keeps a reference to this view and reports back through
     * onFieldAttendanceRecordSuccess or onFailure.
     */
    private val presenter = FieldAttendanceRecordPresenter(this)

    /**
     * The current page is 1-based; the callbacks compare it with 1 to tell a refresh from a
     * load-more.
     */
    private var page = 1

    private var date: String? = null

    private var type: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_attendance_record)

        initCenterTitle(getString(R.string.field_attendance_record))

        setBorderEnable(false)

        // A missing or blank date becomes null, so no date filter is sent.
        date = intent.getStringExtra(DATE_KEY)?.let {
            if (it.isBlank()) {
                null
            } else {
                it
            }
        }

        // The -1 default marks a missing extra, so a caller passing -1 gets the same result as
        // passing no type.
        type = intent.getIntExtra(TYPE_KEY, -1).let {
            if (it == -1) {
                null
            } else {
                it
            }
        }

        refreshLayout.setOnRefreshListener {
            page = 1
            presenter.getFieldAttendanceRecord(page, date, type)
        }

        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request; onFailure undoes this if the request fails.
            page++
            presenter.getFieldAttendanceRecord(page, date, type)
        }

        this.let { context ->
            val floatingDecoration = FloatingDecoration(context, object : FloatingDecoration.DecorationCallback {
                override fun getGroupLabel(position: Int): String? {
                    // Today is formatted as yyyy-MM-dd on every label lookup, and a row whose
                    // dateFormat equals that string is labelled with the today text instead.
                    val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
                    // If the adapter, the row or its dateFormat is null, the apply block is
                    // skipped and the header gets no label.
                    adapter?.data?.get(position)?.dateFormat?.apply {
                        return if (today == this) {
                            getString(R.string.today)
                        } else {
                            this
                        }
                    }
                    return null
                }

            })

            floatingDecoration.apply {
                fakeBoldText = false
                // Margins, text size and bar height are given in dp and converted to pixels here.
                titleMarginStart = DensityHelper.dip2px(context, 15f).toInt()
                labelTextSize = DensityHelper.dip2px(context, 13f).toInt()
                labelTextColorRes = R.color.Color_LibBase_Text_Light
                floatingBackgroundColor = Color.WHITE
                floatingBarHeight = DensityHelper.dip2px(context, 38f).toInt()
            }

            recyclerView.addItemDecoration(floatingDecoration)
            // A half-dp divider is drawn between rows and after the last row, but not above the
            // first.
            recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(context).apply {
                thickness(DensityHelper.dip2px(context, 0.5f).toInt())
                color(ContextCompat.getColor(context, R.color.Color_LibBase_Gray))
                firstLineVisible(false)
                lastLineVisible(true)
            }.create())
        }

        // Reading adapter here creates it and attaches it to the list before the first request is
        // made.
        adapter?.onImageClickListener = (object : FieldAttendanceRecordAdapter.OnImageClickListener {
            override fun onClicked(view: View, position: Int) {
                // The tapped view is passed for the shared-element transition, along with the
                // tapped row's photo list.
                ImageListActivity.start(this@FieldAttendanceRecordActivity, view, adapter?.data?.get(position)?.photos)
            }
        })

        // The first load uses page 1, so its result replaces the list.
        presenter.getFieldAttendanceRecord(page, date, type)
    }

    override fun onFieldAttendanceRecordSuccess(fieldAttendanceRecord: FieldAttendanceRecord) {
        // The last page is reached when the server's page count equals the current page; a null
        // count gives false.
        val noMoreData = fieldAttendanceRecord.data?.pages == page

        // Page 1 covers both the first load and pull-to-refresh, so its rows replace the list;
        // later pages append.
        if (page == 1) {
            adapter?.setData(fieldAttendanceRecord.data?.rows)
            refreshLayout.finishRefresh()
            refreshLayout.setNoMoreData(noMoreData)
        } else {
            adapter?.addData(fieldAttendanceRecord.data?.rows)
            // Load-more finishes after a 1000 ms delay as a success and passes the no-more-data
            // flag.
            refreshLayout.finishLoadMore(1000, true, noMoreData)
        }
    }

    override fun onFailure() {
        if (page == 1) {
            refreshLayout.finishRefresh(false)
        } else {
            // The page is rolled back so the next load-more asks for the same page again.
            page--
            refreshLayout.finishLoadMore(false)
        }
    }

    // Created lazily and attached to the list on first access
    private var adapter: FieldAttendanceRecordAdapter? = null
        get() {
            // Later reads return the same instance; the first read also installs a vertical linear
            // layout manager.
            if (field == null) {
                field = FieldAttendanceRecordAdapter().also {
                    recyclerView.adapter = it
                }

                recyclerView.layoutManager = LinearLayoutManager(this)
            }

            return field
        }
}
