/*
 * Shows one note fetched from the server by the id passed in through start. On create it prepares
 * the RichText cache, reads the id and requests the note. On success it fills in the notebook
 * name, title, creation and modification dates, and renders the HTML content into tvContent.
 * RichText is recycled in onDestroy, so the setup in init and the teardown bracket the activity's
 * life.
 */
package com.renvaria.desk.notes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.core.entity.NoteDetail
import com.renvaria.core.service.Service
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_note_detail.*
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import java.text.SimpleDateFormat
import java.util.Locale

class NoteDetailActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_note_detail)

        initCenterTitle(getString(R.string.note_detail))

        setBorderEnable(false)

        init()
    }

    /**
     * Formats both dates as year-month-day with fixed digit counts; Locale.ROOT keeps the output
     * independent of the device language.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

    private fun init() {

        RichText.initCacheDir(this)

        // A missing extra yields -1, which is still sent as the note id.
        getNoteDetail(intent.getLongExtra(MOTE_ID_KEY, -1))
    }

    private fun getNoteDetail(noteId: Long) {

        Net.getService(Service::class.java)
                .getNoteDetail(noteId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<NoteDetail>() {
                    override fun onSuccess(t: NoteDetail) {

                        tvNoteBookName.text = t.data?.noteBook?.name

                        tvNoteTitle.text = t.data?.name

                        // The label, the colon and the date are joined directly, with no space
                        // between them.
                        tvCreadTime.text = "${getString(R.string.create)}${getString(R.string.colon)}${simpleDateFormat.format(t.data?.createDate)}"

                        tvUpDataTime.text = "${getString(R.string.modify)}${getString(R.string.colon)}${simpleDateFormat.format(t.data?.updateDate)}"

                        RichText.fromHtml(t.data?.content).into(tvContent)
                    }
                })
    }


    companion object {

        private const val MOTE_ID_KEY = "noteId"

        fun start(context: Context, noteId: Long) {

            context.startActivity(Intent(context, NoteDetailActivity::class.java).putExtra(MOTE_ID_KEY, noteId))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RichText.recycle()
    }
}
