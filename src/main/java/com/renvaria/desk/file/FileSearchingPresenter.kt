/*
 * Runs the file search screen's requests through FileInterface and reports each success to the
 * view. Searches and folder fetches also push their data onto dataList, which works as a
 * navigation stack. A search clears the stack, so its result sits at index 0. Each opened folder
 * appends one level, and going back to a position trims every deeper level. Renames and deletes
 * only send the list position back and leave the stack as it is.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import org.norridor.net.base.BaseNetworkRequest

class FileSearchingPresenter(
    private val view: FileSearchingContract.View,
    private val keyId: Long?,
    private val type: Int,
    val selfPower: Int,
    private val rootDirId: Long?

) : FileSearchingContract.Presenter {

    /**
     * Index 0 holds the latest search result, and each later index holds one opened folder level.
     */
    private val dataList = ArrayList<FilesAndFolders.Data?>()

    /**
     * Kept so that refresh can repeat the last query.
     */
    private var searContent: String? = null

    override fun searchFilesAndFolders(content: String?) {
        // Clearing first makes this search's result index 0 of the stack.
        dataList.clear()
        searContent = content
        FileInterface.searchFileFolder(keyId,content,type.toString(),
            rootDirId,object : IOnRequestCallback<FilesAndFolders> {
                override fun onSuccess(result: FilesAndFolders) {
                    dataList.add(result.data)
                    view.onGetFilesAndFoldersSuccess(result)
                }
            })
    }

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {
        // A null keyId falls back to BaseParameters.userId, and a null parent or root id falls
        // back to 0. The search passes keyId and rootDirId unchanged.
        FileInterface.getFilesAndFolders(
            keyId ?: BaseParameters.userId,
            type,
            parentId ?: 0,
            rootDirId ?: 0,
            object : IOnRequestCallback<FilesAndFolders> {
                override fun onSuccess(result: FilesAndFolders) {
                    dataList.add(result.data)
                    view.onGetChildrenFileSuccess(result,parentFolderName)
                }
            }
        )
    }

    override fun getFilesAndFoldersByPosition(position: Int) {
        val filesAndFolders = dataList[position]
        view.onGetFilesAndFoldersByPosition(filesAndFolders,position)
        // With 3 levels and position 0, this removes index 2 and then index 1, leaving only the
        // search result. An out-of-range position throws at dataList[position] before the view is
        // told.
        while (dataList.size > position + 1) {
            dataList.removeAt(dataList.size - 1)
        }
    }

    override fun refresh() {
        // Repeating the search also resets the stack to a single level.
        searchFilesAndFolders(searContent)
    }

    override fun renameFolders(dir: FilesAndFolders.Dir, position: Int) {
        FileInterface.renameFolder(
            type,
            dir.id,
            dir.name,
            rootDirId,
            object : IOnRequestCallback<BaseNetworkRequest>{
                override fun onSuccess(result: BaseNetworkRequest) {
                    view.onRenameSuccess(position)
                }
            }
        )
    }

    override fun deleteFile(id: Long?, position: Int) {
        // The id goes in the second id list with an empty first list, and deleteFolder swaps the
        // two.
        FileInterface.deleteFileAndFolder(
            keyId ?: BaseParameters.userId,
            type.toString(),
            rootDirId,
            ArrayList(),
            listOf(id),
            object : IOnRequestCallback<BaseNetworkRequest>{
                override fun onSuccess(result: BaseNetworkRequest) {
                    view.onDeleteSuccess(position)
                }
            }
        )
    }

    override fun deleteFolder(id: Long?, position: Int) {
        FileInterface.deleteFileAndFolder(
            keyId ?: BaseParameters.userId,
            type.toString(),
            rootDirId,
            listOf(id),
            ArrayList(),
            object : IOnRequestCallback<BaseNetworkRequest>{
                override fun onSuccess(result: BaseNetworkRequest) {
                    view.onDeleteSuccess(position)
                }
            }
        )
    }

    override fun renameFile(file: FilesAndFolders.File, position: Int) {
        // A null name is sent as an empty string, and a null rootDirId as 0.
        FileInterface.renameFile(type,file.id,file.name ?: ""
        , rootDirId ?: 0,
            object : IOnRequestCallback<FilesAndFolders.File>{
                override fun onSuccess(result: FilesAndFolders.File) {
                    view.onRenameFileSuccess(position,result)
                }
            })
    }


}
