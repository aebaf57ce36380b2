/*
 * Lists a user's personal files under the fixed keyId given at construction. dataList holds one
 * Data entry per opened folder, and dirIdList holds the matching parent id at the same position.
 * Loading starts at the root, which has parent null and root dir id 0, and the page status is
 * always the same fixed set of flags.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders

/**
 * 个人文件
 */
class FileByPersonalPresenter(
    view: FileContract.View,
    keyId: Long
) : FilePresenter(view, 3) {
    val keyId = keyId

    override fun fileDataPreData(
        t: FilesAndFolders,
        addOrRefresh: Boolean,
        parentId: Long?
    ): FilesAndFolders.Data? {
        // When addOrRefresh is false, the fetched dirs and files replace those of the level in
        // dataList whose id equals parentId, and that level's list is cleared. Otherwise the
        // result becomes a new level, so dataList and dirIdList always grow together.
        if (!addOrRefresh) {
            val parentData = dataList.find { it?.id == parentId }
            parentData?.dirs = t.data?.dirs
            parentData?.files = t.data?.files
            parentData?.list = null
        } else {
            dataList.add(t.data)
            dirIdList.add(parentId)
        }
        return t.data
    }

    override fun getFolders() {
        view.refreshPageStatus(obtainStatus())
        rootFolderPower = 0
        getData(null, null, true, obtainKeyId())
    }

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {

        getData(parentId, parentFolderName, true, obtainKeyId())
    }

    override fun obtainStatus(): FilePageStatus {
        return FilePageStatus(
            true,
            false,
            false,
            true,
            true,
            true,
            false,
            0
        )
    }

    override fun obtainKeyId(): Long {

        return keyId
    }

    override fun getRootDirId(): Long? {

        return 0L
    }

    override fun exitRootFolderSuccess(folderId: Long?) {
        // With exactly two levels open, one level is dropped before the refresh. The folderId
        // itself is not checked.
        if (dataList.size == 2) goBack()
        refresh()
    }

    override fun delRootFolderSuccess(folderId: Long?) {
        if (dataList.size == 2) goBack()
        refresh()
    }

    override fun rootFolderNameChange(folderId: Long?, newName: String?) {

    }

    override fun updateSelfPower(selfPower: Int?) {
    }
}
