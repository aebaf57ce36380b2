/*
 * Records a field clock-in: the user takes photos, picks a place, adds a note and submits. Each
 * camera shot is uploaded through UploadManager, and the returned enclosure becomes an id/url pair
 * held by the photo adapter. The chosen PoiInfo in poiItem drives the address labels, the view
 * switcher and whether the commit button is enabled. On commit, the photo ids, a Position string
 * and the note go to the presenter. Its success callback parses the saved position and returns the
 * address and time to the caller through the result intent.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.baidu.mapapi.search.core.PoiInfo
import com.google.gson.Gson
import com.renvaria.core.entity.EnclosureInfo
import com.renvaria.core.entity.FieldAttendance
import com.renvaria.core.entity.UploadEnclosure
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FieldAttendanceModel
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.module_attendance.FieldAttendanceContract
import com.renvaria.module_attendance.FieldAttendancePresenter
import com.renvaria.module_attendance_cn.adapter.PhotoAdapter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_field_attendance.*

import org.norridor.common.manager.PhotoManager

import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

class FieldAttendanceActivity : BaseToolbarActivity(), FieldAttendanceContract.View {

    /**
     * Extra keys shared by initIntent, the getters and onFieldClockSuccess, so callers read
     * results through getAddress and getTime rather than the raw keys.
     */
    companion object {
        private val POI_ITEM_KEY = "poi_item"
        private val ADDRESS_KEY = "address"
        private val TIME_KEY = "time"
        /**
         * The place may be null; onCreate reads it back with getPoiItem to pick the starting view
         * and the button state.
         */
        fun initIntent(context: Context, poiItem: PoiInfo?): Intent {
            return Intent(context, FieldAttendanceActivity::class.java).putExtra(POI_ITEM_KEY, poiItem)
        }

        fun getAddress(data: Intent?): String? {
            return data?.getStringExtra(ADDRESS_KEY)
        }

        fun getPoiItem(data: Intent?): PoiInfo? {
            return data?.getParcelableExtra(POI_ITEM_KEY)
        }

        fun getTime(data: Intent?): String? {
            return data?.getStringExtra(TIME_KEY)
        }
    }

    /**
     * Built on first use, which is the commit click, with this activity as its view.
     */
    private val presenter by lazy { FieldAttendancePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_attendance)
        val title = getString(R.string.field_attendance)
        initCenterTitle(title)
        setBorderEnable(false)
        // Horizontal photo row that does not scroll
        recyclerView.layoutManager = object : LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        recyclerView.adapter = adapter
        adapter?.onCameraClickListener = (object : PhotoAdapter.OnCameraClickListener {
            override fun onClicked(view: View) {
                PhotoManager.openCamera(this@FieldAttendanceActivity, object : PhotoManager.OnCameraCallback {
                    override fun onSuccess(path: String) {
                        // Uploads the captured file. onStart shows the loading dialog, and it is
                        // dismissed both in onComplete and in onUploadEnclosureSuccess.
                        UploadManager.uploadPhotoEnclosure(path, 6, null, object : IOnRequestCallback<EnclosureResponse> {
                            override fun onStart(d: Disposable) {
                                showLoadingDialog()
                            }

                            override fun onSuccess(t: EnclosureResponse) {
                                val enclosure = t.data
                                // Copies each field of the response's enclosure into an
                                // EnclosureInfo, so camera uploads reach the adapter through the
                                // same onUploadEnclosureSuccess path the contract defines.
                                val enclosureInfo = EnclosureInfo(enclosure.id, enclosure.createDate, enclosure.updateDate, enclosure.companyId,
                                        enclosure.type, enclosure.keyId, enclosure.size, enclosure.mimeType, enclosure.url,
                                        enclosure.downloadUrl, enclosure.name, enclosure.cdnBucket, enclosure.cdnKey, enclosure.createBy,
                                        enclosure.updateBy, enclosure.mongodbId)
                                onUploadEnclosureSuccess(UploadEnclosure(enclosureInfo))
                            }

                            override fun onComplete() {
                                dismissLoadingDialog()
                            }
                        })
                    }

                    override fun onFailure() {
                    }
                })
            }
        })
        adapter?.onCloseClickListener = (object : PhotoAdapter.OnCloseClickListener {
            override fun onClicked(view: View, position: Int) {
                // Removing the pair here also drops its id from the list sent on commit.
                adapter?.removeData(position)

            }

        })
        // Advance the switcher once when a place was passed in the intent.
        poiItem = getPoiItem(intent)
        if (poiItem != null) {
            vsContent.showNext()
        }
        setAddress(poiItem)
        isEnable()
        llAddressContent.setOnClickListener {
            RxActivityResult.on(this)
                    .startIntent(Intent(this@FieldAttendanceActivity, ChooseAddressActivity::class.java))
                    .subscribe(Consumer<Result<FieldAttendanceActivity>> { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            // Only the first pick advances the switcher. Once poiItem is set the
                            // content view is already showing, and a further showNext would move
                            // it on again.
                            if (poiItem == null) {
                                vsContent.showNext()
                            }
                            this@FieldAttendanceActivity.poiItem = ChooseAddressActivity.getPoiItem(result.data())
                            setAddress(poiItem)
                            isEnable()
                        }
                    })

        }
        btnCommit.setOnClickListener {
            // Only the first element of each pair, the enclosure id, is sent. `as?` yields null
            // instead of throwing if the mapped list is not an ArrayList.
            val photos: ArrayList<String>? = adapter?.getData()?.map { it -> it.first } as? ArrayList<String>
            val latLng = poiItem?.location
            // The commit button is enabled only when poiItem is set, so name and coordinates
            // normally come from the chosen place. Only a missing address falls back to the
            // bracketed position label, for example "[" + label + "]".
            presenter?.fieldClock(FieldAttendanceModel(photos, FieldAttendanceModel.Position(
                    poiItem?.name,
                    poiItem?.address ?: "[${getString(R.string.position)}]",
                    latLng?.latitude,
                    latLng?.longitude
            ).toString(), etNote.text.toString()))
        }
    }

    /**
     * A lazy delegate, so onCreate can use it even though it is declared further down. The same
     * instance lives for the whole activity.
     */
    private final val adapter: PhotoAdapter by lazy { PhotoAdapter() }

    internal fun setAddress(poiData: PoiInfo?) {
        tvAddress.text = poiData?.name
        tvDetails.text = poiData?.address
    }

    internal var poiItem: PoiInfo? = null

    override fun onUploadEnclosureSuccess(uploadEnclosure: UploadEnclosure) {
        dismissLoadingDialog()
        // The pair is (id, url), and either may be null if the upload data lacks them. The id is
        // what commit sends, and the url is used for display.
        adapter?.addData(Pair(uploadEnclosure.data?.id?.toString(), uploadEnclosure.data?.url))
    }

    internal fun isEnable() {
        // Called after every change to poiItem, so a clock-in cannot be submitted without a place.
        btnCommit.isEnabled = poiItem != null

    }

    override fun onFieldClockSuccess(fieldAttendance: FieldAttendance) {

        // Reads the stored position back as JSON in the Position shape, so the caller receives the
        // address the server saved rather than the one on screen.
        val fieldAttendanceModel = Gson().fromJson(fieldAttendance.data?.position, FieldAttendanceModel.Position::class.java)
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(ADDRESS_KEY, fieldAttendanceModel.address)
                .putExtra(TIME_KEY, fieldAttendance.data?.date))
        finish()
    }

    /**
     * Only closes the loading dialog; the screen stays open with its photos and place, so the user
     * can try again.
     */
    override fun onFailure() {
        dismissLoadingDialog()
    }
}
