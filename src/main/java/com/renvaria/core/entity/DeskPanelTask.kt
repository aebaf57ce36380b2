/*
 * Gson-mapped network body that carries one page of desk tasks under the JSON key "data".
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class DeskPanelTask(
            @SerializedName("data") var data:DeskTaskList
): BaseNetworkRequest()
