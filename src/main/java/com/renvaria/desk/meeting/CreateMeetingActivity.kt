/*
 * Runs the meeting-creation form: title, description, start and end time, room, repeat rule,
 * participants and file attachments are collected into the activity's fields and adapters, then
 * posted as JSON. Each input listener writes its own field (startTime, endTime, meetingRoomId,
 * repeatType, participantList) and then recomputes btnCreate's enabled state through
 * isCreateEnabled, so the button only unlocks once every required value is present. The room list
 * is fetched from the server at the end of onCreate and the first room is preselected. Attachments
 * are uploaded one at a time through UploadManager, and only their returned ids go into the create
 * request; a successful create sets RESULT_OK and closes the screen.
 */
package com.renvaria.desk.meeting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.norridor.bottomdialog.BottomDialog
import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.adpter.ApprovalEnclosureAdapter
import com.renvaria.adpter.ApproverAdapter
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.EnclosureInfo
import com.renvaria.core.entity.MeetingDetails
import com.renvaria.core.entity.MeetingRoomList
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.service.Service
import com.renvaria.widget.LFilePicker

import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_create_meeting.*

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

import rx_activity_result2.RxActivityResult

/**
 * 创建会议
 */
class CreateMeetingActivity : BaseToolbarActivity() {
    /**
     * Rooms returned by getMeetingRoomList; null until that request succeeds, and the location
     * picker indexes into this same list.
     */
    var meetingRoomList: ArrayList<MeetingRoomList.Data>? = null
    /**
     * Defaults to the moment the screen opens, so the start label is filled before the user
     * touches the picker.
     */
    var startTime = Date()
    /**
     * Stays null until an end time passes validation; it is then sent as epoch millis, or 0 if
     * still null.
     */
    var endTime: Date? = null
    /**
     * Holds the row index picked in the repeat dialog, 0 meaning no repeat.
     */
    var repeatType = 0
    /**
     * Set either by preselecting the first room or by the location dialog, and sent as an Int in
     * the request.
     */
    var meetingRoomId: Long? = null
    /**
     * Current participant selection, kept in the same order as ccPeopleAdapter so both can be
     * trimmed by one position.
     */
    private var participantList: MutableList<CompanyStructure.Member>? = mutableListOf()
    private var ccPeopleAdapter: ApproverAdapter? = null

    /**
     * Holds uploaded attachments; created on first use, which is when rvFile gets its adapter.
     */
    val annexAdapter by lazy { ApprovalEnclosureAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_meeting)
        val title = getString(R.string.create_meeting)
        initCenterTitle(title)
        setBorderEnable(false)

