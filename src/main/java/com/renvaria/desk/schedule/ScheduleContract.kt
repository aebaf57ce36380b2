/*
 * Contract for the schedule screen: the presenter switches between team and personal schedules,
 * loads a whole month from any timestamp inside it, and refreshes. The view receives the loaded
 * Schedule.
 */
package com.renvaria.desk.schedule

import com.renvaria.core.entity.Schedule

interface ScheduleContract {

    interface View{
        fun onGetScheduleDataSuccess(schedule: Schedule)
    }

    interface Presenter{
        /**
         * 切换为 团队类型
         */
        fun switchToTeamType()

        /**
         * 切换为 个人类型
         */
        fun switchToPersonType()

        /**
         * 获取整月的日程数据
         * @param date 该月内的时间戳
         */
        fun getAllScheduleData(date: Long)

        /**
         * 刷新
         */
        fun refresh()
    }
}
