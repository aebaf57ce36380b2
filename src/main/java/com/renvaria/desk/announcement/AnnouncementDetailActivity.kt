/*
 * Shows one announcement. The companion builds the launch intent carrying the title and notice id.
 * onCreate sets the toolbar title, and init asks the presenter for the detail. The presenter then
 * calls onGetNoticeDetail, which fills the title, the author-and-time line and the rich-text body.
 * RichText's cache is set up before the request and released in onDestroy.
 */
package com.renvaria.desk.announcement

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.core.entity.AnnouncementDetail
import com.zzhoujay.richtext.RichText

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_announcement_detail.*

class AnnouncementDetailActivity: BaseToolbarActivity(), AnnouncementDetailContract.View{

    companion object {
        private const val NOTICE_ID_KEY = "notice_id"
        private const val TITLE_KEY = "title"

        /**
         * The title and notice id travel as intent extras, which onCreate and init read back under
         * the same keys.
         */
        fun initIntent(context: Context, title: String, noticeId: Long?): Intent {
            return Intent(context, AnnouncementDetailActivity::class.java)
                .putExtra(NOTICE_ID_KEY, noticeId)
                .putExtra(TITLE_KEY, title)
        }

        fun start(context: Context, title: String, noticeId: Long?) {
            context.startActivity(initIntent(context, title, noticeId))
        }
    }

    private var mPresenter: AnnouncementDetailPresenter? = null
    // Creates the presenter on the first call and returns that same instance afterwards.
    private fun getMPresenter(): AnnouncementDetailPresenter? {
        if (mPresenter == null) {
            mPresenter = AnnouncementDetailPresenter(this)
        }
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)
        setBorderEnable(false)
        val title: String = intent.getStringExtra(TITLE_KEY)
        initCenterTitle(title)
        init()
    }

    fun init() {
        RichText.initCacheDir(this)
        // Uses -1 when the intent holds no long under NOTICE_ID_KEY.
        val noticeId = intent.getLongExtra(NOTICE_ID_KEY, -1)
        getMPresenter()?.getNoticeDetail(noticeId)
    }

    override fun onGetNoticeDetail(announcementDetail: AnnouncementDetail) {
        val data: AnnouncementDetail.Data? = announcementDetail.data
        tvAnnouncementTitle.text = data?.name
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // Joins the author name and creation time with a tab, with the time shown as
        // year-month-day hour:minute.
        tvName.text = data?.user?.name + "\t" + dateFormat.format(data?.createDate)

        RichText.fromHtml(data?.content).into(tvContent)
        // Reports RESULT_OK to the caller only after the detail has been shown.
        setResult(RESULT_OK)
    }

    override fun onDestroy() {
        super.onDestroy()
        RichText.recycle()
    }
}
