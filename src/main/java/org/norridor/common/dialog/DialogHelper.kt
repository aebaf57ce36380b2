/*
 * Builds and shows the app's dialogs: download progress dialogs that wait for storage permission,
 * photo and upload choice sheets at the screen bottom, and hint, contact and attendance-result
 * dialogs. The two download variants ask RxPermissions for read and write storage access, pick a
 * target folder, and pass the URL to DownloadManager. They create the progress dialog only when
 * its listener reports a start, and later progress callbacks write into that dialog's view.
 * Several dialogs reuse showBottomDialog or showDialog, which show the Dialog first and then
 * change its window's gravity, size and background.
 */
package org.norridor.common.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norridor.bottomdialog.BottomDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.norridor.common.R
import com.renvaria.helper.AvatarHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.manager.DownloadManager
import org.norridor.common.manager.PhotoManager
import org.norridor.common.net.DownloadObserver
import org.norridor.common.util.FileUtils
import org.norridor.common.util.Formatter
import org.norridor.common.view.LinearProgressView

/**
 * Keeps no state of its own; each call builds a new Dialog and wires its click listeners through
 * closures over the call's arguments.
 */
object DialogHelper {

    /**
     * Receiver for showUploadDialog: onPhotoSuccess gets the album path, and onFileManagerClick
     * fires only after storage permission is granted and external storage reports MEDIA_MOUNTED.
     */
    interface OnUploadClickListener {
        fun onPhotoSuccess(path: String)
        fun onFileManagerClick()
    }

    /**
     * Receiver for the listener overload of showDownloadDialog; onSuccess is called both for
     * DownloadManager's onSuccess and for its onDownloaded, so callers cannot tell the two apart.
     */
    interface OnDownloadListener {
        fun onSuccess(file: File)
        fun onFailure(e: Throwable)
    }

    /**
     * Receiver for showPhotoDialog, fed by either the camera or the album path of PhotoManager.
     */
    interface OnPhotoCallback {
        fun onSuccess(path: String)
        fun onFailure()
    }

    const val REQUEST_CODE_FROM_ACTIVITY = 1000

