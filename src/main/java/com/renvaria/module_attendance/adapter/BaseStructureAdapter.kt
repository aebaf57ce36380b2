/*
 * Drives a RecyclerView that walks a company structure tree one level at a time. Each level is a
 * flat list with the child departments first and the members after them. The constructor builds
 * the root level, a department click pushes a new level onto the step stack, and back pops one
 * off. After each move the adapter's data is set to the top of the stack. Subclasses create and
 * bind the view holders for the two item kinds, while this class picks the view type for each item
 * and plays a slide animation on every move.
 */
package com.renvaria.module_attendance.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

abstract class BaseStructureAdapter(data: CompanyStructure.Data?, private val recyclerView: RecyclerView) : BaseRecyclerViewAdapter<Any, BaseStructureAdapter.ViewHolder>() {

    private var onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener? = null
    internal var onMemberItemClickListener: OnMemberItemClickListener? = null
    /**
     * Stack of levels, with the root at index 0 and the level on screen last; back never removes
     * the root, so the stack is never empty after init.
     */
    internal val step = ArrayList<ArrayList<Any>>()

    open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    open inner class CompanyStructureViewHolder(itemView: View) : ViewHolder(itemView) {

        init {
            // Opening a department pushes its children and members as a new level
            itemView.setOnClickListener {
                // Skips clicks that arrive while the holder has no adapter position, such as
                // during removal or relayout.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (data[adapterPosition] as? CompanyStructure.Data)?.let { d ->
                        val level = ArrayList<Any>()
                        // Children are added before members, so departments list above people; a
                        // null list adds nothing.
                        level.addAll(d.children ?: ArrayList())
                        level.addAll(d.members ?: ArrayList())
                        step.add(level)
                        // The animation is scheduled before the data swap, so the new level's rows
                        // slide in from the right.
                        runLayoutAnimation(0)
                        this@BaseStructureAdapter.data = level
                    }
                }
            }
        }
    }

    open inner class MemberViewHolder(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The cast holds because this holder is only created for view type 1, which
                    // getItemViewType returns only for Member items.
                    onMemberItemClickListener?.onClicked(it, data?.get(adapterPosition) as CompanyStructure.Member)
                }
            }
        }
    }

    init {
        recyclerView.adapter = this
        runLayoutAnimation(0)

        // Builds the root level from the constructor's data; null data gives an empty list.
        val level = ArrayList<Any>()
        level.addAll(data?.children ?: ArrayList())
        level.addAll(data?.members ?: ArrayList())
        step.add(level)
        this.data = level
    }

    /**
     * For a level [Data, Data, Member] this yields 0, 0, 1; any other item gets -1.
     */
    override fun getItemViewType(position: Int): Int {
        val any = data[position]
        return when (any) {
            is CompanyStructure.Data -> 0
            is CompanyStructure.Member -> 1
            else -> -1
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type -1 gets a plain ViewHolder from the choice layout, and onBindViewHolder never binds
        // it.
        return when (viewType) {
            0 -> onCreateCompanyStructureViewHolder(parent)
            1 -> onCreateMemberViewHolderViewHolder(parent)
            else -> ViewHolder(parent.inflate(R.layout.item_recyclerview_company_structure_choice))
        }
    }

    final override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val any = data[position]
        when {
            // Binding happens only when the item kind and the holder kind agree; any other pairing
            // is left unbound.
            any is CompanyStructure.Data && holder is CompanyStructureViewHolder -> onBindCompanyStructureViewHolder(holder, any)
            any is CompanyStructure.Member && holder is MemberViewHolder -> onBindMemberViewHolder(holder, any)
        }
    }

    abstract fun onCreateCompanyStructureViewHolder(parent: ViewGroup): CompanyStructureViewHolder
    abstract fun onBindCompanyStructureViewHolder(holder: CompanyStructureViewHolder, companyStructure: CompanyStructure.Data)
    abstract fun onCreateMemberViewHolderViewHolder(parent: ViewGroup): MemberViewHolder
    abstract fun onBindMemberViewHolder(holder: MemberViewHolder, member: CompanyStructure.Member)

    /**
     * No pair of items is ever reported as the same, whichever level they come from.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    internal fun runLayoutAnimation(type: Int) {
        // Type 0 slides the list in from the right, any other type from the left
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(recyclerView.context,
                if (type == 0)
                    R.anim.layout_animation_from_right
                else
                    R.anim.layout_animation_from_left)
        recyclerView.scheduleLayoutAnimation()
    }

    interface OnCompanyStructureItemClickListener {
        fun onClicked(view: View, companyStructure: CompanyStructure.Data)
    }

    interface OnMemberItemClickListener {
        fun onClicked(view: View, member: CompanyStructure.Member)
    }

    fun setOnCompanyStructureItemClickListener(onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener) {
        this.onCompanyStructureItemClickListener = onCompanyStructureItemClickListener
    }

    fun setOnCompanyMemberItemClickListener(onMemberItemClickListener: OnMemberItemClickListener) {
        this.onMemberItemClickListener = onMemberItemClickListener
    }

    // Returns to the previous level; false when already at the top level
    fun back(): Boolean {
        // With two levels on the stack, back pops to the root and returns true; at the root it
        // changes nothing and returns false, so the caller can act on it.
        return if (step.size > 1) {
            // The left-side animation is scheduled before the data changes, so the previous level
            // slides back in from the left.
            runLayoutAnimation(1)
            step.removeAt(step.lastIndex)
            data = step.last()
            true
        } else {
            false
        }
    }
}
