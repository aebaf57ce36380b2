/*
 * Renders approval steps as a timeline. Each row has a dot, a connecting line, the user's name, an
 * update time and a coloured flow label. Drawables, colours and the date format are resolved once
 * in init from the given Context and shared by all rows. A true status gives a blue dot and accent
 * line with a visible date. Otherwise the dot and line are grey and the date is hidden. flowType 5
 * then replaces the dot with a red one.
 */
package com.renvaria.adpter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.ApprovalDetails
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.item_recyclerview_approval_process.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.inflate

class ApprovalProcessAdapter(context: Context) : BaseRecyclerViewAdapter<ApprovalDetails.Step, ApprovalProcessAdapter.ViewHolder>() {

    /**
     * These may be null if a drawable cannot be loaded, which is why setBounds is called through
     * safe calls.
     */
    val icProgressPointRed: Drawable?
    val icProgressPointGray: Drawable?
    val icProgressPointBlue: Drawable?
    val colorBlur: Int
    val colorGray: Int

    private val simpleDateFormat: SimpleDateFormat

    override fun areItemsTheSame(oldItem: ApprovalDetails.Step?, newItem: ApprovalDetails.Step?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: ApprovalDetails.Step?, newItem: ApprovalDetails.Step?): Boolean {
        // Steps with the same updateDate count as having unchanged content.
        return oldItem?.updateDate == newItem?.updateDate
    }

    init {
        icProgressPointRed = ContextCompat.getDrawable(context, R.drawable.ic_progress_point_red)
        // Each bound is set to the drawable's intrinsic size.
        icProgressPointRed?.setBounds(0, 0, icProgressPointRed.intrinsicWidth, icProgressPointRed.intrinsicHeight)
        icProgressPointGray = ContextCompat.getDrawable(context, R.drawable.ic_progress_point_gray)
        icProgressPointGray?.setBounds(0, 0, icProgressPointGray.intrinsicWidth, icProgressPointGray.intrinsicHeight)
        icProgressPointBlue = ContextCompat.getDrawable(context, R.drawable.ic_progress_point_blue)
        icProgressPointBlue?.setBounds(0, 0, icProgressPointBlue.intrinsicWidth, icProgressPointBlue.intrinsicHeight)
        colorBlur = ContextCompat.getColor(context, R.color.Color_LibBase_Accent)
        colorGray = ContextCompat.getColor(context, R.color.Color_LibBase_SVG_Light)
        // Uses the default locale, unlike the Locale.CHINA formatter in ApprovalAdapter.
        simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_approval_process))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]

        with(holder.itemView) {

            // A null status counts as false.
            val status = data.status == true

            ivProgressPoint.setImageDrawable(
                    if (status)
                        icProgressPointBlue
                    else
                        icProgressPointGray
            )

            // The first step hides its line but keeps its space, because INVISIBLE still takes
            // part in layout.
            v_time_line.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            v_time_line.setBackgroundColor(if (status) colorBlur else colorGray)
            tvName.text = data.user?.name
            // A null updateDate falls back to 0. The date is hidden anyway when status is false.
            tvDate.text = simpleDateFormat.format(Date(data.updateDate
                    ?: 0))

            tvDate.visibility = if (status) View.VISIBLE else View.INVISIBLE

            var statusStr: CharSequence? = null
            val context = context

            // A value of 0 means no mapping. A flowType outside 1 to 5 leaves statusStr null,
            // which clears tvStatus.
            var strInt: Int = 0
            var strColor:Int = 0
            /** 1（审批中），2（审批通过），
             * 3（转审中），4（转审通过），5（审批退回）*/
            when (data.flowType) {
                1 -> {
                    strInt = R.string.the_approval_is_under_going
                    strColor = R.color.color_007AFF
                }
                2 -> {
                    strInt = R.string.passed
                    strColor = R.color.color_Core_4CAF50
                }
                3 -> {
                    strInt = R.string.the_transferred_approval_is_under_going
                    strColor = R.color.Color_LibBase_PrimaryDark
                }
                4 -> {
                    strInt = R.string.retweet_pass
                    strColor =R.color.Color_LibBase_PrimaryDark
                }
                5 -> {
                    strInt = R.string.rejected
                    strColor = R.color.color_FF546C
                    // This runs after the blue or grey dot was set, so a rejected step always
                    // shows red whatever its status.
                    ivProgressPoint.setImageDrawable(icProgressPointRed)
                }
            }
            if (strInt!=0 && strColor!=0) {
                statusStr = context.getString(strInt).setColor(ContextCompat.getColor(context, strColor))
            }
            tvStatus.text = statusStr

        }

    }

    /**
     * Clicks are not handled here.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

}
