/*
 * Pairs the attendance screen with its loader: the presenter fetches one filtered page, and the
 * view gets either the record or a failure.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.FieldAttendanceRecord

interface FieldAttendanceRecordContract {

    interface View {

        fun onFieldAttendanceRecordSuccess(fieldAttendanceRecord: FieldAttendanceRecord)

        fun onFailure()

    }

    interface Presenter {
        fun getFieldAttendanceRecord(page: Int, date: String? = null, type: Int? = null)
    }

}
