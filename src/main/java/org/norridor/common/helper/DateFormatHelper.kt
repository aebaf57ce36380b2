/*
 * Formats a millisecond time with a pattern in the default locale and time zone.
 */
package org.norridor.common.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatHelper {

    /** A null time formats as "". */
    fun formatDate(time: Long?, format: String): String =
        if (time == null) "" else SimpleDateFormat(format, Locale.getDefault()).format(Date(time))
}
