package org.norridor.common.util

import java.util.Locale

object Formatter {

    /** 1536 -> "1.50KB"; null or negative sizes read as 0B. */
    fun formatFileSize(size: Long?): String {
        val bytes = (size ?: 0L).coerceAtLeast(0L)
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "${bytes}B" else String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
