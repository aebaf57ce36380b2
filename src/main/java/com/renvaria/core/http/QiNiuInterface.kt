/*
 * Uploads a local file to Qiniu cloud storage, then registers it with the app's own backend as
 * either a file record or an attachment (enclosure) record. Each entry point validates the file
 * and fetches an upload token and base URL from the backend. It then puts the file to Qiniu under
 * a timestamped key and passes the resulting QiNiuDataModel to a second backend request. Results
 * flow back through chained IOnRequestCallback adapters. For the two upload-and-register entry
 * points, the caller sees onStart from the token request, and every failure path shown ends with
 * onFailure followed by onComplete.
 */
package com.renvaria.core.http

import android.util.Log
import com.qiniu.android.storage.UpCompletionHandler
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.EnclosureModel
import com.renvaria.core.model.QiNiuDataModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.qiniu.QiNiuManager
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.QiNiuInfoResponse
import com.renvaria.core.service.Service
import org.norridor.common.util.FileUtils
import io.reactivex.disposables.Disposable
import java.io.File
import org.norridor.net.http.HttpObserver
import org.norridor.net.http.Net

/***********************
 * 七牛网络请求
 **********************/
object QiNiuInterface {

    /***
     * 上传文件
     */
    internal fun uploadFileToServer(
        file: File,
        type: Int,
        keyId: Long?,
        dirId: Long?,
        rootFolderId: Long?,
        callback: IOnRequestCallback<FileResponse>
    ) {
        // If verifyFile rejects the file, the request ends with onFailure(-1, message) and then
        // onComplete, and nothing is uploaded.
        if (FileUtils.verifyFile(file) {
                callback.onFailure(-1, it)
                callback.onComplete()
            }) {
            // This adapter forwards only onStart, onSuccess and onFailure. The Qiniu stage's own
            // onComplete is not passed on, so the caller's onComplete comes from the registration
            // stage or from a failure.
            uploadFileToQiNiuServer(file, object : IOnRequestCallback<QiNiuDataModel> {

                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                // On upload success, the Qiniu result goes to
                // FileInterface.doUploadFileModelToServer with the caller's keyId, dirId,
                // rootFolderId and type. This second request's onStart is not overridden, so its
                // Disposable does not reach the caller.
                override fun onSuccess(t: QiNiuDataModel) {
                    // 调接口上传文件Model
                    FileInterface.doUploadFileModelToServer(
                        keyId,
                        dirId,
                        rootFolderId,
                        type,
                        t,
                        object : IOnRequestCallback<FileResponse> {

                            override fun onSuccess(t: FileResponse) {
                                callback.onSuccess(t)
                            }

                            // A failure at the registration stage explicitly ends the request with
                            // onComplete after onFailure.
                            override fun onFailure(code: Int, message: String?) {
                                callback.onFailure(code, message)
                                callback.onComplete()
                            }

                            override fun onComplete() {
                                callback.onComplete()
                            }
                        })
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                    callback.onComplete()
                }
            })
        }
    }

    /***
     * 上传附件
     */
    internal fun uploadEnclosureToServer(
        file: File,
        type: Int,
        keyId: Long?,
        callback: IOnRequestCallback<EnclosureResponse>
    ) {
        // Validation works as in uploadFileToServer: a rejected file gets onFailure(-1, message)
        // then onComplete, and no upload starts.
        if (FileUtils.verifyFile(file) {
                callback.onFailure(-1, it)
                callback.onComplete()
            }) {
            uploadFileToQiNiuServer(file, object : IOnRequestCallback<QiNiuDataModel> {

                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                // Registers the uploaded file as an attachment, passing keyId and type through.
                // Only this second stage's outcome decides whether the caller gets onSuccess.
                override fun onSuccess(t: QiNiuDataModel) {
                    // 调接口上传附件Model
                    doUploadEnclosureModelToServer(keyId, type, t, object :
                        IOnRequestCallback<EnclosureResponse> {

                        override fun onSuccess(t: EnclosureResponse) {
                            callback.onSuccess(t)
                        }

                        override fun onFailure(code: Int, message: String?) {
                            callback.onFailure(code, message)
                            callback.onComplete()
                        }

                        override fun onComplete() {
                            callback.onComplete()
                        }
                    })
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                    callback.onComplete()
                }
            })
        }
    }

