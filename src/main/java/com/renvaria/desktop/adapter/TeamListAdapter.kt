/*
 * Shows the user's teams as a list that always ends with a row for creating a team. The count is
 * the data size plus one, the view type splits real rows (0) from that last row (1), and
 * onBindViewHolder fills only real rows. The footer fills itself once, when it is created. Clicks
 * go to two optional listeners set by the caller, and after changing data the caller has to notify
 * the adapter.
 */
package com.renvaria.desktop.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.TeamListResponse
import com.renvaria.desktop.R
import kotlinx.android.synthetic.main.module_desktop_item_recycler_team.view.*
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

/**
 * 团队列表适配器
 */
class TeamListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data = arrayListOf<TeamListResponse.Data>()
    var onItemClickListener: OnItemClickListener? = null
    var onPlusClickListener: OnPlusClickListener? = null
    override fun getItemCount(): Int {
        // The extra slot is the create-team footer, so an empty list still shows one row.
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Every position at or past the data size is the footer; for example, with 3 teams,
        // position 3 is the footer.
        return if (position < data.size) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == 0) {
            ViewHolder(parent.inflate(R.layout.module_desktop_item_recycler_team))
        } else {
            // The footer reuses the team row layout and overwrites its icon and text in its own
            // init.
            FooterViewHolder(parent.inflate(R.layout.module_desktop_item_recycler_team))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val datum = data[position]
            holder.itemView.apply {
                etTeamName.text = datum.name
                // An id of -1 marks an entry drawn with the current user's avatar instead of a
                // team logo.
                if (datum.id == -1L) {
                    ivLogo.loadUrl(BaseParameters.userAvatar, R.drawable.user_placeholder)
                } else {
                    ivLogo.loadUrl(datum.logo, R.drawable.company_placeholder)
                }
                // INVISIBLE keeps the tick's space in the row, so the text does not shift between
                // selected and unselected rows.
                ivTick.visibility = if (datum.isChecked) View.VISIBLE else View.INVISIBLE
            }

        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION if the row is being removed, and
                // it is passed on unchanged.
                onItemClickListener?.onClicked(it, adapterPosition)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.apply {
                ivLogo.loadUrl(R.drawable.ic_create_team)
                etTeamName.setText(R.string.set_up_a_team)
                ivTick.visibility = View.INVISIBLE
                setOnClickListener {
                    onPlusClickListener?.onClicked(it)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onClicked(view: View, position: Int)
    }

    interface OnPlusClickListener {
        fun onClicked(view: View)
    }

}
