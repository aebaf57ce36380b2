/*
 * Builds the Gson request body for creating a project, with every JSON key pinned by
 * SerializedName.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters

data class CreateProjectModel(
    @SerializedName("name")
    var name: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("asterisk")
    var asterisk: Int?,
    @SerializedName("dateDue")
    var dateDue: String?,
    @SerializedName("adduser")
    var adduser: ArrayList<Long?> = ArrayList(listOfNotNull(BaseParameters.userId))
)
