/*
 * Gson-mapped model of a team list reply whose data is a list of Data entries with id, name,
 * location, industry and parent fields. Each entry also offers isChecked, computed from the
 * current company id in BaseParameters rather than read from JSON.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters

import org.norridor.net.base.BaseHttpResponse

data class TeamListResponse(
    @SerializedName("data") var data: ArrayList<Data> = ArrayList()
): BaseHttpResponse() {

    /**
     * Only name lacks a default, so building a Data in code needs at least a name; id falls back
     * to -1L.
     */
    data class Data(
        @SerializedName("name") var name: String?,
        @SerializedName("id") var id: Long = -1L,
        @SerializedName("logo") var logo: String? = null,
        @SerializedName("city") var city: String? = null,
        @SerializedName("country") var country: String? = null,
        @SerializedName("createDate") var createDate: String? = null,
        @SerializedName("description") var description: String? = null,
        @SerializedName("district") var district: String? = null,
        @SerializedName("industry") var industry: String? = null,
        @SerializedName("mongodbId") var mongodbId: String? = null,
        @SerializedName("ownerId") var ownerId: String? = null,
        @SerializedName("parentId") var parentId: String? = null,
        @SerializedName("parentIds") var parentIds: String? = null,
        @SerializedName("province") var province: String? = null,
        @SerializedName("size") var size: String? = null,
        @SerializedName("versionId") var versionId: String? = null
    ) {

        // Reads as checked when this team is the current company; a missing company id counts as -1
        var isChecked: Boolean = false
            get() {
                // Looked up again on every read, so it follows the current company id.
                val companyId = BaseParameters.getCompanyId() ?: -1L
                // Example: id 42 with company id 42 gives true; id -1 with no company id gives -1
                // == -1, also true.
                return id == companyId
            }

    }

}
