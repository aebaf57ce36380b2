/*
 * Opens the single task folder pDir inside project projectId. getFolders builds a synthetic first
 * level holding only pDir, shows it, and then loads pDir's contents, so browsing starts at depth
 * 2. Going back and choosing position 0 never return to the synthetic level: going back at depth 2
 * returns false, and position 0 closes the screen. Deleting, exiting or renaming the root folder
 * reports an OK result to the caller.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.parameters.BaseParameters

/**
 * task folder
 */
class FileByTaskPresenter(
    view: FileContract.View,
    projectId: Long,
    pDir: FilesAndFolders.Dir?
) : FilePresenter(
    view,
    2
) {
    val projectId = projectId
    private val pDir = pDir

    /**
     * A null companyId counts as personal mode. This forces rootFolderPower to 0 and makes the
     * third status flag false.
     */
    private fun isPersonal() = BaseParameters.companyId == null
    /**
     * 是否是二级目录
     */
    private fun getPathLv2() = dataList.size == 2

    override fun getFilesAndFoldersByPosition(position: Int) {
        // Position 0 is the synthetic level that holds only pDir, so choosing it closes the view
        // instead of navigating.
        if (position == 0) {
            view.onFinish()
            return
        }
        super.getFilesAndFoldersByPosition(position)
    }

    override fun goBack(): Boolean {
        // At depth 2 the only level behind is the synthetic one, so false is returned instead of
        // stepping back.
        if (getPathLv2()) {
            return false
        }

        return super.goBack()
    }

    override fun getFolders() {
        dataList.clear()
        dirIdList.clear()

        val dirs = arrayListOf(pDir)
        val files = arrayListOf<FilesAndFolders.File>()
        val data = FilesAndFolders.Data(dirs, files, 0, null)
        dataList.add(data)
        dirIdList.add(null)
        view.refreshPageStatus(obtainStatus())
        view.onGetFilesAndFoldersSuccess(data, true)
        // Must come after the synthetic level is added, because getChildrenFile fetches pDir's
        // content as the next level.
        getChildrenFile(pDir?.id, pDir?.name)
    }

    override fun fileDataPreData(
        t: FilesAndFolders,
        addOrRefresh: Boolean,
        parentId: Long?
    ): FilesAndFolders.Data? {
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

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {
        // Every level opened takes its power from pDir, not from the tapped folder.
        rootFolderPower = if (isPersonal()) 0 else pDir?.powerType
        getData(parentId, parentFolderName, true, obtainKeyId())
    }

    override fun obtainStatus(): FilePageStatus {
        return FilePageStatus(
            isPower(),
            false,
            if (isPersonal()) false else getPathLv2(),
            true,
            true,
            isPower(),
            false,
            rootFolderPower ?: 2
        )
    }

    override fun obtainKeyId() = projectId

    override fun getRootDirId(): Long? {
        return pDir?.id
    }

    override fun updateSelfPower(selfPower: Int?) {

        getParentDir()?.powerType = selfPower
        rootFolderPower = selfPower
        view.refreshPageStatus(obtainStatus())
    }

    override fun delRootFolderSuccess(folderId: Long?) {
        // The task folder itself is gone, so the screen closes with an OK result.
        view.setResultOk()
        view.onFinish()
    }

    override fun exitRootFolderSuccess(folderId: Long?) {
        view.setResultOk()
        view.onFinish()
    }

    override fun rootFolderNameChange(folderId: Long?, newName: String?) {
        view.setResultOk()
        refresh()
    }

}
