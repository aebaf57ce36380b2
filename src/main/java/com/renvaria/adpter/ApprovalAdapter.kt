/*
 * Binds approval applications into list rows that show a title, a creation time, the content and a
 * status, and decides which action controls each row shows. Two items count as the same when both
 * id and marking match, and their contents match when state and formType are equal. During
 * binding, processType, formType and state set five 0/1 flags that drive the visibility of the
 * retract, status, action-group and small-status views. The status text and colour come from a
 * separate mapping on state. Button taps in a row go to onOperationClickListener with the row's
 * adapter position.
 */
package com.renvaria.adpter

import android.support.annotation.IntRange
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.Approval
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.item_recyclerview_approval.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.inflate

/**
 * 审批列表
 */
class ApprovalAdapter : BaseRecyclerViewAdapter<Approval.Apply, ApprovalAdapter.ViewHolder>() {

    var type = 0

    /**
     * A value of 1 picks the simpler branch in onBindViewHolder, where retract can be shown but
     * bRetract stays 0, so it is always disabled. Any other value, including the default 3, uses
     * the state-aware branch.
     */
    var processType = 3

    /**
     * One formatter per adapter, reused for every bound row.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override fun areItemsTheSame(oldItem: Approval.Apply?, newItem: Approval.Apply?): Boolean {
        // Both id and marking must match, so one id with a new marking counts as a different item.
        // Two null items compare equal.
        return oldItem?.id == newItem?.id && oldItem?.marking == newItem?.marking
    }

    override fun areContentsTheSame(oldItem: Approval.Apply?, newItem: Approval.Apply?): Boolean {
        // Only state and formType are compared, so a change to content or date alone counts as
        // unchanged content.
        return oldItem?.state == newItem?.state && oldItem?.formType == newItem?.formType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_approval))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]

        with(holder.itemView) {
            val context = context

            tvApplicationTitle.text = context.getString(R.string.application_of_string_string, data.userNameStr, data.templateNameStr)
            tvApplicationDate.text = context.getString(R.string.application_time_).setColor(ContextCompat.getColor(context, R.color.color_333333))
            // A null createDate becomes 0, so the epoch start is formatted instead of throwing.
            tvApplicationDate.append(simpleDateFormat.format(Date(data.createDate ?: 0)))
            tvApplicationContent.text = context.getString(R.string.application_content_).setColor(ContextCompat.getColor(context, R.color.color_333333))
            tvApplicationContent.append(data.content)

            Log.e("TAG", "${data.content} formType= ${data.formType} marking=${data.marking} type=${type}")
            val status = data.state
            val formType = data.formType

            // States 1 and 4 both mean the approval is still in progress, which is the only case
            // where retract is enabled or the action group is shown.
            val progressListMode = status == 1 || status == 4
            // Each flag is 0 (hidden or disabled) or 1. All start at 0 and the branches below set
            // only some of them.
            @IntRange(from = 0, to = 1) var lRetract = 0
            @IntRange(from = 0, to = 1) var bRetract = 0
            @IntRange(from = 0, to = 1) var lStatus = 0
            @IntRange(from = 0, to = 1) var lGroup = 0
            @IntRange(from = 0, to = 1) var tSmallStatus = 0

            if (processType == 1) {
                if (formType == 1) {
                    tSmallStatus = 1
                    lRetract = 1
                } else {
                    lStatus = 1
                }
            } else {
                /** 审批中=流程状态status=1(审批中)，2(被撤回)，3(不通过)，4(审批中)，5(已通过)  */
                if (formType == 1) {
                    /** 可以撤回 */
                    tSmallStatus = 1
                    lRetract = 1
                    // Example: processType 3, formType 1, state 5 gives tSmallStatus 1, lRetract 1
                    // and bRetract 0, so retract is visible but greyed out and cannot be clicked.
                    // With state 1, bRetract becomes 1.
                    bRetract = if (progressListMode) 1 else 0
                } else if (formType == 2 && progressListMode) {
                    lGroup = 1
                } else {
                    lStatus = 1
                }
            }

            tvRetract.visibility = if (lRetract != 0) View.VISIBLE else View.GONE
            tvRetract.isEnabled = bRetract != 0
            // The text colour follows the enabled flag, so a disabled retract also looks disabled.
            tvRetract.setTextColor(if (bRetract != 0) ContextCompat.getColor(context, R.color.Color_LibBase_PrimaryDark) else ContextCompat.getColor(context, R.color.Color_LibBase_Text_Light))
            tvStatus.visibility = if (lStatus != 0) View.VISIBLE else View.GONE
            approvalGroup.visibility = if (lGroup != 0) View.VISIBLE else View.GONE
            tvSmallStatus.visibility = if (tSmallStatus == 0) View.GONE else View.VISIBLE

            // States 1 and 4 share the in-progress label and blue colour. Any other unmapped state
            // leaves both values null.
            val statusStrId: Int?
            val statusColor: Int?
            when (status) {

                1 -> {
                    statusColor = R.color.color_007AFF
                    statusStrId = R.string.the_approval_is_under_going
                }
                2 -> {
                    statusColor = R.color.color_CCCCCC
                    statusStrId = R.string.recalled
                }
                3 -> {
                    statusColor = R.color.color_FF546C
                    statusStrId = R.string.rejected
                }
                5 -> {
                    statusColor = R.color.color_Core_999999
                    statusStrId = R.string.passed
                }
                6 -> {
                    statusColor = R.color.color_FF546C
                    statusStrId = R.string.interrupted
                }
                4 -> {
                    //待审批中  显示审批中 比较蓝色
                    statusColor = R.color.color_007AFF
                    statusStrId = R.string.the_approval_is_under_going
                }
                else -> {
                    statusStrId = null
                    statusColor = null
                }
            }

            // With no mapping, neither status view gets new text.
            if (statusStrId != null && statusColor != null) {
                val color = ContextCompat.getColor(context, statusColor)
                // Only the small status is coloured. tvStatus gets the same string as plain text.
                tvSmallStatus.text = context.getString(statusStrId).setColor(color)
                tvStatus.text = context.getString(statusStrId)
            }

        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Listeners are attached once per holder. adapterPosition is read at click time, so it
         * reflects the row's current place rather than its place when the holder was created.
         */
        init {
            itemView.tvRetract.setOnClickListener {
                onOperationClickListener?.onRetractClicked(it, adapterPosition)
            }
            itemView.tvAgree.setOnClickListener {
                onOperationClickListener?.onAgreeClicked(it, adapterPosition)
            }
            itemView.tvReject.setOnClickListener {
                onOperationClickListener?.onRejectClicked(it, adapterPosition)
            }
            itemView.tvRetweet.setOnClickListener {
                onOperationClickListener?.onRetweetClicked(it, adapterPosition)
            }
        }

    }

    /**
     * When this is null, the safe calls in ViewHolder ignore the clicks.
     */
    var onOperationClickListener: OnOperationClickListener? = null

    /**
     * Each callback receives the tapped view and the adapter position of its row.
     */
    interface OnOperationClickListener {

        fun onRetractClicked(view: View, position: Int)

        fun onAgreeClicked(view: View, position: Int)

        fun onRejectClicked(view: View, position: Int)

        fun onRetweetClicked(view: View, position: Int)

    }

}
