/*
 * Browses company projects as a folder tree. The first level is a synthetic list built from the
 * project list service, and tapping a project loads that project's root (dir 0) keyed by the
 * project's id. dataList and dirIdList grow in step, and their size gives the depth: 1 is the
 * project list, 2 a project root, 3 a first-level folder, and more a subfolder. Depth and
 * rootFolderPower decide the page status flags and how root-folder deletion, exit, rename and
 * power changes are handled.
 */
package com.renvaria.desk.file

import android.util.Log

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import io.reactivex.disposables.Disposable

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * 项目
 */
class FileByProjectPresenter(view: FileContract.View) : FilePresenter(view, 2) {
    /**
     * Set by getChildrenFile when a project is tapped, and -1 until then. obtainKeyId returns this
     * value, so it must be set before getData is called.
     */
    var projectId: Long = -1
    var projectName: String = ""

    private fun getPathLvRoot() = dataList.size == 2

    /**
     * 项目列表
     */
    private fun isProjectList() = dataList.size == 1

    /**
     * 项目目录(一级目录)
     */
    private fun getPathLv2() = dataList.size == 3

    /**
     * 项目子目录
     */
    private fun isChildPath() = dataList.size > 2


    override fun getFolders() {
        // Any previous tree is dropped, so the project list always becomes level 0. The Disposable
        // is held in compositeDisposable from onStart and removed in onComplete.
        dataList.clear()
        dirIdList.clear()

        Net.getService(Service::class.java).getProjectList(null, BaseParameters.companyId, 1, 99999)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<ProjectList>() {
                lateinit var disposable: Disposable

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    disposable = d
                    compositeDisposable.add(disposable)
                }

                override fun onComplete() {
                    super.onComplete()
                    compositeDisposable.remove(disposable)

                }

                override fun onSuccess(t: ProjectList) {
                    // Each project becomes a Dir whose id and keyId are both the project id, with
                    // type "2". getChildrenFile later reads keyId back as the project id.
                    val dirs = t.data?.rows
                        ?.map { details ->
                            FilesAndFolders.Dir(
                                details?.id,
                                details?.createDate,
                                details?.updateDate,
                                details?.name,
                                null,
                                2.toString(),
                                details?.id,
                                null,
                                null,
                                null,
                                null
                            )
                        }

                    val data = FilesAndFolders.Data(dirs, null, 0, null)
                    val folders = FilesAndFolders(data)
                    dataList.add(folders.data)
                    // The project list has no parent, so its dirIdList entry is null.
                    dirIdList.add(null)
                    view.refreshPageStatus(obtainStatus())
                    view.onGetFilesAndFoldersSuccess(folders.data, true)
                    Log.e("TAG", dirIdList.toString())
                }
            })
    }

    override fun fileDataPreData(
        t: FilesAndFolders,
        addOrRefresh: Boolean,
        parentId: Long?
    ): FilesAndFolders.Data? {
        var parentDirId = parentId
        if (!addOrRefresh) {
            // A project root is fetched as dir 0 but stored under the project id. On a refresh at
            // depth 2, the result is relabelled and looked up by projectId. For example, project
            // 42's root is found as the level with id 42, whatever parentId arrived.
            if (getPathLvRoot()) {
                t.data?.name = projectName
                t.data?.id = projectId
                parentDirId = projectId
            }

            val parentData = dataList.find { it?.id == parentDirId }
            parentData?.dirs = t.data?.dirs
            parentData?.files = t.data?.files
            parentData?.list = null
        } else {
            // A level added directly after the project list is that project's root, so it takes
            // the project's name and id. This lets the path show the project and lets later
            // refreshes find the level.
            if (isProjectList()) {
                t.data?.name = projectName
                t.data?.id = projectId
            }
            dataList.add(t.data)
            dirIdList.add(parentDirId)
        }
        return t.data
    }

    override fun getChildrenFile(parentId: Long?, parentFolderName: String?) {
        var parentId = parentId
        // Runs before the depth changes, so at a project root it reads the power of the folder
        // being opened.
        setupRootPower(parentId)
        if (isProjectList()) {
            // Matches by the tapped project's id, so projects sharing a name stay distinct.
            dataList[0]?.apply {
                /**
                 * 获取当前目录下的项目
                 *
                 */
                val foundDir = this.dirs
                    ?.find { it?.id == parentId }

                if (foundDir != null) {
                    foundDir.keyId?.apply {
                        projectName = parentFolderName ?: ""
                        projectId = this
                    }
                }
            }
            // Projects are opened at their root, so the request uses parent 0 with keyId set to
            // the tapped project's id. If no project matches, projectId keeps its previous value.
            parentId = 0
        }


        getData(parentId, parentFolderName, true, obtainKeyId())
    }

    override fun obtainStatus(): FilePageStatus {

        // The flags follow depth. For example, the first flag is true at depth 2, follows
        // isPower() at depth 3 or more, and is false in the project list. The last value falls
        // back to 2 when rootFolderPower is null.
        return FilePageStatus(
            if (getPathLvRoot()) true else if (isChildPath()) isPower() else false,
            getPathLvRoot(),
            getPathLv2(),
            isChildPath(),
            dataList.size > 1,
            isChildPath() && isPower(),
            getPathLvRoot(),
            rootFolderPower ?: 2
        )
    }

    override fun obtainKeyId() = projectId


    /**
     * Only acts at a project root. It looks up dirId among the last level's dirs and stores that
     * dir's powerType, which is null when no dir matches.
     */
    private fun setupRootPower(dirId: Long?) {
        if (getPathLvRoot()) {
            val rootPower = (dataList.last() as FilesAndFolders.Data?)
                ?.dirs
                ?.find { it?.id == dirId }
                ?.powerType
            rootFolderPower = rootPower
        }
    }

    override fun getRootDirId(): Long? {
        // dirIdList[2] is the parent id recorded for depth 3, which is the id of the first-level
        // folder opened inside the project. The result is -1 when no such folder is open.
        return if (dirIdList.size > 2) dirIdList[2] else -1
    }

    override fun updateSelfPower(selfPower: Int?) {
        // At a project root the change concerns a listed folder, so the listing is reloaded.
        // Deeper down, the open parent dir and rootFolderPower take the new value and the flags
        // are recomputed.
        if (getPathLvRoot()) {
            refresh()
        } else {
            getParentDir()?.powerType = selfPower
            rootFolderPower = selfPower
            view.refreshPageStatus(obtainStatus())
        }
    }

    override fun delRootFolderSuccess(folderId: Long?) {
        // At depth 3 the user is inside the first-level folder that was removed, so one level is
        // dropped before refreshing.
        if (getPathLv2()) goBack()
        refresh()
    }

    override fun exitRootFolderSuccess(folderId: Long?) {
        if (getPathLv2()) goBack()
        refresh()
    }

    override fun rootFolderNameChange(folderId: Long?, newName: String?) {
        (dataList[1] as FilesAndFolders.Data?)
            ?.dirs
            ?.find { it?.id == folderId }
            ?.apply { this.name = newName }
        refresh()
    }

}
