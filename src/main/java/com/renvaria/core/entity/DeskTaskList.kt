/*
 * Holds one page of Task rows together with the paging figures.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The list is read from the JSON key "rows" and stays null when that key is absent.
 */
data class DeskTaskList(
        @SerializedName("total") var total: Int,
        @SerializedName("pageNo") var pageNo: Int,
        @SerializedName("pages") var pages: Int,
        @SerializedName("rows") var list: ArrayList<Task>?
)
