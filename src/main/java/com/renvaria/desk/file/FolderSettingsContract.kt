/*
 * Declares the two sides of a folder settings screen: the presenter runs the folder requests and
 * exposes cached folder state, and it reports each successful request back through the matching
 * View callback.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.RootFolderInfo

interface FolderSettingsContract {

    interface View {

        fun onGetFolderInfoSuccess(folderInfo: RootFolderInfo.Data?)

        fun onUpdateMemberListSuccess(memberList: List<RootFolderInfo.FolderMember?>?)

        fun onExitFileFolderSuccess()

        fun onDeleteSuccess()
    }

    interface Presenter {

        fun getFolderInfo()

        /**
         * Takes the full desired member list rather than separate additions and removals.
         */
        fun updateMemberList(memberList: ArrayList<CompanyStructure.Member>?)

        fun exitFileFolder()

        fun deleteFolder()

        fun getCacheFolderInfo(): RootFolderInfo.Data?

        fun setFolderName(folderName: String?)

        fun selfPower(): Int?

        fun getMemberList(): ArrayList<CompanyStructure.Member>?

    }
}
