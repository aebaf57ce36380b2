/*
 * Binds personal meeting rows into a RecyclerView, showing the title, room, date, the user's
 * avatar and name with a mention suffix, and a status text. Rows are read from the base adapter's
 * getData list. Diffing matches rows by id.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.PersonalMeeting
import kotlinx.android.synthetic.main.item_recyclerview_meeting.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class PersonalMeetingAdapter : BaseRecyclerViewAdapter<PersonalMeeting.Row, PersonalMeetingAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent!!.inflate(R.layout.item_recyclerview_meeting))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getData()[position]
        with(holder.itemView) {
            tvTitle.text = data.title
            tvLocation.text = data.roomName
            tvDate.text = data.date
            // loadUrl receives the avatar URL together with a circular dark-blue shape drawable as
            // its second argument.
            ivAvatar.loadUrl(data.userAvatar, R.drawable.shape_circle_dark_blue_bg)
            // The mention string is appended directly after the user name, with no separator.
            tvName.text = data.userName + context.getString(R.string.mention)
            // A CharSequence is assigned as it is, so any spans it carries are shown in the
            // TextView.
            tvStatus.text = data.statusCharSequence
        }
    }

    override fun areItemsTheSame(oldItem: PersonalMeeting.Row?, newItem: PersonalMeeting.Row?): Boolean {
        // Two null rows compare equal here, because both sides evaluate to null.
        return oldItem?.id==newItem?.id
    }

    override fun areContentsTheSame(oldItem: PersonalMeeting.Row?, newItem: PersonalMeeting.Row?): Boolean {
        // Every displayed field is compared, so a row is rebound whenever any of them changes.
        return oldItem?.status==newItem?.status &&
                oldItem?.title==newItem?.title &&
                oldItem?.roomName==newItem?.roomName &&
                oldItem?.date==newItem?.date &&
                oldItem?.userAvatar==newItem?.userAvatar &&
                oldItem?.userName==newItem?.userName
    }


    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<PersonalMeeting.Row, ViewHolder>.BaseViewHolder(itemView)


}
