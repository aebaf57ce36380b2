/*
 * Kotlin-style shortcuts that pass the dialog and color to NotificationHelper and return whatever
 * it returns.
 */
package org.norridor.common.kxt

import android.support.v7.app.AlertDialog
import org.norridor.common.helper.NotificationHelper

fun AlertDialog.setPositiveButtonColor(color: Int): AlertDialog {
    return NotificationHelper.setPositiveButtonColor(this, color)
}

fun AlertDialog.setNegativeButtonColor(color: Int): AlertDialog {
    return NotificationHelper.setNegativeButtonColor(this, color)
}
