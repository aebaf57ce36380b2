/*
 * Wraps the FilesAndFolders.Dir that a reply carries under "data"; the field is nullable, so it
 * can be null.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.FilesAndFolders

import org.norridor.net.base.BaseNetworkRequest

data class NewFolderResponse(
    @SerializedName("data")
    var data: FilesAndFolders.Dir?

) : BaseNetworkRequest()
