package org.norridor.common.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import rx_activity_result2.RxActivityResult
import java.io.File

/**
 * Takes a picture with the camera app or picks one from the gallery, and hands back its path.
 */
object PhotoManager {

    interface OnCameraCallback {
        fun onSuccess(path: String)
        fun onFailure()
    }

    interface OnAlbumCallback {
        fun onSuccess(path: String)
        fun onFailure()
    }

    fun openCamera(activity: FragmentActivity, callback: OnCameraCallback) {
        val dir = File(activity.externalCacheDir ?: activity.cacheDir, "camera").apply { mkdirs() }
        val photo = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photo)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        RxActivityResult.on(activity).startIntent(intent).subscribe({ result ->
            if (result.resultCode() == Activity.RESULT_OK && photo.length() > 0) callback.onSuccess(photo.absolutePath)
            else callback.onFailure()
        }, { callback.onFailure() })
    }

    fun openAlbum(activity: FragmentActivity, callback: OnAlbumCallback) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
        RxActivityResult.on(activity).startIntent(intent).subscribe({ result ->
            val uri = result.data()?.data
            val path = if (result.resultCode() == Activity.RESULT_OK && uri != null) copyToCache(activity, uri) else null
            if (path != null) callback.onSuccess(path) else callback.onFailure()
        }, { callback.onFailure() })
    }

    /** The picked picture as a file of our own (a content Uri has no path to hand on). */
    private fun copyToCache(activity: Activity, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.contains('.') } ?: "IMG_${System.currentTimeMillis()}.jpg"
        val target = File(File(activity.cacheDir, "album").apply { mkdirs() }, name)
        return try {
            activity.contentResolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } }
                ?: return null
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
