/*
 * Shows one meeting's details screen. start puts a meeting id and a status string into the intent.
 * onCreate reads them back, links the participant and file rows to their own screens, and asks the
 * presenter for three separate loads. The presenter answers through the View callbacks, and each
 * callback fills only its own views, so results may arrive in any order. The status label comes
 * from the intent alone and is cached in statusCharSequence.
 */
package com.renvaria.desk.meeting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.EnclosureAdapter
import com.renvaria.core.entity.MeetingDetails
import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.entity.MeetingMember

import kotlinx.android.synthetic.main.content_personal_meeting_details.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.kxt.setBold
import org.norridor.common.kxt.loadUrl
import org.norridor.net.http.Net

class PersonalMeetingDetailsActivity : BaseToolbarActivity(), PersonalMeetingDetailsContract.View{

    private val presenter: PersonalMeetingDetailsPresenter by lazy {
        PersonalMeetingDetailsPresenter(this)
    }

    companion object {
        private const val MEETING_ID_KEY = "meeting_id"
        private const val STATUS_KEY = "status"

        /**
         * meetingId is nullable; a missing or null extra is read back as 0 by getLongExtra in
         * onCreate, and that 0 is then sent to all three requests.
         */
        fun start (context: Context, meetingId: Long?, status: String?) {
            context.startActivity(Intent(context, PersonalMeetingDetailsActivity::class.java)
                    .putExtra(MEETING_ID_KEY, meetingId)
                    .putExtra(STATUS_KEY, status)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_personal_meeting_details)

        val title = getString(R.string.meeting_details)
        initCenterTitle(title)
        setBorderEnable(false)
        val meetingId = intent.getLongExtra(MEETING_ID_KEY, 0)

        tvParticipants.setOnClickListener {
            MeetingMembersActivity.start(this, meetingId)
        }

        tvFile.setOnClickListener {
            MeetingFilesActivity.start(this,meetingId)
        }

        tvStatus.text = statusCharSequence
        // These three requests have no order between them, so no callback may rely on another
        // having run first.
        presenter.getMeetingDetails(meetingId)
        presenter.getParticipants(meetingId)
        presenter.getMeetingFiles(meetingId)
    }

    // Status text from the intent, coloured by its value; stays null for unknown values
    var statusCharSequence: CharSequence? = null
        get() {
            // The result is cached in the backing field only when a colour matched. A missing or
            // unknown status leaves field null, so the lookup runs again on every read and the
            // label stays empty.
            if (field == null){
                val status = intent.getStringExtra(STATUS_KEY)
                status?.let{
                    // Four fixed status literals map to colour resources, and the last two share
                    // the same grey; any other value gives null.
                    val color = when(it){
                        "\u8fdb\u884c\u4e2d" -> {
                            R.color.Color_LibCommon_007AFF
                        }
                        "\u672a\u5f00\u59cb" -> {
                            R.color.color_Core_FF6379
                        }
                        "\u5df2\u5b8c\u6210" -> {
                            R.color.color_Core_999999
                        }
                        "\u5df2\u7ed3\u675f" -> {
                            R.color.color_Core_999999
                        }
                        else -> null
                    }
                    // The colour is resolved through Net.context rather than this activity, and
                    // the status text itself is kept as it is, only coloured.
                    color?.let { color ->
                        field = CharSequenceHelper.setColor(status, ContextCompat.getColor(Net.context, color))
                    }
                }
            }
            return field
        }

    override fun onGetMeetingDetailsSuccess(meetingDetails: MeetingDetails) {
        val data = meetingDetails.data
        val meeting = data?.meeting
        tvTitle.text = meeting?.title
        tvDate.text = meeting?.date
        // loopSign 1 means daily and 2 weekly; any other number, or a null meeting, shows the
        // not-repeat text.
        tvLoop.text = when(meeting?.loopSign){
            1 -> getString(R.string.daily)
            2 -> getString(R.string.weekly)
            else -> getString(R.string.not_repeat)
        }
        tvLocation.text = data?.meetingRoomName
        tvMeetingContent.text = getString(R.string.meeting_content_).setBold()
        tvMeetingContent.append(meeting?.content)
        val initiatorInfo = data?.initiatorInfo
        tvName.text = initiatorInfo?.name
        ivAvatar.loadUrl(initiatorInfo?.avatar, R.drawable.shape_circle_dark_blue_bg)

        // A new adapter and layout manager are set on every success call, which replaces any
        // earlier list.
        val adapter = EnclosureAdapter()
        rvEnclosure.layoutManager = LinearLayoutManager(this)
        // Attachments whose enclosureInfo is null stay in the list as null items.
        adapter.data = data?.enclosures?.map { it?.enclosureInfo }
        adapter.onItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener{
            override fun onClicked(view: View?, position: Int) {
                val data = adapter.data[position]
                // The clicked item is read from the adapter's own data; a null item passes null
                // fields and a size of 0 to the download dialog.
                DialogHelper.showDownloadDialog(this@PersonalMeetingDetailsActivity,
                        data?.downloadUrl,data?.size ?: 0,null,data?.name,data?.cdnKey)
            }
        }
        rvEnclosure.adapter = adapter
    }

    override fun onGetParticipantsSuccess(participants: List<MeetingMember.Data>?) {
        // A null participant list is shown as 0.
        tvParticipantsNum.text = (participants?.size ?: 0).toString()
    }

    override fun onGetMeetingFilesSuccess(meetingFile: MeetingFile) {
        // Only the file count is shown here, and it is 0 when data is null.
        tvFileNum.text = (meetingFile.data?.size ?: 0).toString()
    }


}
