/*
 * Keeps a registry of live activities keyed by each activity's hashCode, held in one shared
 * instance owned by the companion. Activities enter through addActivity and leave through
 * removeActivity or the finish methods, which drop entries from the map as well as finishing them.
 * Lookups by class compare the class name in each activity's componentName with the given class's
 * name. finishActivity by class and finishAllActivity collect keys or activities into a separate
 * list before changing the map, so the map is not changed while it is being iterated.
 */
package org.norridor.common.manager

import android.app.Activity

/**
 * Activity 管理类
 * kotlin
 */
class ActivityManager private constructor(){

    /**
     * A second activity with the same hashCode replaces the first entry.
     */
    private val activityMap: HashMap<Int, Activity> = HashMap()

    companion object {

        private var activityManager = ActivityManager()

        fun getInstance() = activityManager

        fun getSize(): Int {
            return activityManager.activityMap.size
        }

        fun addActivity(activity: Activity) {
            // Adding the same activity twice only overwrites its own entry, so the map holds it
            // once.
            activityManager.activityMap[activity.hashCode()] = activity
        }

        /**
         * 通过活动类名获取 Activity 对象
         */
        fun getActivity(clz: Class<out Activity>): Activity? {
            var activity: Activity?

            for (entry in activityManager.activityMap.entries) {
                // HashMap order is not defined, so when several instances of the class are
                // registered, which one is returned is arbitrary.
                if (entry.value.componentName?.className == clz.name) {
                    activity = entry.value
                    return activity
                }
            }

            return null
        }

        fun removeActivity(activity: Activity) {
            activityManager.activityMap.remove(activity.hashCode())
        }

        /**
         * 销毁指定活动类
         */
        fun finishActivity(clz: Class<out Activity>) {
            var activity: Activity?
            val removeList = ArrayList<Int>()

            for (entry in activityManager.activityMap.entries) {
                if (entry.value.componentName?.className == clz.name) {
                    removeList.add(entry.key)
                }
            }

            // Each key is removed before finish is called on the activity that remove returned.
            for (item in removeList) {
                activity = activityManager.activityMap.remove(item)
                activity?.finish()
            }
        }

        /**
         * 通过 HashCode 删除 Activity
         */
        fun finishActivity(hashCode: Int) {
            val activity = activityManager.activityMap[hashCode]
            if (activity != null) {
                // 清除该引用
                activityManager.activityMap.remove(hashCode)
                activity.finish()
            }
        }

        /**
         * 通过活动实例删除 Activity
         */
        fun finishActivity(activity: Activity) {
            finishActivity(activity.hashCode())
        }

        /**
         * 重建所有的 Activity
         */
        fun recreateAllActivity() {
            for (entry in activityManager.activityMap.entries) {
                entry.value.recreate()
            }
        }

        /**
         * 重建所有 Activity 除本身外
         * @param activity 不需要 recreate 的 Activity
         */
        fun recreateAllActivityWithout(activity: Activity) {
            // Entries are compared by equals, so only the given instance is skipped, and other
            // instances of its class are still recreated.
            val tempHashMap = activityManager.activityMap.filter {
                it.value != activity
            }

            for (item in tempHashMap.entries) {
                item.value.recreate()
            }
        }

        /**
         * 删除所有的 Activity
         * @param exceptsClass Activity：不应该被删除的 Activity 类
         *
         * 调用方式1：finishAllActivity()
         * 调用方式2：finishAllActivity(Activity::class.java)
         * 或者 finishAllActivity(android.app.Activity::class.java)
         */
        fun finishAllActivity(exceptsClass: Class<out Activity>? = null) {
            var exceptList: ArrayList<Int>? = null

            if (exceptsClass != null) {
                // Collects the hashCodes of every registered instance of exceptsClass. These are
                // the entries that are kept.
                exceptList = exceptsClass.run {
                    val tempList = ArrayList<Int>()
                    val tempActivityList = getActivityList(exceptsClass)
                    for (item in tempActivityList) {
                        tempList.add(item.hashCode())
                    }

                    tempList
                }
            }

            val tempActivityList = activityManager.activityMap.values.filter {
                exceptList == null || !exceptList.contains(it.hashCode())
            }

            for (item in tempActivityList) {
                item.finish()
            }

            // 释放 map
            val tempIntList = activityManager.activityMap.keys.filter {
                // Keys are Ints whose hashCode is their own value, so this matches the activity
                // hashCodes collected above. For example, a kept activity under key 7 has 7 in
                // exceptList.
                exceptList == null || !exceptList.contains(it.hashCode())
            }

            for (item in tempIntList) {
                // Removal runs over the filtered copy of the keys, after all the finish calls.
                activityManager.activityMap.remove(item)
            }
        }

        /**
         * 获取目标 Activity Class 的活动列表
         * @param clz
         */
        fun getActivityList(clz: Class<out Activity>): ArrayList<Activity> {
            val tempList = ArrayList<Activity>()

            for (entry in activityManager.activityMap.entries) {
                if (entry.value.componentName?.className == clz.name) {
                    tempList.add(entry.value)
                }
            }

            return tempList
        }
    }
}
