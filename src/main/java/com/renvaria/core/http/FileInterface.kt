/*
 * Wraps the file-storage server endpoints and a Qiniu-backed upload pipeline, and hands each
 * result to an IOnRequestCallback through a matching observer class. The Qiniu upload runs four
 * steps in order: checkFile, getToken, the Qiniu transfer, then syncUpToServer. A LitePal
 * UploadFileRecode row, keyed by path and dirId, carries the token, key, bucket and base URL from
 * the token step into the transfer, and lets an interrupted upload be picked up again. Most
 * operations choose between a personal and a company endpoint with one test: type 3, or type 2
 * while BaseParameters.companyId is null, goes to the personal endpoint. The direct multipart
 * uploads skip Qiniu and send bodies built by createMultipartBody.
 */
package com.renvaria.core.http

import android.util.Log

import com.qiniu.android.storage.UploadOptions
import com.renvaria.core.R
import com.renvaria.core.database.UploadFileRecode
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.entity.FolderMemberList
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.helper.ProgressRequestBody
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.AddRootFileFolderModel
import com.renvaria.core.model.FileDelModel
import com.renvaria.core.model.FileFolderModel
import com.renvaria.core.model.FileModel
import com.renvaria.core.model.FileNameModel
import com.renvaria.core.model.FileSearchModel
import com.renvaria.core.model.FolderMembersPowerModel
import com.renvaria.core.model.FolderMembersUpdateModel
import com.renvaria.core.model.MoveFileModel
import com.renvaria.core.model.QiNiuDataModel
import com.renvaria.core.model.UpdateFileFolderNameModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.qiniu.QiNiuManager
import com.renvaria.core.response.CommonFileResponse
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.NewFileResponse
import com.renvaria.core.service.Service
import org.norridor.common.util.FileUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.net.URLEncoder

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net
import org.litepal.LitePal

/**
 * 文件相关接口
 */
object FileInterface {


    /**
     * Starts the four-step Qiniu upload and returns at once, and UploadFileObserver reports the
     * outcome to callback. loadingListener receives the Qiniu progress, and cancelAction is polled
     * during the transfer so the caller can stop it.
     */
    fun uploadFile(path: String, type: Int, keyId: Long?,dirId: Long,rootFolderId:Long,
                   callback: IOnRequestCallback<NewFileResponse>,
                   loadingListener: ProgressRequestBody.LoadingListener? = null,
                   cancelAction: (()->Boolean)? = null) {
        // Running checkFile inside map means its IllegalArgumentException arrives at the observer
        // as an error instead of being thrown to the caller of uploadFile.
        Observable.just(path).map {
            return@map checkFile(path,dirId)
        }.flatMap {
            //找token上传
            return@flatMap getToken(path,dirId,it,type,keyId,rootFolderId)
        }.flatMap {
            // The returned PublishSubject emits one FileModel on success. observeOn(io) then moves
            // the server notification onto the io scheduler, whatever thread the Qiniu completion
            // handler fires on.
            return@flatMap uploadFile(it,type,keyId,dirId,loadingListener,cancelAction)
        }.observeOn(Schedulers.io()).flatMap {
            //http通知本服务器
            return@flatMap syncUpToServer(it,type,rootFolderId)
        }.compose(RxSchedulersHelper.network()).subscribe(UploadFileObserver(callback))
    }

    /* 验证文件是否符合 */
    internal fun checkFile(path: String,dirId: Long):File {
        // verifyFile calls the lambda with a message when the file is rejected.
        val file = File(path)
        FileUtils.verifyFile(file) {
            // Any pending record for the same path and dirId is removed first, so a later retry of
            // a rejected file cannot reuse a stale token and key.
            LitePal.where("path=? and dirId=?", path, dirId.toString()).findFirst(UploadFileRecode::class.java)?.let {
                it.delete()
            }
            // The exception carries the message from verifyFile, and the return below is reached
            // only when the lambda did not run.
            throw IllegalArgumentException(it)
        }
        return file
    }

