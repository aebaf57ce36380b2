/*
 * Phone-code entry read by Gson; pinyin carries no default, so every direct construction must
 * supply it.
 */
package org.norridor.common.model

import com.google.gson.annotations.SerializedName

data class TelephoneCodeModel(
    @field:SerializedName("en") val en: String = "",
    @field:SerializedName("name") val name: String = "",
    @field:SerializedName("short") val short: String = "",
    @field:SerializedName("tel") val tel: String = "",
    var pinyin: String
)
