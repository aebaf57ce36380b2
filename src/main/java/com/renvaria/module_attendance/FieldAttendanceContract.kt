/*
 * Pairs a field-attendance presenter with its view. The presenter sends clock-in and
 * attachment-upload requests, and the view receives each result through the matching callback.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.FieldAttendance
import com.renvaria.core.entity.UploadEnclosure
import com.renvaria.core.model.EnclosureTaskModel
import com.renvaria.core.model.FieldAttendanceModel

interface FieldAttendanceContract {

    interface Presenter {
        fun attend()

        fun fieldClock(fieldAttendanceModel: FieldAttendanceModel)

        fun uploadEnclosure(enclosureModel: EnclosureTaskModel)
    }

    interface View {

        fun onFieldClockSuccess(fieldAttendance: FieldAttendance)

        fun onFailure()

        fun onUploadEnclosureSuccess(uploadEnclosure: UploadEnclosure)
    }

}
