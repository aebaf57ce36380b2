/*
 * Shows a single approval application and lets the viewer act on it. The application id, type,
 * state and date arrive as intent extras, and the id, type and state are read lazily. onCreate
 * picks which bottom buttons appear, then asks the presenter for the details. The presenter
 * answers through onGetApprovalDetailsSuccess or onFailure, and the success callback builds the
 * header, status, form rows, attachments and step list. Retract, pass, reject and retweet actions
 * go through the presenter, and onOperateSuccess refreshes the approval list and closes this
 * screen.
 */
package com.renvaria.desk.approval

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.activity.LongEditTextActivity
import com.renvaria.adpter.ApprovalProcessAdapter
import com.renvaria.contacts.ContractsActivity
import com.renvaria.core.entity.ApprovalDetails
import com.renvaria.helper.FileHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_approval_details.*
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.common.kxt.setPositiveButtonColor
import org.norridor.common.manager.ActivityManager
import rx_activity_result2.RxActivityResult

class ApprovalDetailsActivity : BaseToolbarActivity(), ApprovalDetailsContract.View {

    /**
     * The presenter keeps this activity as its view, and every result comes back through the
     * ApprovalDetailsContract.View callbacks below.
     */
    private val presenter = ApprovalDetailsPresenter(this)

    /**
     * The extras are read lazily, so the intent is only touched once the activity is running. A
     * missing or null extra reads back as 0, which matches none of the type or state values tested
     * below.
     */
    val applicationId by lazy { intent.getIntExtra(APPLICATION_ID_KEY, 0) }
    val type by lazy { intent.getIntExtra(TYPE_KEY, 0) }
    val state by lazy { intent.getIntExtra(STATE_KEY, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_details)
        initCenterTitle(getString(R.string.approval_details))
        setBorderEnable(false)

        val date = intent.getLongExtra(DATE_KEY, 0L)
        // The millisecond timestamp is shown at minute precision. A missing date of 0 formats as
        // the epoch in the device's time zone.
        tvDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)

        // The bar appears only for states 1 or 4 and never for type 3. For example, state 4 with
        // type 1 shows the bar with only Retract, state 1 with type 2 shows Agree and Reject, and
        // state 2 hides the bar entirely.
        val isBottomVisible = state in intArrayOf(1, 4) && type != 3
        llBottom.visibility = if (isBottomVisible) View.VISIBLE else View.GONE
        if (isBottomVisible) {
            val isRetract = type == 1
            tvRetract.visibility = if (isRetract) View.VISIBLE else View.GONE
            tvAgree.visibility = if (isRetract) View.GONE else View.VISIBLE
            tvReject.visibility = if (isRetract) View.GONE else View.VISIBLE

            val accentColor = ContextCompat.getColor(this, R.color.Color_LibBase_Accent)
            if (isRetract) {
                tvRetract.setOnClickListener {
                    // Only the confirm button triggers the retract call; cancel has no listener,
                    // so it just closes the dialog.
                    NotificationHelper.showSimpleDialog(
                            this,
                            "是否撤回申请",
                            getString(R.string.confirm),
                            DialogInterface.OnClickListener { dialog, which -> presenter.retractApplication(applicationId) },
                            getString(R.string.cancel),
                            null)
                            .setPositiveButtonColor(accentColor)
                }
            } else {
                tvAgree.setOnClickListener {
                    NotificationHelper.showSimpleDialog(
                            this,
                            "是否同意申请",
                            getString(R.string.confirm),
                            DialogInterface.OnClickListener { dialog, which -> presenter.passApplication(applicationId) },
                            getString(R.string.cancel),
                            null)
                            .setPositiveButtonColor(accentColor)
                }
                tvReject.setOnClickListener {
                    // Opens LongEditTextActivity to collect a rejection reason. The reject call is
                    // made only when the editor returns RESULT_OK and its content is non-null, so
                    // backing out sends nothing.
                    RxActivityResult.on(this)
                            .startIntent(LongEditTextActivity.initIntent(this,
                                    getString(R.string.reject_this_application),
                                    getString(R.string.reason_of_rejection),
                                    null,
                                    true))
                            .subscribe { result ->
                                if (result.resultCode() == Activity.RESULT_OK) {
                                    val data = LongEditTextActivity.getContent(result.data())
                                    data?.let { presenter.rejectApplication(applicationId, it) }
                                }
                            }
                }
            }
        }

