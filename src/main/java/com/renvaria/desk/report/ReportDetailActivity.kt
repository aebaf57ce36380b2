/*
 * Shows one work report's details. onCreate sets up the screen, then init reads the report id from
 * the launching intent and asks the presenter, created on first use, to fetch it. When the
 * presenter calls onReportDetail, the views are filled from data.workReportDetail. Attachments go
 * into a list whose items open a download dialog, and the copied people go into a horizontal list.
 * The activity result is set to RESULT_OK only after that callback runs.
 */
package com.renvaria.desk.report

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.CcPeoleAdapter
import com.renvaria.adpter.EnclosureAdapter
import com.renvaria.core.entity.ReportDetail

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.Triple

import kotlinx.android.synthetic.main.activity_repoet_detail.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.kxt.loadUrl

/**
 * 用户汇报详情
 *
 * @see [ReportDetailPresenter]
 */
class ReportDetailActivity : BaseToolbarActivity(), ReportDetailContract.View {

    /**
     * The presenter is created on first read with this activity as its view, so the first call
     * made through it also builds it.
     */
    private var presenter: ReportDetailPresenter? = null
        get() {
            if (field == null) {
                field = ReportDetailPresenter(this)
            }
            return field
        }
    /**
     * The adapter is built and attached to rvCcpeople on first access. That first access happens
     * in onReportDetail, so the list has no adapter until the details arrive.
     */
    private var ccPeopleAdapter: CcPeoleAdapter? = null
        get() {
            if (field == null) {
                field = CcPeoleAdapter()
                rvCcpeople.adapter = field
            }
            return field
        }


    companion object {
        private const val REPORT_ID_KEY = "reportId"

        /**
         * A null reportId is stored as a null extra, and init then reads it as 0, the default
         * passed to getLongExtra.
         */
        fun start(context: Context, reportId: Long?) =
            context.startActivity(
                Intent(context, ReportDetailActivity::class.java)
                    .putExtra(REPORT_ID_KEY, reportId)
            )

        /**
         * This builds the same intent as start for callers that launch the activity themselves.
         */
        fun initIntent(context: Context, reportId: Long?): Intent =
            Intent(context, ReportDetailActivity::class.java).putExtra(REPORT_ID_KEY, reportId)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init runs, because init uses its views.
        setContentView(R.layout.activity_repoet_detail)
        initCenterTitle(getString(R.string.report_detail))
        setBorderEnable(false)
        init()
    }

    /**
     * 请求汇报详情并初始化相应的部件
     */
    fun init() {

        // The id is 0 when the extra is missing or null, and the request is still sent with that
        // id.
        val reportId = intent.getLongExtra(REPORT_ID_KEY, 0)
        presenter?.getReportDetail(reportId)

        // A coloured " *" is appended after the label's existing text.
        tvLabelReportObject.append(
            CharSequenceHelper.setColor(
                " *",
                ContextCompat.getColor(this, R.color.color_FF6379)
            )
        )

        // The layout manager is set now, before the data arrives. The adapter is attached later by
        // the ccPeopleAdapter getter.
        rvCcpeople.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onReportDetail(reportDetail: ReportDetail) {
        // Locale.ROOT keeps the output of this fixed pattern independent of the device locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
        val data = reportDetail.data


        ivAvatar.loadUrl(data?.workReportDetail?.reporter?.avatar, R.drawable.shape_circle_bg)
        tvName.text = data?.workReportDetail?.reporter?.name
        tvTime.text = dateFormat.format(data?.workReportDetail?.createDate)

        //  ==== 附件相关的代码   ===
        rvEnclosure.layoutManager = LinearLayoutManager(this)
        // Each callback creates a new adapter, which replaces any earlier one.
        val enclosureAdapter = EnclosureAdapter()
        rvEnclosure.adapter = enclosureAdapter
        enclosureAdapter.setData(data?.workReportDetail?.enclosureEntityList)
        enclosureAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                // The item is looked up by position in the same list given to the adapter, so
                // clicks match the rows. A missing size is passed as 0.
                val enclosureEntity = data?.workReportDetail?.enclosureEntityList?.get(position)
                DialogHelper.showDownloadDialog(this@ReportDetailActivity,
                    enclosureEntity?.downloadUrl,
                    enclosureEntity?.size ?: 0,
                    null,
                    enclosureEntity?.name,
                    enclosureEntity?.cdnKey
                )
            }
        })

        // Any other theme, including null, gives no icon, and ivReportType keeps its current
        // image.
        @DrawableRes val icon = when (data?.workReportDetail?.theme) {
            "day" -> R.drawable.ic_report_day_black
            "week" -> R.drawable.ic_report_week_black
            "month" -> R.drawable.ic_report_month_black
            else -> null
        }

        icon?.let {
            val drawable = ContextCompat.getDrawable(this, it)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            ivReportType.setImageDrawable(drawable)
        }

        tvReportObject.text = data?.workReportDetail?.company?.name
        tvReportContent.text = data?.workReportDetail?.content

        // Each member becomes (id as text, name, avatar). A null user id becomes the text "null",
        // because toString is called on a nullable value.
        this.ccPeopleAdapter?.setData(data?.workReportDetail?.companyMemberInfoList
            ?.map { item -> Triple(item?.user?.id.toString(), item?.user?.name, item?.user?.avatar) })

        val contentColor = ContextCompat.getColor(this, R.color.Color_LibBase_Text_Light)
        // This block and the two after it follow the same pattern. The label is set first, then
        // the value is appended in the light text colour, or the "none" string is appended when
        // the value is null.
        tvProvide.text = getString(R.string.coordination_and_support_)
        tvProvide.append(
            if (data?.workReportDetail?.provide != null)
                CharSequenceHelper.setColor(data?.workReportDetail?.provide!!, contentColor)
            else CharSequenceHelper.setColor(getString(R.string.none), contentColor)
        )

        tvProblem.text = getString(R.string.questions_and_suggestions_)
        tvProblem.append(
            if (data?.workReportDetail?.problem != null)
                CharSequenceHelper.setColor(data?.workReportDetail?.problem!!, contentColor)
            else CharSequenceHelper.setColor(getString(R.string.none), contentColor)
        )

        tvOthers.text = getString(R.string.others)
        tvOthers.append(
            if (data?.workReportDetail?.other != null)
                CharSequenceHelper.setColor(data?.workReportDetail?.other!!, contentColor)
            else CharSequenceHelper.setColor(getString(R.string.none), contentColor)
        )

        // This line is only reached from a successful fetch, so RESULT_OK means the details were
        // loaded.
        setResult(Activity.RESULT_OK)
    }
}
