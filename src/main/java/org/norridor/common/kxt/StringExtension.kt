/*
 * Helpers on String for timestamping, toasts and date text; toDate builds on parseDate, and any
 * parse or format failure yields null.
 */
package org.norridor.common.kxt

import android.content.Context
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Adds the epoch milliseconds as digits: at 12345 ms, "pay" becomes "pay12345".
 */
fun String.buildTransaction() = this + System.currentTimeMillis().toString()

fun String.showToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

fun String?.parseDate(format: String): Date? {
    return SimpleDateFormat(format, Locale.getDefault()).run {
        try {
            return@run this.parse(this@parseDate)
        } catch (e: Exception) {
            null
        }
    }
}

fun String?.toDate(srcForamt: String, destFormat: String): String? {
    val date = this.parseDate(srcForamt)
    return SimpleDateFormat(destFormat, Locale.getDefault()).run {
        try {
            // If parsing failed, date is null and !! throws inside the try, so the result is null.
            return@run this.format(date!!)
        } catch (e: Exception) {
            null
        }
    }
}
