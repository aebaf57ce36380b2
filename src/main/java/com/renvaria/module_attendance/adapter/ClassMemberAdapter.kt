/*
 * Binds a nested company structure into a RecyclerView through BaseStructureAdapter. Structure
 * rows show a name, and member rows show a name, an avatar and a checkbox that mirrors
 * member.isChecked. A tap on a member row or on its checkbox flips both the box and isChecked, and
 * reports the member to the click listener. When a SelectMemberAdapter is set, every setData call
 * after the first re-derives isChecked from its members. setStructureData and setStructureMember
 * clear checks from outside and redraw the affected row.
 */
package com.renvaria.module_attendance.adapter

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.module_attendance.R
import de.hdodenhof.circleimageview.CircleImageView
import com.renvaria.helper.AvatarHelper
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.DecoupledCheckBox

class ClassMemberAdapter(data: CompanyStructure.Data?, recyclerView: RecyclerView) :
    BaseStructureAdapter(data, recyclerView) {

    /**
     * Receives member taps from MemberChoiceViewHolder; when it is null, taps still toggle state
     * but nothing is told.
     */
    private var onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener? = null

    /**
     * Holds the current selection; setData reads its data to decide which members start out
     * checked.
     */
    private var selectAdapter: SelectMemberAdapter? = null

    fun setOnCompanyStructureItemClickListener(onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener) {
        this.onCompanyStructureItemClickListener = onCompanyStructureItemClickListener
    }

    fun setSelectAdapter(selectAdapter: SelectMemberAdapter) {
        this.selectAdapter = selectAdapter
    }

    override fun onCreateCompanyStructureViewHolder(parent: ViewGroup): StructureViewHolder {
        return StructureViewHolder(parent.inflate(R.layout.item_recyclerview_class_structure))
    }

    override fun onCreateMemberViewHolderViewHolder(parent: ViewGroup): MemberChoiceViewHolder {
        return MemberChoiceViewHolder(parent.inflate(R.layout.item_recyclerview_class_contacts))
    }

    override fun onBindCompanyStructureViewHolder(holder: BaseStructureAdapter.CompanyStructureViewHolder, companyStructure: CompanyStructure.Data) {
        val structureName = companyStructure.name
        holder.itemView.findViewById<TextView>(R.id.tvStructureName).text = structureName
    }

    override fun onBindMemberViewHolder(holder: BaseStructureAdapter.MemberViewHolder, member: CompanyStructure.Member) {
        val userName = member.userName
        holder.itemView.findViewById<TextView>(R.id.tvName).text = userName

        holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(member.avatar,
            AvatarHelper.getAvatarImageRes(userName))

        Log.d("classMemberAdapter",member.isChecked.toString())
        holder.itemView.findViewById<DecoupledCheckBox>(R.id.cbChoose).isChecked = member.isChecked
    }

    fun setStructureData(model: CompanyStructure.Data?) {
        val index = data.indexOf(model)
        if (index != -1) {
            val structure = data[index] as CompanyStructure.Data
            // Unchecks the structure and, recursively, every nested member and child structure,
            // but only the structure's own row is redrawn here.
            setStructureChecked(structure, false)
            notifyItemChanged(index)
        }
    }

    fun setStructureMember(member: CompanyStructure.Member) {
        val index = data.indexOf(member)
        if (index == -1) {
            // This is the fallback when no entry equals member, for example a copy from another
            // list; the first Member with the same userId is unchecked instead.
            val found = data.firstOrNull { if (it is CompanyStructure.Member) it.userId == member.userId else false }
            if (found != null) {
                val foundIndex = data.indexOf(found)
                (found as CompanyStructure.Member).isChecked = false
                notifyItemChanged(foundIndex)
            }
            return
        }
        (data[index] as CompanyStructure.Member).isChecked = false
        notifyItemChanged(index)
    }

    /**
     * The parameter shadows the adapter's data list. A null argument does nothing, and null
     * members in the list are skipped.
     */
    fun setStructureChecked(data: CompanyStructure.Data?, isChecked: Boolean) {
        data?.isChecked = isChecked
        data?.members?.forEach { m ->
            m?.isChecked = isChecked
        }
        data?.children?.forEach { d ->
            setStructureChecked(d, isChecked)
        }
    }

    private var first = false

    /**
     * The first call passes data through unchanged. Later calls set every Member's isChecked from
     * the selection: if selectAdapter holds userId 7, the member with userId 7 becomes checked and
     * all others unchecked, and with no selectAdapter every member ends up unchecked.
     */
    override fun setData(data: MutableList<Any>?) {
        // After the first load, mark members that are already in the selection adapter as checked
        if (first) {
            data?.forEach {
                if (it is CompanyStructure.Member) {
                    it.isChecked = selectAdapter?.data?.firstOrNull { s ->
                        if (s is CompanyStructure.Member) s.userId == it.userId else false
                    } != null
                }
            }
        } else {
            first = true
        }
        super.setData(data)
    }


    inner class MemberChoiceViewHolder(itemView: View) : BaseStructureAdapter.MemberViewHolder(itemView) {
        init {
            val box = itemView.findViewById<DecoupledCheckBox>(R.id.cbChoose)
            itemView.setOnClickListener {
                // Skips taps while the holder has no adapter position, so data is never indexed
                // with -1.
                if (adapterPosition != -1) {
                    // The box is toggled before the listener runs, so the listener sees the new
                    // box state while the member's isChecked still holds the old value until the
                    // next line.
                    box.toggle()
                    onCompanyStructureItemClickListener?.onClicked(box, data[adapterPosition] as CompanyStructure.Member)
                    (data[adapterPosition] as CompanyStructure.Member).isChecked = !(data[adapterPosition] as CompanyStructure.Member).isChecked
                }
            }


            // Returning true consumes every touch on the box, so the box neither toggles itself
            // nor triggers the row click. On ACTION_UP the model is flipped and the box is set to
            // match it.
            box.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP -> if (adapterPosition != -1) {
                        onCompanyStructureItemClickListener?.onClicked(box, data[adapterPosition] as CompanyStructure.Member)
                        (data[adapterPosition] as CompanyStructure.Member).isChecked = !(data[adapterPosition] as CompanyStructure.Member).isChecked
                        box.isChecked = (data[adapterPosition] as CompanyStructure.Member).isChecked
                    }
                }
                true
            }
        }
    }

    inner class StructureViewHolder(itemView: View) : BaseStructureAdapter.CompanyStructureViewHolder(itemView)

    /**
     * Only the Member overload is called from this adapter.
     */
    interface OnCompanyStructureItemClickListener {
        fun onClicked(view: View, companyStructure: CompanyStructure.Data)
        fun onClicked(view: View, companyStructure: CompanyStructure.Member)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    }


}
