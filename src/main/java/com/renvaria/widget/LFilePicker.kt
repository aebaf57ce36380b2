package com.renvaria.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renvaria.desk.file.FilePickerActivity
import org.norridor.common.model.ParamEntity

/**
 * Opens FilePickerActivity for a result. The picked files come back as an ArrayList of absolute
 * paths under FilePickerActivity.RESULT_INFO ("paths").
 */
class LFilePicker {

    private var activity: Activity? = null
    private var requestCode = 0
    private val paramEntity = ParamEntity()

    fun withActivity(activity: Activity): LFilePicker {
        this.activity = activity
        return this
    }

    fun withRequestCode(requestCode: Int): LFilePicker {
        this.requestCode = requestCode
        return this
    }

    fun withStartPath(path: String): LFilePicker {
        paramEntity.path = path
        return this
    }

    fun withMutilyMode(isMutilyMode: Boolean): LFilePicker {
        paramEntity.isMutilyMode = isMutilyMode
        return this
    }

    /** The picker keeps the app's own toolbar colours. */
    fun withBackgroundColor(color: String): LFilePicker = this

    /** true: only files larger than the size are listed; false: only the smaller ones. */
    fun withIsGreater(isGreater: Boolean): LFilePicker {
        paramEntity.isGreater = isGreater
        return this
    }

    fun withFileSize(fileSize: Long): LFilePicker {
        paramEntity.fileSize = fileSize
        return this
    }

    fun start() {
        val activity = activity ?: return
        val intent = Intent(activity, FilePickerActivity::class.java)
        intent.putExtras(Bundle().apply { putSerializable("param", paramEntity) })
        activity.startActivityForResult(intent, requestCode)
    }
}
