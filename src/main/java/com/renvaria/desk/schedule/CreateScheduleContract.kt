/*
 * Contract for creating a schedule: one create request, followed by success and completion
 * callbacks to the view.
 */
package com.renvaria.desk.schedule

import java.util.Date

interface CreateScheduleContract {

    interface View{
        fun onCreateScheduleSuccess()

        fun onNetRequestComplete()
    }

    interface Presenter{
        fun createSchedule(companyId: Long?, title: String?, startTime: Date?, endTime: Date?, importance: Int, repeatType: Int, remindType: Int)
    }
}