    /* 获取七牛token */
    internal fun getToken(path:String,dirId:Long,file: File,type: Int,keyId: Long?,rootFolderId: Long):Observable<UploadFileRecode> {
        //先查看是否存在
        LitePal.where("path=? and dirId=?", path, dirId.toString()).findFirst(UploadFileRecode::class.java)?.let {
            //已经存在则修改status
            it.status = 1
            // An existing record is reused as-is, with its token and key, and no token request is
            // made. The status change to 1 applies to this object and is not saved here.
            return Observable.just(it)
        }
        // A new record is saved before uploading so an interrupted upload can be found again by
        // path and dirId, under the key "<millis>/<file name>".
        return Net.getService(Service::class.java).getQiNiuInfo().map {
            // it.data from the token response goes into the record. For file a.pdf at millis
            // 123456, the upload key is "123456/a.pdf".
            val model = UploadFileRecode.create(file,type,keyId,path,dirId,rootFolderId,"${System.currentTimeMillis()}/${file.name}",it.data)
            model.save()
            model
        }
    }

    /* 上传文件到七牛 */
    internal fun uploadFile(uploadRecode: UploadFileRecode,type: Int,keyId: Long?,dirId:Long,loadingListener:ProgressRequestBody.LoadingListener?,cancelAction:(()->Boolean)?):PublishSubject<FileModel> {
        Log.e("FileInterface", "开始上传")
        // The subject emits nothing until the completion handler runs. The caller's flatMap
        // subscribes as soon as this returns, and put only starts the transfer, so the result is
        // not missed.
        val publishSubject = PublishSubject.create<FileModel>()
        val file = File(uploadRecode.path)
        // put sends the file under the record's key and token. The handler receives the key, the
        // ResponseInfo and the response body.
        QiNiuManager.uploadManager.put(file, uploadRecode.uploadKey, uploadRecode.uploadToken, { key, info, res ->
            //completionHandler:    上传完毕的结果
            // 上传成功
            if (info.isOK) {
                Log.e("FileInterface", "上传成功: $res")
                //查找记录并删除
                uploadRecode.delete()
                // Building the model reads the file. Any exception goes
                // to onError rather than escaping the upload callback.
                try {
                    // With baseUrl B and key 123456/a.pdf, url is "B/123456/a.pdf" and the
                    // download URL is that plus "?attname=".
                    val url = uploadRecode.baseUrl + "/" + key
                    // The MD5 and MIME type are read from the local file. The size is set
                    // separately, since the constructor does not take it.
                    val fileModel = FileModel(FileUtils.getFileMd5Value(file), uploadRecode.bucket, key, FileUtils.getMimeType(file), file.name, type, url, url + "?attname=", BaseParameters.companyId, null, keyId, dirId)
                    fileModel.size = file.length()
                    publishSubject.onNext(fileModel)
                } catch (e: Exception) {
                    // The upload record was already deleted above, so a failure here leaves no
                    // record to resume from.
                    publishSubject.onError(e)
                }
                // Leaves the handler so a successful upload never reaches the failure branch
                // below.
                return@put
            }
            //如果不是用户取消
            if(!info.isCancelled()){
                // A failed upload that was not cancelled marks the record -1 and emits a
                // StatusException with Qiniu's status code and error text. For a cancelled upload,
                // this handler emits neither a value nor an error.
                uploadRecode.status = -1
                publishSubject.onError(StatusException(info.statusCode,info.error,info.error))
            }
            Log.e("FileInterface", "上传失败: key:$key    info: $info    res:$res")

        },
                UploadOptions(null, null, false,
                {key, percent ->
                    // 进度
                    loadingListener?.let {
                        // Progress is reported as total and loaded bytes. For example, a 2000-byte
                        // file at percent 0.25 reports 2000 and 500.
                        it.onLoading(File(uploadRecode.path).length(), (File(uploadRecode.path).length() * percent).toLong(), false)
                    }
                },{
                    // The SDK polls this to decide whether to cancel, and without a cancelAction
                    // it always answers false.
                    cancelAction?.invoke() ?: false
                }))
        return publishSubject
    }

