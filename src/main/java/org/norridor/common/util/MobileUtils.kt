/*
 * Maps the device's build manufacturer and display string to a fixed system tag for callers to
 * compare.
 */
package org.norridor.common.util

import android.os.Build
import java.util.Locale

object MobileUtils {

    /** Which vendor's system this is: "sys_flyme", "sys_miui", "sys_oppo" or "sys_other". */
    fun getSystem(): String {
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        return when {
            // Checked first, so a display id containing flyme wins even on another maker's device.
            Build.DISPLAY.lowercase(Locale.ROOT).contains("flyme") || manufacturer == "meizu" -> "sys_flyme"
            manufacturer == "xiaomi" -> "sys_miui"
            manufacturer == "oppo" -> "sys_oppo"
            else -> "sys_other"
        }
    }
}
