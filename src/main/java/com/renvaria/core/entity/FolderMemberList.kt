/*
 * Gson-mapped response carrying a nullable list of RootFolderInfo.FolderMember entries under data.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class FolderMemberList(@SerializedName(value = "data") var data: List<RootFolderInfo.FolderMember>?): BaseNetworkRequest()