    /* 七牛结果同步通到本服务器 */
    internal fun syncUpToServer(model:FileModel,type: Int,rootFolderId:Long):Observable<FileResponse> {
        // Example: type 2 with no companyId posts to the personal endpoint, and type 2 with a
        // company posts to the company endpoint under rootFolderId.
        val body = RequestBodyHelper.createJsonBody(model)
        return if (type == 3 || (type == 2&&BaseParameters.companyId==null)) {
            Net.getService(Service::class.java).uploadQiNiuPersonalFileModel(body)
        } else {
            Net.getService(Service::class.java).uploadQiNiuFileModel(rootFolderId,body)
        }
    }

    /* 退出文件夹 */
    fun exitFileFolder(folderId:Long,callback: IOnRequestCallback<BaseNetworkRequest>) {
        Net.getService(Service::class.java).exitFileFolder(folderId).compose(RxSchedulersHelper.network())
                .subscribe(ExitFileFolderObserver(callback))
    }

    /* 更新文件夹成员 */
    fun updateFolderMemberList(folderId: Long?,addUserIds:List<Long>?,delUserIds:List<Long>?,callback: IOnRequestCallback<FolderMemberList>){
        // Null member lists are passed into the model unchanged, and the server response arrives
        // as the updated FolderMemberList.
        val body = RequestBodyHelper.createJsonBody(FolderMembersUpdateModel(folderId,addUserIds,delUserIds))
        Net.getService(Service::class.java).updateFolderMemberList(body).compose(RxSchedulersHelper.network()).subscribe(UpdateFolderMemberListObserver(callback))
    }

    /* 获取根文件夹信息 */
    fun getRootFolderInfo(fileFolderId:Long,callback: IOnRequestCallback<RootFolderInfo>) {
        Net.getService(Service::class.java).getRootFolderInfo(fileFolderId).compose(RxSchedulersHelper.network())
                .subscribe(RootFolderInfoObserver(callback))
    }

    /* 移动文件和文件夹 */
    fun moveFileAndFolder(type:String?,destDir:Long?,rootParentId:Long?,dirs:List<Long>?,files:List<Long>?,callback: IOnRequestCallback<FilesAndFolders>){
        // Building the body inside flatMap means an exception while serializing reaches the
        // observer. Null dir or file lists are sent as empty lists.
        Observable.just(type).flatMap {
            val body = RequestBodyHelper.createJsonBody(MoveFileModel(destDir,rootParentId,dirs ?: ArrayList(),files ?: ArrayList()))
            // type is a String here, so it is compared with "3" and "2".
            if (type == 3.toString()||(it== 2.toString()&&BaseParameters.companyId==null)) {
                Net.getService(Service::class.java).movePersonalFileAndFolder(body)
            } else {
                Net.getService(Service::class.java).moveFileAndFolder(body)
            }
        }.compose(RxSchedulersHelper.network()).subscribe(MoveFileAndFolderObserver(callback))
    }


    /* 更新成员权限 */
    fun updateUserPower(folderId: Long?,userPowerList:List<FolderMembersPowerModel.UserPower>?,callback: IOnRequestCallback<BaseNetworkRequest>){
        val body = RequestBodyHelper.createJsonBody(FolderMembersPowerModel(folderId,userPowerList))
        Net.getService(Service::class.java).updateUserPower(body).compose(RxSchedulersHelper.network()).subscribe(UpdateUserPowerObserver(callback))
    }

