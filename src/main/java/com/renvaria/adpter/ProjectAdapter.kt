/*
 * Shows projects in a two-section RecyclerView, where section 0 lists starred projects (asterisk
 * == 1) and section 1 lists the others (asterisk == 0), each under a header titled by
 * getSectionHeaderTitle. The flat data list keeps starred projects ahead of the rest. addData
 * inserts new projects so that this order holds. Binding and click handling convert between
 * section positions and list indices by counting starred items and section headers. One
 * OnItemClickListener receives the list index of the tapped project.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.ProjectDetails
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter
import kotlinx.android.synthetic.main.item_recyclerview_project.view.*
import org.norridor.common.kxt.inflate

class ProjectAdapter : SimpleSectionedAdapter<ProjectAdapter.ViewHolder>() {

    /**
     * Holds starred projects first and the others after them. The index arithmetic in addData,
     * onBindItemViewHolder and the click handler depends on this order.
     */
    var data: ArrayList<ProjectDetails?>? = null

    private var onItemClickListener: OnItemClickListener? = null

    fun addData(projectDetails: ProjectDetails?) {
        val isStarred = projectDetails?.asterisk == 1
        // Starred projects go first; others go right after the last starred one
        val insertPosition: Int? = if (isStarred) 0
        else data?.listIterator(data?.size ?: 0)?.run {
            // Stays -1 when no starred project is found, so index + 1 inserts the new project at
            // 0.
            var index = -1
            while (hasPrevious()) {
                if (previous()?.asterisk == 1) {
                    // After previous(), nextIndex() is the index of the element just returned. For
                    // example, [starred, starred, other] stops at index 1, so a new unstarred
                    // project goes in at 2 and is notified at adapter position 4.
                    index = nextIndex()
                    break
                }
            }
            index + 1
        }
        data?.add(insertPosition ?: 0, projectDetails)
        // Offset by the section headers in front of the inserted item
        notifyItemInserted(if (isStarred) (insertPosition ?: 0) + 1 else (insertPosition ?: 0) + 2)

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCountForSection(section: Int): Int {
        return when (section) {
            // Projects whose asterisk is neither 1 nor 0 are counted in neither section.
            0 -> data?.filter { it?.asterisk == 1 }?.size ?: 0
            else -> {
                if (section > 0) {
                    return data?.filter { it?.asterisk == 0 }?.size ?: 0
                } else {
                    0
                }
            }
        }
    }

    override fun onBindItemViewHolder(holder: ViewHolder, section: Int, position: Int) {
        // For section 0, getItemCountForSection(-1) returns 0, so there is no offset. For section
        // 1, the offset is the starred count: with 3 starred projects, position 0 of section 1
        // reads data[3].
        val index = position + getItemCountForSection(section - 1)
        val details = data?.get(index)
        with(holder.itemView) {
            tvTitle.text = details?.name
            tvTeam.text = "${details?.ownerModle?.name}/${details?.memberCount}人"
            // The non-null assertion makes binding throw if details or its progressColor is null.
            val progressColor = details?.progressColor!!
            pv.setStrokeColor(progressColor)
            pv.setProgressRateColor(progressColor)
            pv.setProgressRate(details?.progress ?: 0f)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_project))
    }

    override fun getLayoutResource(): Int {
        return R.layout.header_project_item
    }

    override fun getSectionCount(): Int {
        return 2
    }

    override fun getSectionHeaderTitle(section: Int): String {
        return when (section) {
            0 -> "星标项目"
            else -> "其它项目"
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            with(itemView!!) {
                pv.setProgressBackgroundColor(ContextCompat.getColor(context, R.color.colorDivider))
                setOnClickListener {
                    val adapterPosition = adapterPosition
                    // Subtracts the section index and one header. For example, with 2 starred
                    // projects, the first other project sits at adapter position 4 and maps to 4 -
                    // 1 - 1 = 2, its index in data.
                    onItemClickListener?.onClicked(it, adapterPosition - getSection(adapterPosition) - 1)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onClicked(view: View, position: Int)
    }
}
