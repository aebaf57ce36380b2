/*
 * Shows company structure entries (departments and members) in a RecyclerView with a check box on
 * each member row, using each member's isChecked flag as the selection state. A
 * SelectMemberAdapter passed to setSelectAdapter is the reference list. Members whose userId
 * appears in its data are marked checked when it is set, and again on every setData call after the
 * first. Tapping a member row or its box flips the flag and reports the member to the registered
 * listener. setStructureData and setStructureMember clear flags from outside and redraw the
 * affected row, while department rows only show a name.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.helper.AvatarHelper
import com.renvaria.module_attendance.adapter.SelectMemberAdapter
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.DecoupledCheckBox

class UserMultipleChoiceAdapter(structure: CompanyStructure.Data?, recyclerView: RecyclerView) : BaseStructureAdapter(structure, recyclerView) {
    /**
     * Starts false, so the first setData call passes its list through unchanged and only sets this
     * flag. Every later call syncs member checks against selectAdapter.
     */
    private var first: Boolean = false
    private var selectAdapter: SelectMemberAdapter? = null

    fun setSelectAdapter(selectAdapter: SelectMemberAdapter) {
        this.selectAdapter = selectAdapter
        data?.forEach {
            if (it is CompanyStructure.Member) {
                // Matching is by userId, not identity, so a member counts as checked when any
                // member in the select adapter's data has the same id. If that data is null, every
                // member here ends up unchecked.
                it.isChecked = selectAdapter.data?.find { m -> m is CompanyStructure.Member && m.userId == it.userId } != null
            }
        }
    }

    private var onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener? = null

    fun setOnCompanyStructureItemClickListener(onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener) {
        this.onCompanyStructureItemClickListener = onCompanyStructureItemClickListener
    }

    override fun onCreateCompanyStructureViewHolder(parent: ViewGroup): StructureViewHolder {
        return StructureViewHolder(parent.inflate(R.layout.item_recyclerview_company_structure_choice))
    }

    override fun onCreateMemberViewHolderViewHolder(parent: ViewGroup): MemberChoiceViewHolder {
        return MemberChoiceViewHolder(parent.inflate(R.layout.item_recyclerview_member_contacts_choice))
    }

    override fun onBindCompanyStructureViewHolder(holder: CompanyStructureViewHolder, companyStructure: CompanyStructure.Data) {
        holder.itemView.findViewById<TextView>(R.id.tvStructureName).text = companyStructure.name
    }

    override fun onBindMemberViewHolder(holder: MemberViewHolder, member: CompanyStructure.Member) {
        val name = member.userName
        holder.itemView.findViewById<TextView>(R.id.tvName).text = name
        holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(member.avatar, AvatarHelper.getAvatarImageRes(name))
        holder.itemView.findViewById<DecoupledCheckBox>(R.id.cbChoose).isChecked = member.isChecked
    }

    fun setStructureData(model: CompanyStructure.Data?) {
        // Only an entry equal to model is cleared, and nothing happens if none is found. The clear
        // reaches the structure's members and all nested child structures, but only this one row
        // is redrawn.
        val index = data.indexOf(model)
        if (index != -1) {
            val item = data[index] as CompanyStructure.Data
            setStructureChecked(item, false)
            notifyItemChanged(index)
        }
    }

    fun setStructureMember(member: CompanyStructure.Member) {
        val index = data.indexOf(member)
        if (index == -1) {
            // Not the same instance: look the member up by user id instead
            val item = data.find { it is CompanyStructure.Member && it.userId == member.userId }
            if (item != null) {
                val index1 = data.indexOf(item)
                (item as CompanyStructure.Member).isChecked = false
                notifyItemChanged(index1)
            }
            return
        }

        val item = data[index] as CompanyStructure.Member
        item.isChecked = false
        notifyItemChanged(index)
    }

    /**
     * Sets the flag on the structure, each of its members and, recursively, every child structure.
     * A null structure or null member entries are skipped, and no views are refreshed here, so
     * callers must notify the adapter themselves.
     */
    fun setStructureChecked(structure: CompanyStructure.Data?, isChecked: Boolean) {
        structure?.isChecked = isChecked
        structure?.members?.forEach {
            it?.isChecked = isChecked
        }
        structure?.children?.forEach {
            setStructureChecked(it, isChecked)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    inner class StructureViewHolder(itemView: View) : CompanyStructureViewHolder(itemView)

    inner class MemberChoiceViewHolder(itemView: View) : MemberViewHolder(itemView) {
        init {
            val cbUser = itemView.findViewById<DecoupledCheckBox>(R.id.cbChoose)

            // The check box consumes its own touches and keeps its state in sync with the member
            cbUser.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP && adapterPosition != -1) {
                    onCompanyStructureItemClickListener?.onClicked(cbUser, data[adapterPosition] as CompanyStructure.Member)
                    (data[adapterPosition] as CompanyStructure.Member).isChecked = !(data[adapterPosition] as CompanyStructure.Member).isChecked
                    cbUser.isChecked = (data[adapterPosition] as CompanyStructure.Member).isChecked
                }
                true
            }

            itemView.setOnClickListener {
                // Row taps toggle the box view first, then notify the listener, then flip the
                // model flag, so here too the listener sees the old isChecked value.
                if (adapterPosition != -1) {
                    cbUser.toggle()
                    onCompanyStructureItemClickListener?.onClicked(cbUser, data[adapterPosition] as CompanyStructure.Member)
                    (data[adapterPosition] as CompanyStructure.Member).isChecked = !(data[adapterPosition] as CompanyStructure.Member).isChecked
                }
            }
        }
    }

    override fun setData(data: List<Any>?) {
        if (first) {
            data?.forEach {
                if (it is CompanyStructure.Member) {
                    it.isChecked = selectAdapter?.data?.find { m -> m is CompanyStructure.Member && m.userId == it.userId } != null
                }
            }
        } else {
            first = true
        }
        super.setData(data)
    }

    /**
     * Within this adapter only the Member overload is called.
     */
    interface OnCompanyStructureItemClickListener {
        fun onClicked(view: View, companyStructure: CompanyStructure.Data)

        fun onClicked(view: View, companyStructure: CompanyStructure.Member)
    }
}
