/*
 * Lists editable punch time ranges, showing each entry's begin and end text in the work and
 * off-work fields. Each ViewHolder wires the delete button and the two time rows once, at
 * creation, to one shared OnChildClickListener. The listener gets the tapped view and the row's
 * current position, so the caller can tell both the action and the row. Entries are matched and
 * compared only by begin, so a change to end alone counts as unchanged content.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class PunchAddTimeAdapter :
    BaseRecyclerViewAdapter<AttendanceSettingModel.Times, PunchAddTimeAdapter.ViewHolder>() {
    /**
     * Optional; while it is null, taps on any of the three child views are dropped.
     */
    private var onChildClickListener: OnChildClickListener? = null

    fun setOnChildClickListener(onChildClickListener: OnChildClickListener){
        this.onChildClickListener = onChildClickListener
    }



    override fun areItemsTheSame(oldItem: AttendanceSettingModel.Times?, newItem: AttendanceSettingModel.Times?): Boolean {
       return oldItem?.begin == newItem?.begin
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_add_punch_time_card))
    }


    override fun onBindViewHolder(parent: ViewHolder, position: Int) {
        val data = data[position]
        val view = parent.itemView
        view.findViewById<TextView>(R.id.tvWork).text = data.begin
        view.findViewById<TextView>(R.id.tvDownWork).text = data.end
    }

    override fun areContentsTheSame(oldItem: AttendanceSettingModel.Times?, newItem: AttendanceSettingModel.Times?): Boolean {
        return oldItem?.begin == newItem?.begin
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView){
        /**
         * Listeners are attached once per holder rather than per bind. They read adapterPosition
         * at tap time, so they follow the row after the list shifts. A value of -1 means the
         * holder has no position right now, and such taps are ignored.
         */
        init {
            itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
                if (adapterPosition != -1){
                    onChildClickListener?.onItemClick(itemView.findViewById<TextView>(R.id.tvDelete), adapterPosition)
                }
            }
            itemView.findViewById<LinearLayout>(R.id.llWork).setOnClickListener {
                if (adapterPosition != -1){
                    onChildClickListener?.onItemClick(itemView.findViewById<LinearLayout>(R.id.llWork), adapterPosition)
                }
            }
            itemView.findViewById<LinearLayout>(R.id.llDownWork).setOnClickListener {
                if (adapterPosition != -1){
                    onChildClickListener?.onItemClick(itemView.findViewById<LinearLayout>(R.id.llDownWork), adapterPosition)
                }
            }
        }

    }

    /**
     * The view passed is the one tapped, so its id tells which of the three actions fired.
     */
    interface OnChildClickListener{
        fun onItemClick(view: View, position: Int)
    }
}
