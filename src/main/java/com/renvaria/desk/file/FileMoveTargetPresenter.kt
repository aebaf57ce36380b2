/*
 * Drives a picker for choosing where to move the files and folders held in arg. Each successful
 * directory fetch pushes the response data onto dataList and the requested parent id onto
 * dirIdList, so index i in both lists describes the same directory. Breadcrumb jumps and goBack
 * trim both lists together, and moveCurrentDir targets the deepest id. The first load must have
 * succeeded before isMove, currentFiles or moveCurrentDir are used, because last() throws on an
 * empty list.
 */
package com.renvaria.desk.file

import android.util.Log
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FileArgumentModel

class FileMoveTargetPresenter(
    private val view: FileMoveTargetContract.View,
    private val arg: FileArgumentModel
) : FileMoveTargetContract.Presenter {

    /**
     * Stack of loaded directory contents, with the root first; an entry may be null when a
     * response carried no data.
     */
    private val dataList: ArrayList<FilesAndFolders.Data?> = ArrayList()
    private val dirIdList: ArrayList<Long?> = arrayListOf()


    /**
     * Compares the shown directory's id with the source parent. With parentId 5 and shown
     * directory id 5 the result is false, because the items would stay where they are; a null
     * parentId always counts as a move.
     */
    override val isMove: Boolean get() {
        val targetDirId = dataList.last()?.id ?: 0
        return arg.parentId == null || arg.parentId != targetDirId
    }

    /**
     * Tells whether dirId belongs to one of the folders being moved; a null id or a null dirs list
     * gives false.
     */
    override fun isMoveDir(dirId: Long?): Boolean {
        return if (dirId == null) {
            false
        } else {
            arg.dirs?.any { it?.id == dirId } ?: false
        }
    }

    override fun moveCurrentDir() {
        // Sends the requested id of the deepest directory as the destination, which for the root
        // level is arg.rootDirId and may be null. Only success is handled, and arg is passed back
        // to the view with target set to the response data.
        FileInterface.moveFileAndFolder(
            arg.type,
            dirIdList.last(),
            arg.rootDirId,
            arg.dirs?.mapNotNull { it?.id },
            arg.files?.mapNotNull { it?.id },
            object : IOnRequestCallback<FilesAndFolders> {
                override fun onSuccess(t: FilesAndFolders) {
                    arg.target = t.data
                    view.onMoveSuccess(arg)
                }
            })
    }

    //这里用于修改目标位置已存在文件的文件名
    private fun modifyDuplicateName(arg: FileArgumentModel, dest: FilesAndFolders.Data?) {
        val fileNameArr = dest?.files?.mapTo(ArrayList()) { it?.name }
        val files = arg.files
        val folderNameArr = dest?.dirs?.mapTo(ArrayList()) { it?.name }
        val folders = arg.dirs
        //先修改文件夹,再修改文件,(fileNameArr,folderNameArr,用于每次循环后更新)
        if (folderNameArr != null) {
            folders?.forEach { folder -> folder?.name?.let { folder.name = obtainNewFile(it, folderNameArr) } }
        }
        if (fileNameArr != null) {
            files?.forEach { file -> file?.name?.let { file.name = obtainNewFile(it, fileNameArr) } }
        }
    }


    //这个方法能直接修改nameArr,返回的是修改后名称
    private fun obtainNewFile(filename: String, filterNames: ArrayList<String?>): String {
        //这里只有判断有没有重复名称,有重复就自动修改名称(加后缀)
        val index = filename.lastIndexOf(".")
        val name = if (index == -1) filename else filename.substring(0, index)
        val suffix = if (index == -1) "" else filename.substring(index, filename.length)
        var filename2 = filename
        var i = 0
        while (filterNames.contains(filename2)) {
            i++
            filename2 = "$name($i)$suffix"
        }
        filterNames.add(filename2)
        return filename2//把这个作为新的文件名,返回
    }

    /**
     * data of the currently shown directory
     */
    override val currentFiles: FilesAndFolders.Data? get() {
        return dataList.last()
    }

    override fun getFilesAndFolders() {
        getData(arg.rootDirId, null)
    }

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {
        getData(parentId, parentFolderName)
    }

    /**
     * A null parentFolderName marks the root load and decides which view callback runs. A null
     * parentId, rootDirId or type is sent as 0, 0 or -1, while dirIdList keeps parentId unchanged.
     * A failed request pushes nothing, so the two lists stay aligned.
     */
    private fun getData(parentId: Long?, parentFolderName: String?) {
        FileInterface.getFilesAndFolders(
            arg.keyId,
            arg.type?.toInt() ?: -1,
            parentId ?: 0,
            arg.rootDirId ?: 0,
            object : IOnRequestCallback<FilesAndFolders> {
                override fun onSuccess(t: FilesAndFolders) {
                    dataList.add(t.data)
                    dirIdList.add(parentId)
                    if (parentFolderName == null) {
                        view.onGetFilesAndFoldersSuccess(t)
                    } else {
                        view.onGetChildrenFileSuccess(t, parentFolderName, parentId)
                    }
                    Log.e("TAG", dirIdList.toString())
                }
            }
        )
    }

    /**
     * Keeps entries 0 through position and drops the deeper ones: with four levels and position 1,
     * two entries remain. position must be below the list size.
     */
    override fun getFilesAndFoldersByPosition(position: Int) {
        val data = dataList[position]
        dataList.subList(position + 1, dataList.size).clear()
        dirIdList.subList(position + 1, dirIdList.size).clear()
        view.onGetFilesAndFoldersByPosition(data, position)
    }

    /**
     * go back to the parent directory
     */
    override fun goBack(): Boolean {
        // The root entry is never popped, and false tells the caller there was nothing left to go
        // back to.
        if (dataList.size > 1) {
            //because dataList had size=1 data
            dataList.removeAt(dataList.lastIndex)
            dirIdList.removeAt(dirIdList.lastIndex)
            view.onGoBack(dataList.last())
            return true
        }
        return false
    }
}