        //加载
        showLoadingDialog()
        // The loading dialog opened just above is dismissed in both onGetApprovalDetailsSuccess
        // and onFailure.
        presenter.getApprovalDetails(applicationId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_approval_detail, menu)
        // The menu item's action view must be a TextView, because the cast fails otherwise. Its
        // own click listener replaces the normal menu-item selection handling.
        val tvRetweet = menu.findItem(R.id.menu_item_retweet).actionView as TextView
        tvRetweet.setText(R.string.retweet)

        val unwrapDrawable = ContextCompat.getDrawable(this, R.drawable.ic_retweet_12dp)
        tvRetweet.compoundDrawablePadding = DensityHelper.dip2px(this, 5F).toInt()
        tvRetweet.setPadding(0, 0, DensityHelper.dip2px(this, 14F).toInt(), 0)
        val paint = tvRetweet.paint
        paint.isFakeBoldText = true

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the icon's intrinsic size first.
        unwrapDrawable?.setBounds(0, 0, unwrapDrawable.intrinsicWidth, unwrapDrawable.intrinsicHeight)
        DrawableCompat.setTint(unwrapDrawable!!, ContextCompat.getColor(this, R.color.Color_LibBase_NavigationIcon))
        tvRetweet.setCompoundDrawables(unwrapDrawable, null, null, null)
        tvRetweet.setOnClickListener {
            RxActivityResult.on(this)
                    .startIntent(ContractsActivity.initIntent(this, getString(R.string.select_retweet)))
                    .subscribe {
                        if (it.resultCode() == Activity.RESULT_OK) {
                            // If the contacts screen returns no selection, the user id passed on
                            // is null.
                            presenter.retweetApplication(applicationId, ContractsActivity.getData(it.data())?.userId)
                        }
                    }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Retweet is offered only for type 2 in states 1 or 4. The check runs each time the menu
        // is prepared, using the same lazily read extras as the bottom bar.
        val visible = state in intArrayOf(1, 4) && type == 2
        val retweet = menu.findItem(R.id.menu_item_retweet)
        retweet.isVisible = visible

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onGetApprovalDetailsSuccess(approvalDetails: ApprovalDetails) {
        dismissLoadingDialog()

        val data = approvalDetails.data
        val user = data?.user
        tvName.text = "${user?.name}${data?.approvalTemplate?.name}"
        ivAvatar.loadUrl(user?.avatar, R.drawable.shape_circle_bg)

        // These defaults are always overwritten, because every branch of the when below, including
        // else, assigns both values.
        var status = R.string.the_approval_is_under_going
        var color = R.color.color_FF546C
        // States 1 and 4 share the in-progress label and blue colour. Any state outside 1–6,
        // including a null state, shows "unknown".
        when (data?.state) {
            1 -> {
                status = R.string.the_approval_is_under_going
                color = R.color.color_007AFF
            }
            2 -> {
                status = R.string.recalled
                color = R.color.color_CCCCCC
            }
            3 -> {
                status = R.string.rejected
                color = R.color.color_FF546C
            }
            4 -> {
                status = R.string.the_approval_is_under_going
                color = R.color.color_007AFF
            }
            5 -> {
                status = R.string.passed
                color = R.color.color_Core_999999
            }
            6 -> {
                status = R.string.interrupted
                color = R.color.color_FF546C
            }
            else -> {
                status = R.string.unknown
                color = R.color.color_FF6379
            }
        }
        tvStatus.text = getString(status)
        tvStatus.setTextColor(ContextCompat.getColor(this, color))

        val padding = DensityHelper.dip2px(this, 5F).toInt()
        //create  form
        val titleColor = ContextCompat.getColor(this, R.color.Color_LibBase_PrimaryDark)
        val contentColor = ContextCompat.getColor(this, R.color.Color_LibBase_PrimaryDark)
        // A synthetic form entry carrying the free-text content is appended, so it renders as the
        // last row under the task-details title. This changes the data's own forms list, so each
        // call adds one more entry.
        data?.forms?.add(ApprovalDetails.Form(null, data.content, null, getString(R.string.task_details)))
        data?.forms?.forEach {
            val ll = LinearLayout(this)
            ll.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            ll.setPadding(0, padding, 0, padding)

            val tvTitle = TextView(this)
            tvTitle.textSize = 14F
            tvTitle.setTextColor(titleColor)
            // A zero width combined with weights of 1 here and 3 for the content splits each row's
            // width 1:3 between label and value.
            tvTitle.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1F)
            tvTitle.text = "${it?.fieldName}\t:\t"
            ll.addView(tvTitle)

            val tvContent = TextView(this)
            tvContent.textSize = 14F
            tvContent.setTextColor(contentColor)
            tvContent.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 3F)
            // The literal strings "true" and "false" are shown as localized yes and no. Every
            // other value, including null, is passed through unchanged.
            val value = when (it?.value) {
                "true" -> getString(R.string.yes)
                "false" -> getString(R.string.no)
                else -> it?.value
            }
            tvContent.text = value
            ll.addView(tvContent)

            llForm.addView(ll)
        }