    /* 搜索文件和文件夹 */
    fun searchFileFolder(keyId: Long?,name: String?,type: String?,rootParentId: Long?,callback: IOnRequestCallback<FilesAndFolders>){
        Observable.just(type).flatMap {
            // A null keyId falls back to the current BaseParameters.userId.
            val body = RequestBodyHelper.createJsonBody(FileSearchModel(keyId ?: BaseParameters.userId,name,type,rootParentId))
            if (type == 3.toString() || (it == 2.toString() && BaseParameters.companyId == null)) {
                Net.getService(Service::class.java).searchPersonalFileFolder(body)
            } else {
                Net.getService(Service::class.java).searchFileFolder(body)
            }
        }.compose(RxSchedulersHelper.network()).subscribe(SearchFileFolderObserver(callback))
    }

    /* 新建根文件夹 */
    fun createRootFolder(keyId: Long?,type: String?,name:String?,powerUserInfoList: List<RootFolderInfo.FolderMember>?,callback: IOnRequestCallback<BaseNetworkRequest>) {
        // The body always carries the current userId and companyId, and the member list is copied
        // into a mutable list.
        val body = RequestBodyHelper.createJsonBody(AddRootFileFolderModel(BaseParameters.userId,BaseParameters.companyId,keyId, type,name,powerUserInfoList?.toMutableList()))
        Net.getService(Service::class.java).addRootFolder(body).compose(RxSchedulersHelper.network())
                .subscribe(CreateRootFolderObserver(callback))
    }

    /* 新建子文件夹 */
    fun createChildFolder(keyId: Long?,type: String?,parentId: Long?,name:String?,rootParentId:Long?,callback: IOnRequestCallback<FilesAndFolders.Dir?>) {
        Observable.just(type).flatMap {
            val body = RequestBodyHelper.createJsonBody(FileFolderModel(BaseParameters.companyId,keyId,name,parentId,type))
            if (type == 3.toString() || (type == 2.toString() && BaseParameters.companyId == null)) {
                Net.getService(Service::class.java).newPersonalFolders(body)
            } else {
                // On the company path a null rootParentId is sent as 0.
                Net.getService(Service::class.java).newChildFolders(rootParentId ?: 0,body)
            }
        }.compose(RxSchedulersHelper.network())
                .subscribe(CreateChildFolderObserver(callback))
    }

    /* 获取文件和文件夹列表 */
    fun getFilesAndFolders(keyId: Long?, type: Int, parentId: Long = 0, rootParentId: Long = 0, callback: IOnRequestCallback<FilesAndFolders>) {
        Observable.just(type).flatMap {
            // The personal endpoint takes parentId, keyId and type, and ignores rootParentId.
            if (it == 3 || (type == 2&&BaseParameters.companyId==null)) {
                Net.getService(Service::class.java).personalFileAndFolder(parentId, keyId, type)
            } else {
                // keyId must be non-null on the company path.
                Net.getService(Service::class.java).getNewFilesAndFolders(keyId!!, type, parentId, rootParentId)
            }
        }.compose(RxSchedulersHelper.network()).subscribe(GetFilesAndFoldersObserver(callback))
    }

    /* 删除文件夹和文件 */
    fun deleteFileAndFolder(keyId: Long?, type: String?,
                            rootParentId: Long?, dirs: List<Long?>? = ArrayList<Long>(), files: List<Long?>? = ArrayList<Long>(),
                            callback: IOnRequestCallback<BaseNetworkRequest>) {
        Observable.just(type).flatMap {
            // The default empty lists apply only when the arguments are omitted. An explicit null
            // is passed into FileDelModel as is.
            val body = RequestBodyHelper.createJsonBody(FileDelModel(keyId, type, rootParentId, dirs, files))
            if (type == 3.toString() || (type == 2.toString() && BaseParameters.companyId == null)) {
                Net.getService(Service::class.java).deletePersonalFileAndFolder(body)
            } else {
                Net.getService(Service::class.java).deleteFileAndFolder(body)
            }
        }.compose(RxSchedulersHelper.network())
                .subscribe(DeleteFileAndFolderObserver(callback))
    }


