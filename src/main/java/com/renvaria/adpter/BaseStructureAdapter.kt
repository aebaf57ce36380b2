/*
 * Drives a drill-down view of a company structure, in which each level lists a department's child
 * departments first and then its members. The constructor attaches the adapter to the given
 * RecyclerView and shows the top level. Tapping a department pushes its contents onto step as a
 * new level, and back pops one. Each level change starts a slide layout animation before setData
 * swaps in the list. Subclasses supply the department and member holders and their binding, while
 * the final create and bind methods keep the type dispatch fixed.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.renvaria.R
import com.renvaria.core.entity.CompanyStructure
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

abstract class BaseStructureAdapter(data: CompanyStructure.Data?, private val recyclerView: RecyclerView) : BaseRecyclerViewAdapter<Any, BaseStructureAdapter.ViewHolder>() {
    /**
     * Stack of levels, one list per opened department; the last entry is the list on screen and
     * the first is the root level.
     */
    val step = ArrayList<ArrayList<Any>>()

    init {
        // Set before the animation below, which acts on this same view.
        recyclerView.adapter = this
        runLayoutAnimation(0)
        val list = ArrayList<Any>()
        // A null data, or null children or members, gives an empty level instead of failing.
        list.addAll(data?.children ?: ArrayList())
        list.addAll(data?.members ?: ArrayList())
        step.add(list)
        setData(list)
    }

    /**
     * Always false, so no pair of items is ever reported as unchanged.
     */
    override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        return false
    }

    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        return false
    }

    fun back(): Boolean {
        // The root level is never popped: with only one level, back returns false so the caller
        // can handle the back press itself.
        if (step.size > 1) {
            // Type 1 loads the from-left animation, the reverse of the from-right one used when a
            // level is opened.
            runLayoutAnimation(1)
            step.removeAt(step.lastIndex)
            setData(step.last())
            return true
        }
        return false
    }

    interface OnCompanyStructureItemClickListener {
        fun onClicked(view: View, companyStructure: CompanyStructure.Data)
    }

    private var onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener? = null
    fun setOnCompanyStructureItemClickListener(onCompanyStructureItemClickListener: OnCompanyStructureItemClickListener) {
        this.onCompanyStructureItemClickListener = onCompanyStructureItemClickListener
    }

    interface OnMemberItemClickListener {
        fun onClicked(view: View, member: CompanyStructure.Member)
    }

    /**
     * Member taps are passed out through this listener; department taps are handled inside the
     * adapter by pushing a level.
     */
    private var onMemberItemClickListener: OnMemberItemClickListener? = null
    fun setOnCompanyMemberItemClickListener(onMemberItemClickListener: OnMemberItemClickListener) {
        this.onMemberItemClickListener = onMemberItemClickListener
    }

    override fun getItemViewType(position: Int): Int {
        val any = this.data[position]
        // Departments are type 0, members type 1 and anything else -1.
        return if (any is CompanyStructure.Data) 0
        else if (any is CompanyStructure.Member) 1
        else -1
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            0 -> onCreateCompanyStructureViewHolder(parent)
            1 -> onCreateMemberViewHolderViewHolder(parent)
            else -> ViewHolder(parent.inflate(R.layout.item_recyclerview_company_structure_choice))
        }
    }

    abstract fun onCreateMemberViewHolderViewHolder(parent: ViewGroup): MemberViewHolder
    abstract fun onCreateCompanyStructureViewHolder(parent: ViewGroup): BaseStructureAdapter.CompanyStructureViewHolder

    final override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val any = this.data[position]
        if (any is CompanyStructure.Data) {
            // Binding only happens when the holder's kind matches the item's kind, so a mismatched
            // pair is skipped.
            if (holder is CompanyStructureViewHolder) onBindCompanyStructureViewHolder(holder, any)
        } else if (any is CompanyStructure.Member) {
            if (holder is MemberViewHolder) {
                onBindMemberViewHolder(holder, any)
            }
        }
    }

    abstract fun onBindCompanyStructureViewHolder(holder: CompanyStructureViewHolder, companyStructure: CompanyStructure.Data)
    abstract fun onBindMemberViewHolder(holder: MemberViewHolder, member: CompanyStructure.Member)

    inner open class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any, ViewHolder>.BaseViewHolder(itemView) {
    }

    inner open class CompanyStructureViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            // Opening a department pushes its children and members as a new level
            itemView.setOnClickListener {
                // -1 means the holder is no longer bound to a position, so the tap is ignored.
                if (adapterPosition == -1) return@setOnClickListener
                val data = this@BaseStructureAdapter.data[adapterPosition]
                if (data is CompanyStructure.Data) {
                    val list = ArrayList<Any>()
                    // A null children or members list counts as empty.
                    list.addAll(data.children ?: ArrayList())
                    list.addAll(data.members ?: ArrayList())
                    step.add(list)
                    runLayoutAnimation(0)
                    setData(list)
                }
            }
        }
    }

    inner open class MemberViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                if (adapterPosition == -1) return@setOnClickListener
                // The cast matches how holders are made: member holders are only created for type
                // 1 positions, which hold Members.
                onMemberItemClickListener?.onClicked(it, this@BaseStructureAdapter.data[adapterPosition] as CompanyStructure.Member)
            }
        }
    }

    protected fun runLayoutAnimation(type: Int) {
        // Type 0 slides in from the right; any other value slides in from the left.
        val controller = AnimationUtils.loadLayoutAnimation(recyclerView.context,
                if (type == 0) R.anim.layout_animation_from_right else R.anim.layout_animation_from_left)
        recyclerView.layoutAnimation = controller
        // The animation is queued for the next layout pass rather than started right away.
        recyclerView.scheduleLayoutAnimation()
    }
}