        //create attachments
        data?.enclosureList?.takeUnless { it.isEmpty() }?.let {
            // The attachments header is added only when the enclosure list is non-null and has at
            // least one item.
            val tvTitle = TextView(this)
            tvTitle.textSize = 14F
            tvTitle.setTextColor(titleColor)
            tvTitle.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            tvTitle.text = getString(R.string.approval_attachments) + "\t:\t"
            tvTitle.setPadding(0, padding, 0, padding)
            llForm.addView(tvTitle)

            it.forEach { enclosureInfo ->
                val tvContent = TextView(this)
                tvContent.gravity = Gravity.CENTER_VERTICAL
                tvContent.textSize = 13F
                // Each attachment row has a fixed height of 43dp and spans the full width.
                tvContent.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, DensityHelper.dip2px(this, 43F).toInt())
                tvContent.setTextColor(ContextCompat.getColor(this, R.color.Color_LibBase_Accent))
                tvContent.compoundDrawablePadding = DensityHelper.dip2px(this, 4F).toInt()
                tvContent.text = enclosureInfo?.name

                // The left icon is chosen from the file's MIME type and forced to a 24dp square.
                // The right download icon keeps its intrinsic size.
                val unwrapDrawable = ContextCompat.getDrawable(this, FileHelper.obtainFileIcon(enclosureInfo?.mimetype))
                val size = DensityHelper.dip2px(this, 24F).toInt()
                unwrapDrawable?.setBounds(0, 0, size, size)

                val unwrapDrawable2 = ContextCompat.getDrawable(this, R.drawable.ic_download)
                unwrapDrawable2?.setBounds(0, 0, unwrapDrawable2.intrinsicWidth, unwrapDrawable2.intrinsicHeight)
                tvContent.setCompoundDrawables(unwrapDrawable, null, unwrapDrawable2, null)

                tvContent.setOnClickListener {
                    // A missing size is passed as 0. The URL, name and CDN key are forwarded
                    // as-is, even when null.
                    DialogHelper.showDownloadDialog(this, enclosureInfo?.url, enclosureInfo?.size ?: 0L, null,
                            enclosureInfo?.name, enclosureInfo?.cdnKey)
                }
                llForm.addView(tvContent)
            }
        }

        //Init RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ApprovalProcessAdapter(this)
        recyclerView.adapter = adapter
        // The adapter renders the approval steps in a vertical list.
        adapter.setData(approvalDetails.data?.steps)
    }

    override fun onOperateSuccess() {
        // Looks up a running ApprovalListActivity so it can react to the change. If none is found,
        // the call is skipped and this screen still finishes.
        val activity = ActivityManager.getActivity(ApprovalListActivity::class.java) as ApprovalListActivity?
        activity?.onOperateSuccess()
        finish()
    }

    /**
     * A failure only dismisses the loading dialog, so the screen stays open with whatever content
     * it already has.
     */
    override fun onFailure(code: Int, message: String?) {
        dismissLoadingDialog()
    }

    companion object {
        private const val APPLICATION_ID_KEY = "application_id"
        private const val TYPE_KEY = "type"
        private const val STATE_KEY = "state_key"
        private const val DATE_KEY = "date_type"

        /**
         * These extras feed the lazy properties above. Nullable arguments are stored as given, and
         * a null value reads back as the default 0.
         */
        fun start(context: Context, date: Long?, applicationId: Int?, type: Int?, state: Int?) {
            context.startActivity(Intent(context, ApprovalDetailsActivity::class.java)
                    .putExtra(APPLICATION_ID_KEY, applicationId)
                    .putExtra(TYPE_KEY, type)
                    .putExtra(STATE_KEY, state)
                    .putExtra(DATE_KEY, date))
        }
    }
}