    /**
     * Sends the file itself as multipart to the company endpoint. A file rejected by verifyFile is
     * reported through onFailure with code -1 and the message.
     */
    internal fun uploadFileToServer(file: File, type: Int, keyId: Long?,dirId: Long?,rootFolderId:Long?,callback: IOnRequestCallback<FileResponse>) {
        if (FileUtils.verifyFile(file, {
            callback.onFailure(-1, it)
        })) {
            val body = createMultipartBody(file, type, keyId,dirId)
            // When rootFolderId is null, nothing is sent and the callback is not called.
            rootFolderId?.let { rootId ->
                Net.getService(Service::class.java).uploadFile(rootId,body).compose(RxSchedulersHelper.network())
                        .subscribe({
                            callback.onSuccess(it)
                            body.parts()
                        }, { callback.onError(it) })
            }
        }
    }

    /**
     * Same as uploadFileToServer but without a root folder, posting to the user's own upload
     * endpoint.
     */
    internal fun uploadFileToServerSelf(file: File, type: Int, keyId: Long?,dirId: Long?,callback: IOnRequestCallback<FileResponse>) {
        if (FileUtils.verifyFile(file, {
            callback.onFailure(-1, it)
        })) {
            val body = createMultipartBody(file, type, keyId,dirId)
            Net.getService(Service::class.java).uploadFileSelf(body).compose(RxSchedulersHelper.network())
                    .subscribe({
                        callback.onSuccess(it)
                        body.parts()
                    }, { callback.onError(it) })
        }
    }

    /**
     * Uploads an attachment with no folderId part.
     */
    internal fun uploadEnclosureToServer(file: File, type: Int, keyId: Long?, callback: IOnRequestCallback<EnclosureResponse>) {
        if (FileUtils.verifyFile(file, {
            callback.onFailure(-1, it)
        })) {
            val body = createMultipartBody(file, type, keyId, null)
            Net.getService(Service::class.java).uploadEnclosure(body).compose(RxSchedulersHelper.network())
                    .subscribe({
                        callback.onSuccess(it)
                    }, { callback.onError(it) })
        } else {
            // When verifyFile returns false, the localized file-does-not-exist message is also
            // sent as a -1 failure.
            callback.onFailure(-1, Net.context.getString(R.string.file_does_not_exists))
        }
    }