    /**
     * If either permission is refused the subscriber returns at once, so no dialog appears and
     * onDownloadListener is never called.
     */
    fun showDownloadDialog(activity: FragmentActivity, downloadUrl: String?, fileSize: Long, dir: String?, fileName: String?, onDownloadListener: OnDownloadListener?) {
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) return@subscribe
                    // These locals are captured by the listener object and the cancel-button
                    // lambda; dialogView and dialog stay null until onStart runs.
                    var dialogView: View? = null
                    var downLoadObservable: DownloadObserver? = null
                    var dialog: AlertDialog? = null
                    var dirPath = dir
                    // Fall back to a download folder on external storage
                    if (dirPath.isNullOrEmpty()) {
                        // Used only when dir is null or empty; mkdirs creates the missing parent
                        // folders as well, and its result is not checked.
                        dirPath = Environment.getExternalStorageDirectory().absolutePath +
                                File.separator + "SampleApp" + File.separator + "Download"
                        File(dirPath).apply {
                            if (!this.exists()) {
                                mkdirs()
                            }
                        }
                    }
                    // The cancel button reads downLoadObservable through a safe call, so it can
                    // only cancel once this assignment has returned.
                    downLoadObservable = DownloadManager.downLoadFile(
                            activity, downloadUrl, fileSize, dirPath.toString(), fileName,
                            object : DownloadManager.OnDownloadListener {
                                override fun onStart() {
                                    // onProgress dereferences dialogView with !!, so it depends on
                                    // DownloadManager calling onStart before any onProgress.
                                    dialogView = View.inflate(activity, R.layout.dialog_download, null)
                                    dialog = AlertDialog.Builder(activity)
                                            .setTitle(CharSequenceHelper.setSize(activity.getString(R.string.downloading),
                                                    DensityHelper.sp2px(activity, 16f).toInt()))
                                            .setPositiveButton(R.string.cancel) { dialog, _ ->
                                                downLoadObservable?.cancel()
                                                dialog.dismiss()
                                            }.setView(dialogView)
                                            .create().apply { this.show() }
                                }

                                override fun onProgress(fileDownloadedSize: Long, total: Long) {
                                    val progressBar = dialogView!!.findViewById<LinearProgressView>(R.id.progressBar)
                                    if (progressBar != null) {
                                        // Percentage as a float, e.g. 512 of 2048 bytes gives 512
                                        // * 100 / 2048 = 25.0; with total 0 the float division
                                        // gives Infinity or NaN rather than throwing.
                                        progressBar.primaryRate = fileDownloadedSize.toFloat() * 100 / total
                                    }
                                    val tvProgress = dialogView!!.findViewById<TextView>(R.id.tvProgress)
                                    if (tvProgress != null) {
                                        // Shows downloaded and total sizes, both run through
                                        // Formatter.formatFileSize and joined by a slash.
                                        tvProgress.text = Formatter.formatFileSize(fileDownloadedSize) + "/" + Formatter.formatFileSize(total)
                                    }
                                }

                                override fun onSuccess(file: File) {
                                    // Safe call because dialog is still null if the download ends
                                    // without onStart having run.
                                    dialog?.dismiss()
                                    onDownloadListener?.onSuccess(file)
                                }

                                override fun onFailure(e: Throwable) {
                                    dialog?.dismiss()
                                    // e.message can be null, in which case the toast text comes
                                    // from the null CharSequence overload.
                                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                                    onDownloadListener?.onFailure(e)
                                }

                                override fun onDownloaded(file: File) {
                                    // Reports the file without touching the dialog, since this
                                    // path need not have gone through onStart.
                                    onDownloadListener?.onSuccess(file)
                                }
                            })
                }
    }

    fun showPhotoDialog(activity: FragmentActivity, onPhotoCallback: OnPhotoCallback? = null) {
        val contentView = View.inflate(activity, R.layout.dialog_photo, null)
        // showBottomDialog has already shown the dialog and set its window to full width at the
        // bottom of the screen.
        val dialog = showBottomDialog(contentView)
        contentView.findViewById<TextView>(R.id.tvOpenCamera)
                .setOnClickListener {
                    // The dialog is dismissed right after the camera is launched; the result still
                    // reaches onPhotoCallback because the callback object does not depend on the
                    // dialog.
                    PhotoManager.openCamera(activity, object : PhotoManager.OnCameraCallback {
                        override fun onFailure() {
                            onPhotoCallback?.onFailure()
                        }

                        override fun onSuccess(path: String) {
                            onPhotoCallback?.onSuccess(path)
                        }
                    })
                    dialog.dismiss()
                }
        contentView.findViewById<TextView>(R.id.tvOpenAlbum)
                .setOnClickListener {
                    // Same pattern as the camera option, forwarding album success or failure to
                    // the same callback.
                    PhotoManager.openAlbum(activity, object : PhotoManager.OnAlbumCallback {
                        override fun onFailure() {
                            onPhotoCallback?.onFailure()
                        }

                        override fun onSuccess(path: String) {
                            onPhotoCallback?.onSuccess(path)
                        }
                    })
                    dialog.dismiss()
                }
        dialog.show()
    }

    fun showUploadDialog(activity: FragmentActivity, onUploadClickListener: OnUploadClickListener) {
        val contentView = View.inflate(activity, R.layout.dialog_upload, null)
        // Uses the BottomDialog class rather than showBottomDialog, so window placement here is up
        // to that class.
        val dialog = BottomDialog(contentView)
        contentView.findViewById<TextView>(R.id.tvUploadPhoto)
                .setOnClickListener {
                    PhotoManager.openAlbum(activity, object : PhotoManager.OnAlbumCallback {
                        override fun onFailure() {

                        }

                        override fun onSuccess(path: String) {
                            onUploadClickListener.onPhotoSuccess(path)
                        }
                    })
                    dialog.dismiss()
                }
        contentView.findViewById<TextView>(R.id.tvUploadFile).setOnClickListener {
            // The permission request is asynchronous, and the dialog is dismissed on the next line
            // before the user answers.
            RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (!granted) return@subscribe
                        // Reports the click only when external storage is mounted; otherwise
                        // nothing happens.
                        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                            onUploadClickListener.onFileManagerClick()
                        }
                    }
            dialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Each button runs its callback before dismissing. Outside touches are ignored, but the Dialog
     * stays cancelable, so the back key closes it without calling either callback.
     */
    fun showHintDialog(context: Context, message: CharSequence?, onPositiveClickListener: () -> Unit, onNegativeClickListener: (() -> Unit)? = null) {
        val dialog = Dialog(context, R.style.AlertDialogStyle)
        val contentView = View.inflate(context, R.layout.dialog_hint, null)
        contentView.findViewById<TextView>(R.id.tvContent).text = message
        contentView.findViewById<Button>(R.id.btnConfirm)
                .setOnClickListener {
                    onPositiveClickListener()
                    dialog.dismiss()
                }
        contentView.findViewById<Button>(R.id.btnCancel)
                .setOnClickListener {
                    onNegativeClickListener?.invoke()
                    dialog.dismiss()
                }
        dialog.setContentView(contentView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The width is only adjusted when an Activity is passed and after show(); e.g. a 1080 px
        // wide display gives (1080 * 0.75).toInt() = 810 px.
        if (context is Activity) {
            val display = context.windowManager.defaultDisplay
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                if (params != null) {
                    params.width = (display.width * 0.75).toInt()
                    params.gravity = Gravity.CENTER
                    window.attributes = params
                }
            }
        }
    }

    /**
     * Same permission, folder fallback and progress-dialog flow as the listener overload, except
     * that a finished or already downloaded file is opened with FileUtils.openFile and failures
     * only show a toast.
     */
    fun showDownloadDialog(activity: FragmentActivity, downloadUrl: String?, fileSize: Long, dir: String?, fileName: String?, identification: String?) {
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) return@subscribe
                    var dialogView: View? = null
                    var downLoadObservable: DownloadObserver? = null
                    var dialog: AlertDialog? = null
                    var dirPath = dir
                    // Fall back to a download folder on external storage
                    if (dirPath.isNullOrEmpty()) {
                        dirPath = Environment.getExternalStorageDirectory().absolutePath +
                                File.separator + "SampleApp" + File.separator + "Download"
                        File(dirPath).apply {
                            if (!this.exists()) {
                                mkdirs()
                            }
                        }
                    }
                    downLoadObservable = DownloadManager.downLoadFile(
                            activity, downloadUrl, fileSize, dirPath.toString(), fileName,
                            object : DownloadManager.OnDownloadListener {
                                override fun onStart() {
                                    dialogView = View.inflate(activity, R.layout.dialog_download, null)
                                    dialog = AlertDialog.Builder(activity)
                                            .setTitle(CharSequenceHelper.setSize(activity.getString(R.string.downloading),
                                                    DensityHelper.sp2px(activity, 16f).toInt()))
                                            .setPositiveButton(R.string.cancel) { dialog, _ ->
                                                downLoadObservable?.cancel()
                                                dialog.dismiss()
                                            }.setView(dialogView)
                                            .create().apply { this.show() }
                                }

                                override fun onProgress(fileDownloadedSize: Long, total: Long) {
                                    val progressBar = dialogView!!.findViewById<LinearProgressView>(R.id.progressBar)
                                    if (progressBar != null) {
                                        progressBar.primaryRate = fileDownloadedSize.toFloat() * 100 / total
                                    }
                                    val tvProgress = dialogView!!.findViewById<TextView>(R.id.tvProgress)
                                    if (tvProgress != null) {
                                        tvProgress.text = Formatter.formatFileSize(fileDownloadedSize) + "/" + Formatter.formatFileSize(total)
                                    }
                                }

                                override fun onSuccess(file: File) {
                                    dialog?.dismiss()
                                    FileUtils.openFile(activity,file)
                                }

                                override fun onFailure(e: Throwable) {
                                    dialog?.dismiss()
                                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                                }

                                override fun onDownloaded(file: File) {
                                    FileUtils.openFile(activity,file)
                                }
                            })
                }
    }

    fun showContactsDialog(activity: FragmentActivity, name: String?, avatar: String?, mobile: String?, position: String?) {
        // The application context supplies strings and colours; dialogs and the call intent still
        // use the activity.
        val context = activity.applicationContext
        val contentView = View.inflate(activity, R.layout.dialog_contacts, null)
        // showDialog shows the dialog centred and sized to the measured content view.
        val dialog = showDialog(activity, contentView)
        val ivAvatar = contentView.findViewById<CircleImageView>(R.id.ivAvatar)
        AvatarHelper.loadAvatar(ivAvatar, avatar, name)
        contentView.findViewById<TextView>(R.id.tvContactsName).text = name
        contentView.findViewById<TextView>(R.id.tvContactsPhone).text = mobile
        contentView.findViewById<TextView>(R.id.tvContactsPosition).text = position
        contentView.findViewById<ImageView>(R.id.ivCall).setOnClickListener {
            // The confirmation text is the whether_to_call string, two line breaks, then the
            // number.
            val message = context.getString(R.string.whether_to_call) + "\n\n" + mobile
            val confirm = context.getString(R.string.confirm)
            // On confirm, CALL_PHONE is requested and ACTION_CALL with a tel: URI is started only
            // if it is granted; the contact dialog is dismissed as soon as the confirmation
            // appears.
            NotificationHelper.showSimpleDialog(activity, message, confirm, { _, _ ->
                val permission = RxPermissions(activity)
                permission.request(Manifest.permission.CALL_PHONE).subscribe {
                    if (it) {
                        val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))
                        callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(callIntent)
                    }
                }
            }, context.getString(R.string.cancel), null).apply {
                // Recolours the positive button of the dialog returned by showSimpleDialog.
                NotificationHelper.setPositiveButtonColor(this, ContextCompat.getColor(context.applicationContext, R.color.Color_LibCommon_0094FF))
            }
            dialog.dismiss()
        }
        contentView.findViewById<ImageView>(R.id.ivCancle).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Returns a dialog that is already showing, so callers only wire up views and dismiss it.
     */
    fun showDialog(context: Context, view: View): Dialog {
        val dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true) // Sets whether this dialog is
        // canceled when touched outside
        // the window's bounds. If setting
        // to true, the dialog is set to be
        // cancelable if not already set.
        dialog.show()

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            dialogWindow.setGravity(Gravity.CENTER)
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so the window takes the
            // view's natural size rather than a size limited by the screen.
            view.measure(0, 0)
            lp.height = view.measuredHeight
            lp.width = view.measuredWidth
            dialogWindow.attributes = lp
        }
        return dialog
    }

    /**
     * Only the confirm text closes this dialog apart from the back key, and action runs before
     * dismissal.
     */
    fun showAttendanceResDialog(activity: FragmentActivity, location: String, time: String, action: () -> Unit) {
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        val view = View.inflate(activity, R.layout.dialog_attendance_res, null)
        view.findViewById<TextView>(R.id.tvTime).text = time
        view.findViewById<TextView>(R.id.tvLocation).text = location
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            action()
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns a dialog that is already showing; passing cancelable as false stops the back key
     * from closing it.
     */
    fun showBottomDialog(view: View, cancelable: Boolean = true): Dialog {
        val dialog = Dialog(view.context)
        dialog.setContentView(view)
        dialog.setCancelable(cancelable)
        dialog.show()

        val window = dialog.window
        if (window != null) {
            // Window settings are applied after show(): bottom gravity, the BottomDialogTheme
            // animations, a white background, full width and content height.
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialogTheme)
            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
        return dialog
    }
}
