/*
 * A presenter for browsing company files under one fixed keyId. dataList works as a stack of
 * loaded directory levels: size 1 is the root listing, size 2 is inside a root folder, and larger
 * sizes are deeper. dirIdList records the parent id of each pushed level. The permission of the
 * root folder being entered is captured at the root level and feeds obtainStatus and the rename,
 * exit and delete handlers.
 */
package com.renvaria.desk.file

import android.util.Log
import com.renvaria.core.entity.FilesAndFolders

class FileByCompanyPresenter(view: FileContract.View, val keyId: Long) : FilePresenter(view, 1) {

    /**
     * Each depth flag is derived only from the size of the level stack.
     */
    private val pathLvRoot get() = dataList.size == 1//一级目录
    private val pathLv2 get() = dataList.size == 2//二级目录
    private val childPath get() = dataList.size > 1//子目录

    /**
     * When addOrRefresh is false, this reloads in place the level whose id equals parentId by
     * replacing its dirs and files and clearing list. When it is true, it pushes a new level along
     * with its parentId. Either way it returns the response data.
     */
    override fun fileDataPreData(t: FilesAndFolders, addOrRefresh: Boolean, parentId: Long?): FilesAndFolders.Data? {
        if (!addOrRefresh) {
            val data = dataList.find { it?.id == parentId }
            data?.dirs = t.data?.dirs
            data?.files = t.data?.files
            data?.list = null
        } else {
            dataList.add(t.data)
            dirIdList.add(parentId)
        }
        return t.data
    }

    override fun getFolders() {
        // Both stacks are emptied so the root load starts again at depth 1.
        dataList.clear()
        dirIdList.clear()
        getData(null, null, true, obtainKeyId())
    }

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {
        // This runs before loading, so it still reads the level the user clicked from.
        setupRootPower(parentId)
        getData(parentId, parentFolderName, true, obtainKeyId())
    }

    /**
     * At the root level the first flag is always true. In child levels that flag and the sixth
     * flag follow isPower. The root folder permission falls back to 2 when unset.
     */
    override fun obtainStatus(): FilePageStatus {
        return FilePageStatus(
                if (childPath) isPower() else true,
                pathLvRoot,
                pathLv2,
                childPath,
                childPath,
                childPath && isPower(),
                pathLvRoot,
                this.rootFolderPower ?: 2)
    }

    override fun obtainKeyId(): Long = keyId

    /**
     * Only at the root does this look up the clicked folder's powerType among the root dirs. At
     * deeper levels the previously captured value is kept.
     */
    private fun setupRootPower(dirId: Long?) {
        if (pathLvRoot) {
            Log.e("TAG", "设置权限")
            val data = dataList.last()
            val data1 = data?.dirs?.find { it?.id == dirId }?.powerType
            this.rootFolderPower = data1
        }
    }

    /**
     * Index 1 is the first level below the root, meaning the contents of the entered root folder.
     * At the root this returns -1.
     */
    override fun getRootDirId(): Long? = if (childPath) {
        dataList[1]?.id
    } else -1

    /**
     * At the root level this reloads the listing. Deeper down it updates the parent dir and the
     * cached root permission, then redraws the page status without a reload.
     */
    override fun updateSelfPower(selfPower: Int?) {
        if (pathLvRoot) {//一级目录
            refresh()
        } else {
            getParentDir()?.powerType = selfPower
            this.rootFolderPower = selfPower
            view.refreshPageStatus(obtainStatus())
        }
    }

    override fun exitRootFolderSuccess(folderId: Long?) {
        // At level 2 the user is inside the folder that was just left or deleted, so the presenter
        // steps back to the root listing before refreshing.
        if (pathLv2) {
            goBack()
        }
        refresh()
    }

    override fun delRootFolderSuccess(folderId: Long?) {
        if (pathLv2) {
            goBack()
        }
        refresh()
    }

    override fun rootFolderNameChange(folderId: Long?, newName: String?) {
        // The folder is renamed in the root listing, dataList[0], before the refresh.
        dataList[0]?.dirs?.find { it?.id == folderId }?.name = newName
        refresh()
    }
}
