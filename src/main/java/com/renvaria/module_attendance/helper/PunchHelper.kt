/*
 * Builds the defaults for the attendance settings screen (one time group, a Monday-to-Friday
 * workday, a list of 100 to 2000 in steps of 100) and works out weekday usage across time groups.
 * Selected weekdays are turned into ascending numbers 1 to 7 by getSelectWorkDayArray. That list
 * feeds the add-button check, the list of days taken by other groups, and getAddress, which merges
 * runs of consecutive days into a readable label.
 */
package com.renvaria.module_attendance.helper

import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.model.PunchAddTimeModel

object PunchHelper {

    // 获取默认的初始考勤时间
    fun initTimeList(isDay: Boolean? = true): ArrayList<List<AttendanceSettingModel.Times>> {
        // Returns one group holding one Times entry.
        val list = arrayListOf<List<AttendanceSettingModel.Times>>()
        list.add(
            arrayListOf(
                when {
                    // A null isDay matches neither branch and yields Times(null, null).
                    isDay == true -> AttendanceSettingModel.Times("09:00", "18:00")
                    isDay == false -> {
                        AttendanceSettingModel.Times("19:00", "22:00")
                    }
                    else -> AttendanceSettingModel.Times(null, null)
                }
            )
        )
        return list
    }

    // 获取默认的初始工作日（周一至周五）
    fun initWorkList(): ArrayList<AttendanceSettingModel.Workday> {
        val list = arrayListOf<AttendanceSettingModel.Workday>()
        list.add(
            AttendanceSettingModel.Workday(true, true, true, true, true, false, false)
        )
        return list
    }

    /**
     * Gives 20 values: 100, 200, …, 2000.
     */
    fun initRange(): ArrayList<Int> {
        val list = arrayListOf<Int>()
        for (i in 100..2000 step 100) {
            list.add(i)
        }
        return list
    }

    // 是否开启添加考勤按钮
    fun enableAddPunchTime(workDayList: List<PunchAddTimeModel>?): Boolean {
        // Adds up the selected days of every group. A day chosen in two groups counts twice. A
        // null list gives 0, which enables the button.
        var count = 0
        workDayList?.forEach {
            count += getSelectWorkDayArray(it.workday).size
        }
        return count < 7
    }

    // 获取其他时间组里的时间
    fun getWeekArray(workDayList: List<PunchAddTimeModel>?, model: PunchAddTimeModel?): ArrayList<Int> {
        val list = arrayListOf<Int>()
        workDayList?.forEach {
            // Skips the group whose id equals the one being edited, so only days held by other
            // groups are returned.
            if (model?.id != it.id) {
                for (i in getSelectWorkDayArray(it.workday)) {
                    list.add(i)
                }
            }
        }
        return list
    }

    // 通过选中的时间组，获得工作日描述（连续的日期合并为"周一至周五"）
    fun getAddress(workDay: AttendanceSettingModel.Workday?): String {

        // Example: Mon, Tue, Wed and Fri give [1,2,3,5] and the result "周一至周三,周五". No selected
        // days gives "".
        val workList = getSelectWorkDayArray(workDay)
        val builder = StringBuilder()

        // Each pass appends one run and drops it from workList. The loop ends when one day is left
        // or the list becomes empty.
        while (workList.size != 1) {

            if (workList.size == 0) {
                if (builder.endsWith(",")) {
                    builder.deleteCharAt(builder.length - 1)
                }
                return builder.toString()
            }

            // For [1,2,3,5] the run is [1,3]. A single day gives equal bounds and is appended
            // alone.
            val continuation = isContinuationInteger(workList)
            if (continuation[0] == continuation[1]) {
                builder.append("${getDate(continuation[0])}" + ",")
            } else {
                builder.append("${getDate(continuation[0])}至${getDate(continuation[1])}" + ",")
            }

            // The element after the run's end (5 here) marks where the next run starts, so every
            // smaller value is removed. If the run reaches the last element, the list is cleared
            // and the next pass returns.
            var index = workList.indexOf(continuation[1]) + 1
            if (index < workList.size) {
                val num = workList[index]
                val iterator = workList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() < num) {
                        iterator.remove()
                    }
                }
            } else {
                workList.clear()
            }
        }
        // Reached only when exactly one day is left, for example the lone Friday.
        builder.append("${getDate(workList[0])}")

        if (builder.endsWith(",")) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    // 返回workday item组成的list
    private fun getSelectWorkDayArray(workDay: AttendanceSettingModel.Workday?): ArrayList<Int> {

        // Each pass adds the first selected day not yet in the list, so the result is ascending
        // from 1 (Mon) to 7 (Sun). A null workDay gives an empty list.
        val workList = arrayListOf<Int>()
        var isBreak = true
        while (isBreak) {
            isBreak = when {
                workDay?.mon == true && !workList.contains(1) -> {
                    workList.add(1)
                    true
                }
                workDay?.tue == true && !workList.contains(2) -> {
                    workList.add(2)
                    true
                }
                workDay?.wed == true && !workList.contains(3) -> {
                    workList.add(3)
                    true
                }
                workDay?.thu == true && !workList.contains(4) -> {
                    workList.add(4)
                    true
                }
                workDay?.fri == true && !workList.contains(5) -> {
                    workList.add(5)
                    true
                }
                workDay?.sat == true && !workList.contains(6) -> {
                    workList.add(6)
                    true
                }
                workDay?.sun == true && !workList.contains(7) -> {
                    workList.add(7)
                    true
                }
                else -> false
            }
        }
        return workList
    }


    // 返回从第一个元素开始的连续区间 [起始, 结束]
    private fun isContinuationInteger(workList: ArrayList<Int>): ArrayList<Int> {
        // Expects a non-empty list. It counts upward from the head while each value is present, so
        // [1,2,3,5] stops at 4 and returns [1,3].
        var start = workList[0] - 1
        val head = workList[0]
        do {
            start += 1
        } while (workList.indexOf(start) != -1)
        return arrayListOf(head, start - 1)
    }

    /**
     * Values outside 1 to 7 map to an empty string.
     */
    private fun getDate(value: Int): String {
        return when (value) {
            1 -> "周一"
            2 -> "周二"
            3 -> "周三"
            4 -> "周四"
            5 -> "周五"
            6 -> "周六"
            7 -> "周日"
            else -> ""
        }
    }

}
