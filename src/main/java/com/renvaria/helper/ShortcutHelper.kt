/*
 * Publishes three dynamic launcher shortcuts that each reopen IndexActivity carrying a target
 * string in the "target_key" extra, and can disable them again. Each shortcut's id and extra are
 * the same target string, so getTarget reads back what builderShortcutInfo wrote and hideShortcut
 * disables by those constants. All calls use BaseApplication.context rather than a caller's
 * context.
 */
package com.renvaria.helper

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat

import co.rendara.base.application.BaseApplication

import com.renvaria.R
import com.renvaria.activity.IndexActivity

import java.util.Arrays

object ShortcutHelper {
    val TARGET_ATTENDANCE = "attendance"
    val TARGET_APPROVAL = "approval"
    val TARGET_MEETING = "meeting"


    fun getTarget(intent: Intent): String? = intent.getStringExtra("target_key")

    fun initShortcut() {
        with(BaseApplication.context) {
            var shortcutManager = ContextCompat.getSystemService(this, ShortcutManager::class.java)
            var attendanceShortcut = builderShortcutInfo(this, getString(R.string.attendance), R.drawable.ic_menu_attendance, TARGET_ATTENDANCE)
            var approvalShortcut = builderShortcutInfo(this, getString(R.string.approval), R.drawable.ic_menu_approval, TARGET_APPROVAL)
            var meetingShortcut = builderShortcutInfo(this, getString(R.string.meeting), R.drawable.ic_menu_meeting, TARGET_MEETING)

            // Assigning dynamicShortcuts replaces the app's whole dynamic set with these three;
            // the !! throws if the manager lookup returned null.
            shortcutManager!!.dynamicShortcuts = Arrays.asList(attendanceShortcut, approvalShortcut, meetingShortcut)
        }
    }


    private fun builderShortcutInfo(context: Context, label: String, @DrawableRes iconRes: Int, target: String): ShortcutInfo {
        var shortcut = ShortcutInfo.Builder(context, target)
        shortcut.setShortLabel(label).setLongLabel(label).setIcon(Icon.createWithResource(context, iconRes))
        var intent = Intent(context, IndexActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        // NEW_TASK with CLEAR_TASK clears any existing task so IndexActivity starts as its fresh
        // root, where getTarget can read the extra.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("target_key", target)
        return shortcut.setIntent(intent).build()
    }

    fun hideAllShortcut() {
        hideShortcut(TARGET_ATTENDANCE, TARGET_APPROVAL, TARGET_MEETING)
    }

    fun hideShortcut(vararg target: String) {
        // An empty vararg returns before ShortcutManager is looked up; a null manager is skipped
        // by the ?. call.
        if (target.isEmpty()) {
            return
        }
        with(BaseApplication.context) {
            var disableShortcuts = ContextCompat.getSystemService(this, ShortcutManager::class.java)
            disableShortcuts?.disableShortcuts((target.asList()))
        }
    }


}
