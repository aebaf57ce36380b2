/*
 * Runs the folder settings requests through FileInterface and passes each successful result to the
 * view. getFolderInfo fills the folderInfo cache. The member update, selfPower, getMemberList,
 * getCacheFolderInfo and setFolderName calls then read or change that cache, so they return null
 * or do nothing until getFolderInfo has succeeded.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.FolderMemberList
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import org.norridor.net.base.BaseNetworkRequest

class FolderSettingsPresenter(
    private val view: FolderSettingsContract.View,
    private val type: String?,
    private val folderId: Long?,
    private val projectId: Long?
) : FolderSettingsContract.Presenter {

    /**
     * Folder data from the last successful getFolderInfo, shared by every method that reads folder
     * state.
     */
    private var folderInfo: RootFolderInfo.Data? = null
    /**
     * Memoized power type of the current user, rebuilt from folderInfo when null.
     */
    private var selfPower: Int? = null

    fun getProjectId(): Long? {
        return projectId
    }

    override fun getFolderInfo() {
        // A null folderId is sent as -1.
        FileInterface.getRootFolderInfo(folderId ?: -1L, object : IOnRequestCallback<RootFolderInfo> {

            override fun onSuccess(t: RootFolderInfo) {
                // Cleared so the next selfPower call reads the new member list instead of the old
                // one.
                selfPower = null
                folderInfo = t.data
                view.onGetFolderInfoSuccess(t.data)
            }
        })
    }

    override fun updateMemberList(memberList: ArrayList<CompanyStructure.Member>?) {
        val addUser = ArrayList<Long?>()
        // Existing members minus self and admin; whatever is left after matching the new list gets removed
        val floaterUser = if (folderInfo == null || folderInfo?.powerUserInfoList == null) {
            null
        } else {
            folderInfo?.powerUserInfoList?.map { it?.id }?.toMutableList()
        }
        floaterUser?.remove(BaseParameters.userId)
        floaterUser?.remove(folderInfo?.adminId ?: null)
        // Example: cached members self, admin, 5 and 6 leave floaterUser as 5 and 6; a new list of
        // 5 and 7 matches 5, adds 7, and leaves 6 to be removed.
        memberList?.forEach {
            // Each match removes one entry, so a user listed twice in memberList is added on its
            // second occurrence.
            val index = floaterUser?.indexOf(it.userId) ?: -1
            if (index == -1) {
                addUser.add(it.userId)
            } else {
                floaterUser?.removeAt(index)
            }
        }
        FileInterface.updateFolderMemberList(
            folderId ?: -1L,
            addUser.filterNotNull(),
            floaterUser?.filterNotNull(),
            object : IOnRequestCallback<FolderMemberList> {

                override fun onSuccess(t: FolderMemberList) {
                    // The server's returned list replaces the cached one, but the selfPower memo
                    // is kept.
                    folderInfo?.powerUserInfoList = t.data
                    view.onUpdateMemberListSuccess(folderInfo?.powerUserInfoList)
                }
            })
    }

    override fun exitFileFolder() {
        FileInterface.exitFileFolder(folderId ?: -1L, object : IOnRequestCallback<BaseNetworkRequest> {

            override fun onSuccess(t: BaseNetworkRequest) {
                view.onExitFileFolderSuccess()
            }
        })
    }

    override fun deleteFolder() {
        // Chooses the owner id by type: "1" uses the company id, "2" the constructor's project id,
        // and any other value, including null, the current user id.
        val projectId = when (type) {
            "1" -> BaseParameters.companyId
            "2" -> projectId
            else -> BaseParameters.userId
        }
        FileInterface.deleteFileAndFolder(
            projectId,
            type,
            0L,
            arrayListOf(folderId),
            ArrayList(),
            object : IOnRequestCallback<BaseNetworkRequest> {

                override fun onSuccess(t: BaseNetworkRequest) {
                    view.onDeleteSuccess()
                }
            })
    }

    override fun getCacheFolderInfo(): RootFolderInfo.Data? {
        return folderInfo
    }

    override fun setFolderName(folderName: String?) {
        // Only the cached copy changes; no request is sent.
        folderInfo?.fileFolderName = folderName
    }

    override fun selfPower(): Int? {
        // A null result (no folder info, or the current user isn't listed) is not memoized, so it
        // is looked up again on the next call.
        if (selfPower == null) {
            selfPower = if (folderInfo == null || folderInfo?.powerUserInfoList == null) {
                null
            } else {
                folderInfo?.powerUserInfoList?.find { it?.id == BaseParameters.userId }
            }?.powerType
        }
        return selfPower
    }

    override fun getMemberList(): ArrayList<CompanyStructure.Member>? {
        // Copies only id, name, avatar and power type into each Member; null entries stay null in
        // the result.
        return if (folderInfo == null || folderInfo?.powerUserInfoList == null) {
            null
        } else {
            folderInfo?.powerUserInfoList?.map {
                it?.let { folderMember ->
                    CompanyStructure.Member(
                        folderMember.id,
                        null,
                        null,
                        folderMember.name,
                        null,
                        folderMember.avatar,
                        null,
                        null,
                        folderMember.powerType
                    )
                }
            }
        } as ArrayList<CompanyStructure.Member>?
    }
}