        // 必填项标题后追加红色星号
        val color = ContextCompat.getColor(this, R.color.color_FF6379)
        // Rows 0, 1, 2 and 4 of the container are the required ones; each row's first child must
        // be a TextView or the cast fails.
        for (index in 0 until llItemContainer.childCount) {
            if (index == 0 || index == 1 || index == 2 || index == 4)
                (llItemContainer.getChildAt(index) as LinearLayout).getChildAt(0)
                    .apply {
                        (this as TextView).append(CharSequenceHelper.setColor("\t*", color))
                    }
        }

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The title being blank already fails isCreateEnabled, so the extra check only
                // guards null; other fields are rechecked by their own listeners.
                btnCreate.isEnabled = (s != null && !s.isNullOrBlank()) && isCreateEnabled()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        etDescribe.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnCreate.isEnabled = (s != null && !s.isNullOrBlank()) && isCreateEnabled()
                // Shows the running length against 200, e.g. 37 characters gives "37/200".
                tvCount.text = "${s?.length}" + "/200"
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })


        // Every date label and both time comparisons use this one pattern; its fields are
        // zero-padded and fixed-width, so comparing the text compares the times, e.g. "09:30"
        // sorts before "10:00" on the same day.
        val format = SimpleDateFormat("yyyy-MM-dd\t\tHH:mm")
        tvStartTime.text = format.format(startTime)

        // The builder is made on the first click and kept by the closure, so later clicks only
        // update its range and date.
        var startTimePickerBuilder: TimePickerBuilder? = null
        llStartTime.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (startTimePickerBuilder == null) {
                startTimePickerBuilder = TimePickerBuilder(this,
                    OnTimeSelectListener { date, v ->
                        val newTime = format.format(date)
                        if (endTime != null) {
                            // The new start is rejected if it is not strictly before the chosen
                            // end, so equal minutes are refused too; the check only runs once an
                            // end exists.
                            if (tvEndTime.text.toString() <= newTime) {
                                getString(R.string.start_time_must_be_less_than_end_time).showToast()
                                return@OnTimeSelectListener
                            }
                        }
                        startTime = date
                        tvStartTime.text = newTime
                    })
                    .setType(booleanArrayOf(true, true, true, true, true, false))
                    .setDecorView(window.decorView.findViewById(android.R.id.content))
            }
            // The start can never be earlier than now; the upper bound is the chosen end, or none
            // while endTime is null.
            val startDate = Calendar.getInstance().apply {
                time = Date()
            }

            val endDate = endTime?.let {
                Calendar.getInstance().apply {
                    time = it
                }
            }
            startTimePickerBuilder?.setRangDate(startDate, endDate)

            // The picker opens on the current start rather than on today.
            startTime.let {
                startTimePickerBuilder?.build()?.apply {
                    val date =
                        Calendar.getInstance().apply { time = startTime }
                    setDate(date)
                    show()
                }
            }

        }

        var endTimePickerBuilder: TimePickerBuilder? = null
        llEndTime.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (endTimePickerBuilder == null) {
                endTimePickerBuilder = TimePickerBuilder(this,
                    OnTimeSelectListener { date, v ->
                        val newTime = format.format(date)
                        // The end must be strictly later than the start label at minute precision;
                        // a rejected choice leaves endTime and its label untouched.
                        if (tvStartTime.text.toString() >= newTime) {
                            getString(R.string.end_time_must_be_greater_than_start_time).showToast()
                            return@OnTimeSelectListener
                        }
                        endTime = date
                        tvEndTime.text = newTime
                        // Only an accepted end time can newly satisfy isCreateEnabled, so the
                        // button is rechecked here.
                        btnCreate.isEnabled = isCreateEnabled()
                    })
                    .setType(booleanArrayOf(true, true, true, true, true, false))
                    .setDecorView(window.decorView.findViewById(android.R.id.content))
            }
            // The earliest end offered is the current start, with no upper limit.
            val minDate = Calendar.getInstance().apply {
                time = startTime
            }
            endTimePickerBuilder?.setRangDate(minDate, null)
            endTime.let {
                endTimePickerBuilder?.build()?.apply {
                    val date =
                        Calendar.getInstance().apply {
                            endTime?.let { time ->
                                this.time = time
                            }
                        }
                    setDate(date)
                    show()
                }
            }
        }

        llMeetingLocation.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            // Clicks do nothing until the room list has loaded with at least one entry.
            if (meetingRoomList.isNullOrEmpty()) {
                return@setOnClickListener
            }
            meetingRoomList?.map {
                // A null room yields an empty name instead of being dropped, keeping dialog
                // indexes aligned with meetingRoomList.
                it?.name ?: ""
            }?.let { names ->
                BottomDialogHelper.showTextSelectSquareDialog(this, names, 17) { index ->
                    tvMeetingLocation.text = meetingRoomList!![index]?.name
                    meetingRoomId = meetingRoomList!![index]?.id
                    btnCreate.isEnabled = isCreateEnabled()
                }
            }
        }

        var repeatDialog: BottomDialog? = null
        llRepeat.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (repeatDialog == null) {
                val content =
                    View.inflate(this, R.layout.dialog_bottom_repeat, null) as LinearLayout
                // Each child's index doubles as the repeat code: clicking child 2 shows the weekly
                // text and stores repeatType 2; index 0 or anything above 4 shows the no-repeat
                // text.
                for (i in 0 until content.childCount) {
                    content.getChildAt(i)
                        .setOnClickListener {
                            val repeatStr =
                                when (i) {
                                    1 -> getString(R.string.daily)
                                    2 -> getString(R.string.weekly)
                                    3 -> getString(R.string.monthly)
                                    4 -> getString(R.string.yearly)
                                    else -> getString(R.string.not_repeat)
                                }
                            repeatType = i
                            tvRepeat.text = repeatStr
                            repeatDialog?.dismiss()
                        }
                }
                // The dialog is inflated once and reused, so its click handlers are only attached
                // on the first open.
                repeatDialog = BottomDialog(content)
            }
            repeatDialog?.show()
        }

        // Matches the default of repeatType so the label and the sent value agree before any
        // choice.
        repeatType = 0
        tvRepeat.text = getString(R.string.not_repeat)

        // 增加分隔线
        val divider = ContextCompat.getDrawable(this, R.drawable.ic_ellipsis)
        // Participants scroll horizontally with the drawable drawn between items and a start
        // padding of -14dp converted to pixels.
        rvCcpeople.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvCcpeople.addItemDecoration(
            RecyclerViewItemDecoration.Builder(this)
                .paddingStart(DensityHelper.dip2px(this, -14f).toInt())
                .drawable(divider)
                .create()
        )
        ccPeopleAdapter = ApproverAdapter()
        rvCcpeople.adapter = ccPeopleAdapter
        ccPeopleAdapter?.onPlusClickListener = object : ApproverAdapter.OnPlusClickListener {
            override fun onClicked(view: View) {
                // Opens the multi-choice screen with the current participants passed in, and waits
                // for its result through RxActivityResult.
                val disposable =
                    RxActivityResult.on(this@CreateMeetingActivity)
                        .startIntent(
                            UserMultipleChoiceActivity.initIntent(
                                this@CreateMeetingActivity,
                                getString(R.string.participants),
                                participantList as ArrayList<CompanyStructure.Member>?
                            )
                        )
                        .subscribe({ result ->
                            kotlin.run {
                                // Only an OK result replaces the selection; the adapter is cleared
                                // and refilled from the new list as (userId text, name, avatar)
                                // triples in the same order.
                                if (result.resultCode() == Activity.RESULT_OK) {
                                    val data = result.data()
                                    participantList = UserMultipleChoiceActivity.getIntent(data)
                                    ccPeopleAdapter?.removeAllData()
                                    ccPeopleAdapter?.addAllData(participantList?.map {
                                        Triple(
                                            it?.userId.toString(),
                                            it?.userName,
                                            it?.avatar
                                        )
                                    })
                                    btnCreate.isEnabled = isCreateEnabled()
                                }
                            }
                        })

                // The subscription is handed to addDisposable rather than kept locally.
                addDisposable(disposable)
            }
        }
        ccPeopleAdapter?.onCloseClickListener = object : ApproverAdapter.OnCloseClickListener {
            override fun onClicked(view: View, position: Int) {
                // The same position is removed from the adapter and the list, which works only
                // while both hold the participants in the same order.
                ccPeopleAdapter?.removeData(position)
                participantList?.removeAt(position)
                btnCreate.isEnabled = isCreateEnabled()
            }
        }

        btnCreate.setOnClickListener {
            // Only user ids and attachment ids are sent; a null participant list gives a null
            // users value.
            val users = participantList?.map { it.userId }
            val attachments = annexAdapter.data
            // Company and user ids come from BaseParameters and are narrowed to Int, as is the
            // room id.
            val meetingDetail = MeetingDetails.Meeting(
                null,
                null,
                null,
                BaseParameters.companyId?.toInt(),
                meetingRoomId?.toInt(),
                BaseParameters.userId?.toInt(),
                etTitle.text.toString(),
                startTime.time,
                endTime?.time ?: 0L,
                repeatType,
                tvMeetingLocation.text.toString(),
                etDescribe.text.toString(),
                null,
                null,
                users,
                attachments.map { it?.id }
            )
            // The meeting is serialized to a JSON request body; only success is handled here, by
            // returning RESULT_OK to the caller and closing.
            val body = RequestBodyHelper.createJsonBody(meetingDetail)
            Net.getService(Service::class.java)
                .createMeeting(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<MeetingDetails>() {
                    override fun onSuccess(t: MeetingDetails) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        }

        rvFile.layoutManager = LinearLayoutManager(this)
        rvFile.adapter = annexAdapter

        btnAddFile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogHelper.showUploadDialog(this@CreateMeetingActivity, object: DialogHelper.OnUploadClickListener{
                    override fun onFileManagerClick() {
                        // Request code 1000 must match the branch in onActivityResult, which reads
                        // the picked paths.
                        LFilePicker()
                            .withActivity(this@CreateMeetingActivity)
                            .withRequestCode(1000)                                  // 指定请求码
                            .withStartPath(Environment.getExternalStorageDirectory().path)         // 指定初始显示路径
                            .withMutilyMode(false)                                    // 是否多选
                            .withBackgroundColor("#FFFFFF")                         // 控件背景颜色
                            .withIsGreater(true)                                      // 文件大小过滤方式：true 大于 ， false 小于
                            .withFileSize(1L)                                       // 指定文件大小
                            .start()
                    }


                    // A photo path is uploaded directly, bypassing onActivityResult.
                    override fun onPhotoSuccess(path: String) {
                        path?.run { uploadFile(this) }
                    }

                })
            }

        })

        // Started after all listeners exist, so a preselected room is shown in an already wired
        // form.
        getMeetingRoomList()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    // Only the first returned path is uploaded; a null or empty list, or any
                    // result other than OK, is ignored.
                    val list = data?.extras?.getStringArrayList("paths")
                    if (!list.isNullOrEmpty()) {
                        uploadFile(list[0])
                    }
                }
            }
        }
    }

    /**
     * Shows the loading dialog on start and hides it on success and on completion; a success
     * appends the server's attachment record, copied field by field, to annexAdapter, whose ids
     * the create request then sends.
     */
    private fun uploadFile(path: String) {
        UploadManager.uploadEnclosure(path, 1, null,
            object : IOnRequestCallback<EnclosureResponse> {
                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                }

                override fun onStart(d: Disposable) {
                    showLoadingDialog()
                }

                override fun onSuccess(t: EnclosureResponse) {
                    dismissLoadingDialog()
                    t.data.run {
                        annexAdapter.addData(
                            EnclosureInfo(
                                id,
                                createDate,
                                updateDate,
                                companyId,
                                type,
                                keyId,
                                size,
                                mimeType,
                                url,
                                downloadUrl,
                                name,
                                cdnBucket,
                                cdnKey,
                                createBy,
                                updateBy,
                                mongodbId
                            )
                        )
                    }
                }

                override fun onComplete() {
                    dismissLoadingDialog()
                }
            }
        )
    }

    /**
     * Attachments and repeat are optional; the end counts once tvEndTime holds text, and
     * participants are counted from the adapter rather than participantList.
     */
    fun isCreateEnabled() = !etTitle.text.isNullOrBlank() && !etDescribe.text.isNullOrBlank()
            && !tvStartTime.text.isNullOrBlank() && !tvEndTime.text.isNullOrBlank()
            && !tvMeetingLocation.text.isNullOrBlank() && ccPeopleAdapter?.data?.isNotEmpty() == true

    /**
     * On success the list is stored; if it is empty a toast is shown and the location stays blank,
     * otherwise the first room fills the label and meetingRoomId. The loading view is hidden in
     * onComplete.
     */
    private fun getMeetingRoomList() {
        showLoadingView()
        Net.getService(Service::class.java)
            .getMeetingRoomList()
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<MeetingRoomList>() {
                override fun onSuccess(t: MeetingRoomList) {
                    meetingRoomList = t.data
                    if (meetingRoomList.isNullOrEmpty()) {
                        getString(R.string.no_meeting_room_available).showToast()
                        return
                    }
                    val first = meetingRoomList?.first()
                    tvMeetingLocation.text = first?.name
                    meetingRoomId = first?.id
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoadingView()
                }
            })
    }


    companion object {
        /**
         * Extra key under which initIntent stores the room list.
         */
        private const val MEETING_ROOM_LIST_KEY = "meeting_room_list"
        /**
         * Puts the given room list into the intent as a Serializable extra under
         * MEETING_ROOM_LIST_KEY.
         */
        fun initIntent(context: Context, meetingRoomList: ArrayList<MeetingRoomList.Data>): Intent {
            return Intent(context, CreateMeetingActivity::class.java)
                .putExtra(MEETING_ROOM_LIST_KEY, meetingRoomList as Serializable)
        }
    }


}
