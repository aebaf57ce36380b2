package com.renvaria.widget

import android.app.Activity
import android.content.Intent

/**
 * Picks a file for a result (request code given); the caller reads the picked absolute paths from
 * the result's string list extra "paths". Minimal form: asks the system for a file.
 */
class LFilePicker {

    private var activity: Activity? = null
    private var requestCode = 0

    fun withActivity(activity: Activity): LFilePicker {
        this.activity = activity
        return this
    }

    fun withRequestCode(requestCode: Int): LFilePicker {
        this.requestCode = requestCode
        return this
    }

    fun withStartPath(path: String): LFilePicker = this

    fun withMutilyMode(isMutilyMode: Boolean): LFilePicker = this

    fun withBackgroundColor(color: String): LFilePicker = this

    fun withIsGreater(isGreater: Boolean): LFilePicker = this

    fun withFileSize(fileSize: Long): LFilePicker = this

    fun start() {
        activity?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), requestCode)
    }
}
