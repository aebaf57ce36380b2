/*
 * Serves as the entry point for file, enclosure, common-file and photo uploads. Each path overload
 * turns a nullable path into a File and delegates to its File overload. The File overload reports
 * failure code -1 with a localized message when the File is null and otherwise hands off to
 * QiNiuInterface. The photo variants first pass the path through BitmapHelper with a size limit in
 * KB, then take the common-file or enclosure route. uploadCommonFile also calls onComplete itself
 * after success or failure.
 */
package com.renvaria.core.http

import com.renvaria.core.R
import org.norridor.common.helper.BitmapHelper
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.QiNiuDataModel
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.response.FileResponse
import io.reactivex.disposables.Disposable
import java.io.File
import org.norridor.net.http.Net

object UploadManager {
    /**
     * 上传文件到服务器
     * @param path 路径
     */
    fun uploadFile(path: String?,
                   type: Int,
                   keyId: Long?,
                   dirId: Long?,
                   rootFolderId: Long?,
                   callback: IOnRequestCallback<FileResponse>) {
        // A null path becomes a null File, so the rejection happens in the File overload. A
        // non-null path is wrapped without any check on whether it exists.
        uploadFile(path?.let { File(it) }, type, keyId, dirId, rootFolderId, callback)
    }

    /**
     * 上传文件到服务器
     * @param file 文件
     */
    fun uploadFile(file: File?,
                   type: Int,
                   keyId: Long?,
                   dirId: Long?,
                   rootFolderId: Long?,
                   callback: IOnRequestCallback<FileResponse>) {
        // Only a null File is rejected here. A File pointing at a path that does not exist is
        // still passed to QiNiuInterface.
        if (file == null) {
            callback.onFailure(-1, Net.getContext().getString(R.string.file_does_not_exists))
        } else {
            QiNiuInterface.uploadFileToServer(file, type, keyId, dirId, rootFolderId, callback)
        }
    }

    /**
     * 上传附件到服务器
     * @param path 路径
     */
    fun uploadEnclosure(path: String?,
                        type: Int,
                        keyId: Long?,
                        callback: IOnRequestCallback<EnclosureResponse>) {
        uploadEnclosure(path?.let { File(it) }, type, keyId, callback)
    }

    /**
     * 上传附件到服务器
     * @param file 文件
     */
    fun uploadEnclosure(file: File?,
                        type: Int,
                        keyId: Long?,
                        callback: IOnRequestCallback<EnclosureResponse>) {
        if (file == null) {
            callback.onFailure(-1, Net.getContext().getString(R.string.file_does_not_exists))
        } else {
            QiNiuInterface.uploadEnclosureToServer(file, type, keyId, callback)
        }
    }

    /**
     * 上传资源到七牛，并获取返回地址
     * @param path 路径
     */
    fun uploadCommonFile(path: String?,
                         callback: IOnRequestCallback<Pair<String, File>>) {
        uploadCommonFile(path?.let { File(it) }, callback)
    }

    /**
     * 上传资源到七牛，并获取返回地址
     * @param file 文件
     */
    fun uploadCommonFile(file: File?,
                         callback: IOnRequestCallback<Pair<String, File>>) {
        if (file == null) {
            callback.onFailure(-1, Net.getContext().getString(R.string.file_does_not_exists))
        } else {
            // The inner callback calls the caller's onComplete right after success and right after
            // failure, so each outcome is followed by exactly one completion from this path.
            QiNiuInterface.uploadFileToQiNiuServer(file, object : IOnRequestCallback<QiNiuDataModel> {
                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                override fun onSuccess(t: QiNiuDataModel) {
                    // The pair holds the url from the upload result and the same local File that
                    // was sent, so the caller can match each result to its source.
                    callback.onSuccess(Pair(t.url, file))
                    callback.onComplete()
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                    callback.onComplete()
                }
            })
        }
    }

    /**
     * 上传图片到七牛，并获取返回地址
     * @param path 路径
     * @param sizeLimit 图片大小限制，单位KB，默认1M
     */
    fun uploadPhoto(path: String?,
                    callback: IOnRequestCallback<Pair<String, File>>,
                    sizeLimit: Int = 1024) {
        // Null or blank paths stop here, before any bitmap work, with a different message from the
        // null-file case. For example, a path of "  " yields onFailure(-1,
        // file_path_must_not_be_null).
        if (path.isNullOrBlank()) {
            callback.onFailure(-1, Net.getContext().getString(R.string.file_path_must_not_be_null))
            return
        }

        // The file is obtained for sizeLimit KB (1024 by default). If BitmapHelper gives back
        // null, uploadCommonFile reports the file_does_not_exists failure.
        uploadCommonFile(BitmapHelper.getBitmapFileLessThanSizeFromPath(Net.getContext(), path!!, sizeLimit), callback)
    }

    /**
     * 上传图片附件到服务器
     * @param path 路径
     * @param sizeLimit 图片大小限制，单位KB，默认1M
     */
    fun uploadPhotoEnclosure(path: String,
                             type: Int,
                             keyId: Long?,
                             callback: IOnRequestCallback<EnclosureResponse>,
                             sizeLimit: Int = 1024) {

        // Unlike uploadPhoto, this takes a non-null path and does no blank check before calling
        // BitmapHelper. A null result is then rejected by uploadEnclosure's null check.
        uploadEnclosure(
                BitmapHelper.getBitmapFileLessThanSizeFromPath(Net.getContext(), path, sizeLimit),
                type, keyId, callback)
    }
}
