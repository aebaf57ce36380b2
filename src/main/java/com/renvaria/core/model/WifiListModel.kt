/*
 * Same JSON shape as WifiDataSubmittingModel; companyId defaults to the stored id at construction.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters

data class WifiListModel(
    @SerializedName("wifiDetailModelList") var list: List<WifiDataModel>,
    @SerializedName("companyId") var companyId: Long? = BaseParameters.getCompanyId()
)