    /***
     * 上传附件Model
     */
    private fun doUploadEnclosureModelToServer(
        keyId: Long?,
        type: Int,
        qiNiuDataModel: QiNiuDataModel,
        callback: IOnRequestCallback<EnclosureResponse>
    ) {
        // Maps the Qiniu result into an EnclosureModel and adds the given type,
        // BaseParameters.companyId and keyId. The size is set afterwards as a property rather than
        // through the constructor.
        val enclosureModel = EnclosureModel(
            qiNiuDataModel.md5, qiNiuDataModel.cdnBucket, qiNiuDataModel.cdnKey, qiNiuDataModel.mimeType,
            qiNiuDataModel.name, type, qiNiuDataModel.url, qiNiuDataModel.downloadUrl, BaseParameters.companyId, null,
            keyId
        )
        enclosureModel.size = qiNiuDataModel.size

        // Sends the model as a JSON body on the schedulers from RxSchedulersHelper.network() and
        // forwards all four observer events unchanged to the callback.
        Net.getService(Service::class.java)
            .uploadQiNiuEnclosureModel(RequestBodyHelper.createJsonBody(enclosureModel))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<EnclosureResponse>() {

                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                override fun onSuccess(t: EnclosureResponse) {
                    callback.onSuccess(t)
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                }

                override fun onComplete() {
                    callback.onComplete()
                }
            })
    }

    /******************** 文件上传到七牛服务器 ********************/

    /***
     * 上传文件到七牛服务器
     */
    internal fun uploadFileToQiNiuServer(
        file: File?,
        callback: IOnRequestCallback<QiNiuDataModel>
    ) {
        // Unlike the two entry points above, a rejected file here gets only onFailure(-1, message)
        // with no onComplete. Callers that need completion add it in their own onFailure, as both
        // entry points do.
        if (FileUtils.verifyFile(file) {
                callback.onFailure(-1, it)
            }) {
            // The token is fetched first, and the upload starts only from its onSuccess. A token
            // failure is reported through onFailure, and nothing is put to Qiniu.
            getQiNiuToken(object : IOnRequestCallback<QiNiuInfoResponse> {

                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                override fun onSuccess(t: QiNiuInfoResponse) {
                    // file is forced non-null with !! because this branch runs only when
                    // verifyFile returned true for it.
                    doUploadFileToQiNiuServer(file!!, t, object : IOnRequestCallback<QiNiuDataModel> {

                        override fun onSuccess(t: QiNiuDataModel) {
                            callback.onSuccess(t)
                        }

                        override fun onFailure(code: Int, message: String?) {
                            callback.onFailure(code, message)
                        }

                        override fun onComplete() {
                            callback.onComplete()
                        }
                    })
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                }
            })
        }
    }

    /***
     * 上传文件到七牛服务器
     */
    internal fun uploadFileToQiNiuServer(path: String?, callback: IOnRequestCallback<QiNiuDataModel>) {
        // Wraps the path in a File and delegates, so a path string goes through the same
        // validation, token and upload steps.
        this.uploadFileToQiNiuServer(File(path), callback)
    }

    /***
     * 上传文件到七牛服务器
     */
    private fun doUploadFileToQiNiuServer(
        file: File,
        qiNiuInfoResponse: QiNiuInfoResponse,
        callback: IOnRequestCallback<QiNiuDataModel>
    ) {
        val data = qiNiuInfoResponse.data
        // The key prefixes the file name with the current time in milliseconds. For example,
        // 123456789 and a.png give "123456789/a.png", so two uploads of the same name get distinct
        // keys unless they fall in the same millisecond.
        val key = System.currentTimeMillis().toString() + "/" + file.name
        // The token comes from the backend response, and null is passed for the upload options
        // argument.
        QiNiuManager.uploadManager.put(
            file, key, data?.token,
            UpCompletionHandler { _, info, response ->
                if (info.isOK) {
                    Log.d("TAG", response.toString())
                    // The public URL joins the backend's baseUrl and the key echoed in Qiniu's
                    // JSON response. For example, base B and key "1/a.png" give "B/1/a.png"; the
                    // download URL is that plus "?attname=".
                    val url = data?.baseUrl + "/" + response.getString("key")
                    // The model records the local file's name, byte length, and the MD5 and MIME
                    // type from FileUtils, alongside the bucket, the generated key and both URLs.
                    callback.onSuccess(
                        QiNiuDataModel(file.name, file.length(), FileUtils.getFileMd5Value(file),
                            FileUtils.getMimeType(file), qiNiuInfoResponse.data?.bucket, key, url,
                            url + "?attname=")
                    )
                } else {
                    callback.onFailure(info.statusCode, info.error)
                }
            }, null
        )
    }

    /***
     * 获取七牛Token
     */
    private fun getQiNiuToken(callback: IOnRequestCallback<QiNiuInfoResponse>) {
        // Requests the Qiniu upload info, whose data supplies the token, baseUrl and bucket used
        // above. It runs on the network schedulers and forwards every event to the callback.
        Net.getService(Service::class.java)
            .getQiNiuInfo()
            .compose(RxSchedulersHelper.network())
            .subscribe(object : HttpObserver<QiNiuInfoResponse>() {

                override fun onStart(d: Disposable) {
                    callback.onStart(d)
                }

                override fun onSuccess(t: QiNiuInfoResponse) {
                    callback.onSuccess(t)
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onFailure(code, message)
                }

                override fun onComplete() {
                    callback.onComplete()
                }
            })
    }
}
