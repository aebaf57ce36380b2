/*
 * Maps a MIME type string to a file-type icon drawable by exact, case-sensitive match; null or
 * unlisted types such as "image/webp" or "IMAGE/PNG" get ic_unkown_file.
 */
package com.renvaria.helper

import com.renvaria.R

import kotlin.jvm.JvmStatic

object FileHelper {

    @JvmStatic
    fun obtainFileIcon(mimetype: String?): Int {
        // Several types share an icon: jpeg, bmp and png all map to ic_photo, while gif has its
        // own; the legacy and OOXML Word, Excel and PowerPoint types share their app's icon.
        return when (mimetype) {
            "image/jpeg" -> R.drawable.ic_photo
            "application/pdf" -> R.drawable.ic_pdf
            "application/zip" -> R.drawable.ic_zip
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> R.drawable.ic_ppt
            "application/vnd.ms-powerpoint" -> R.drawable.ic_ppt
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> R.drawable.ic_word
            "image/bmp" -> R.drawable.ic_photo
            "image/gif" -> R.drawable.ic_gif
            "image/png" -> R.drawable.ic_photo
            "application/vnd.ms-excel" -> R.drawable.ic_xlsx
            "text/plain" -> R.drawable.ic_txt
            "application/msword" -> R.drawable.ic_word
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> R.drawable.ic_xlsx
            else -> R.drawable.ic_unkown_file
        }
    }
}