    internal fun uploadCommonFileToServer(file: File, callback: IOnRequestCallback<CommonFileResponse>) {
        if (FileUtils.verifyFile(file, {
            callback.onFailure(-1, it)
        })) {
            val body = RequestBodyHelper.createFileBody(file)
            // The only part is named "file", with a UTF-8 URL-encoded file name and no type, owner
            // or company fields.
            val part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.name, "utf-8"), body)
            Net.getService(Service::class.java).uploadCommonFile(part)
                    .compose(RxSchedulersHelper.network())
                    .subscribe({
                        callback.onSuccess(it)
                    }, { callback.onError(it) })
        }
    }

    /* 重命名文件夹 */
    fun renameFolder(type:Int, folderId: Long?, folderName: String?,rootParentId:Long?, callback: IOnRequestCallback<BaseNetworkRequest>) {
        Observable.just(type).flatMap {
            val body = RequestBodyHelper.createJsonBody(UpdateFileFolderNameModel(folderId,folderName,rootParentId))
            // Uses the same personal-or-company test as the other operations, here on the Int
            // type.
            if (it == 3 || (it == 2&&BaseParameters.companyId==null)) {
                Net.getService(Service::class.java).updatePersonalFolder(body)
            } else {
                Net.getService(Service::class.java).updateFileFolders(body)
            }
        }.compose(RxSchedulersHelper.network())
                .subscribe(RenameFolderObserver(callback))
    }


    /* 重命名文件 */
    fun renameFile(type:Int, id: Long?, fileName: String,rootFolderId:Long, callback: IOnRequestCallback<FilesAndFolders.File>) {
        // The boolean is only a carrier, so the body is built inside the stream and serialization
        // errors reach RenameFileObserver.
        Observable.just(true).flatMap {
            val body = RequestBodyHelper.createJsonBody(FileNameModel(id,fileName,rootFolderId))
            if (type == 3 || (type == 2&&BaseParameters.companyId==null)) {
                Net.getService(Service::class.java).updatePersonalFilesName(body)
            } else {
                Net.getService(Service::class.java).updateFilesName(body)
            }
        }.compose(RxSchedulersHelper.network())
                .subscribe(RenameFileObserver(callback))
    }

    /* 创建文件上传body */
    private fun createMultipartBody(file: File, type: Int, keyId: Long?, dirId: Long?,loadingListener: ProgressRequestBody.LoadingListener? = null): MultipartBody {
        // The file body is wrapped for progress reporting only when a listener is given, and the
        // uploaders above call this without one.
        val requestBody = if (loadingListener != null) {
            val body = RequestBodyHelper.createFileBody(file)
            RequestBodyHelper.createProgressBody(body, loadingListener)
        } else {
            RequestBodyHelper.createFileBody(file)
        }
        // The file name is URL-encoded, so "a b.pdf" is sent as "a+b.pdf".
        val part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.name, "utf-8"), requestBody)
        // Parts go in this order: file, type, then keyId, folderId (from dirId), mimetype,
        // createBy and companyId. Each of the last five is added only when its value is non-null.
        return MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(part)
                .addPart(RequestBodyHelper.createPart("type", type))
                .apply {
                    keyId?.let {
                        addPart(RequestBodyHelper.createPart("keyId", keyId))
                    }
                    dirId?.let {
                        addPart(RequestBodyHelper.createPart("folderId", dirId))
                    }
                    file?.let {
                        Log.e("mimeType", "type:${FileUtils.getMimeType(file)}")
                        addPart(RequestBodyHelper.createPart("mimetype", FileUtils.getMimeType(file)))
                    }
                    BaseParameters.userId?.let {
                        addPart(RequestBodyHelper.createPart("createBy", it))
                    }
                    BaseParameters.companyId?.let {
                        addPart(RequestBodyHelper.createPart("companyId", it))
                    }
                }
                .build()
    }

    /**
     * 往服務器推送七牛上传資料
     */
    fun doUploadFileModelToServer(keyId: Long?, dirId: Long?, rootFolderId:Long?,
                                  type: Int, qiNiuDataModel: QiNiuDataModel, callback: IOnRequestCallback<FileResponse>) {
        // Registers a file that was already uploaded to Qiniu by building a FileModel from the
        // QiNiuDataModel fields. It uses the same personal-or-company routing as syncUpToServer,
        // and a null rootFolderId is sent as 0.
        Observable.just(type).flatMap {
            val fileModel = FileModel(qiNiuDataModel.md5, qiNiuDataModel.cdnBucket, qiNiuDataModel.cdnKey, qiNiuDataModel.mimeType,
                    qiNiuDataModel.name, type, qiNiuDataModel.url, qiNiuDataModel.downloadUrl, BaseParameters.companyId, null, keyId, dirId)
            fileModel.size = qiNiuDataModel.size
            val body = RequestBodyHelper.createJsonBody(fileModel)
            if (type == 3 || (type == 2&&BaseParameters.companyId==null)) {
                Net.getService(Service::class.java).uploadQiNiuPersonalFileModel(body)
            } else {
                Net.getService(Service::class.java).uploadQiNiuFileModel(rootFolderId?:0,body)
            }
        }.compose(RxSchedulersHelper.network())
                .subscribe(UploadFileModelObserver(callback))
    }

}
