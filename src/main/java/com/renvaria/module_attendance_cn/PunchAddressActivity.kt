/*
 * Lets the user view, clear or replace one check-in location and returns the final choice to the
 * caller on back. The position arrives as a Parcelable extra built by initIntent and is shown by
 * setPositionView. The delete icon can null it, or a result from PunchMapActivity can replace it.
 * It goes back under the same POSITION_EXTRA key, where the caller reads it with getIntent.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.core.model.AttendanceSettingModel
import kotlinx.android.synthetic.main.activity_punch_address.*
import rx_activity_result2.RxActivityResult

class PunchAddressActivity : BaseToolbarActivity() {

    /**
     * 签到地点位置
     */
    private var positionModel: AttendanceSettingModel.Position? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punch_address)
        initCenterTitle(getString(R.string.sign_in_location))
        setBorderEnable(false)

        // A missing extra leaves positionModel null, so the screen starts in its empty "add"
        // state.
        positionModel = intent.getParcelableExtra(POSITION_EXTRA)

        setPositionView(positionModel)

        ivDelete.setOnClickListener {
            positionModel = null
            setPositionView(positionModel)
        }

        tvAddPunchAddress.setOnClickListener {
            // The result is applied only when the map screen returns RESULT_OK; a cancelled pick
            // keeps the current position.
            RxActivityResult.on(this@PunchAddressActivity)
                    .startIntent(Intent(this@PunchAddressActivity, PunchMapActivity::class.java))
                    .subscribe { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            val data = result.data()
                            positionModel = PunchMapActivity.getIntent(data)
                            setPositionView(positionModel)
                        }
                    }
        }
    }

    /**
     * Exactly one of the add button and the address block is visible at a time. The range is shown
     * in metres with the 米 suffix; e.g. an attendanceRange of 300 shows "300米".
     */
    private fun setPositionView(positionModel: AttendanceSettingModel.Position?) {
        if (positionModel == null) {
            tvAddPunchAddress.visibility = View.VISIBLE
            layoutAddress.visibility = View.GONE
        } else {
            tvAddPunchAddress.visibility = View.GONE

            tvPlace.text = positionModel.name
            tvAddress.text = positionModel.address
            tvRange.text = "${positionModel.attendanceRange}米"

            layoutAddress.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK, even if nothing changed, and a cleared position is sent
        // as a null extra, so the caller must read null as "no location".
        setResult(Activity.RESULT_OK, Intent().putExtra(POSITION_EXTRA, positionModel))
        super.onBackPressed()
    }

    companion object {
        const val POSITION_EXTRA = "position"
        fun initIntent(context: Context, positionModel: AttendanceSettingModel.Position?): Intent =
                Intent(context, PunchAddressActivity::class.java).putExtra(POSITION_EXTRA, positionModel)

        fun getIntent(intent: Intent): AttendanceSettingModel.Position? = intent.getParcelableExtra<AttendanceSettingModel.Position>(POSITION_EXTRA)
    }
}
