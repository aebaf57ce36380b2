/*
 * Gson body holding one nullable push token under the pushToken key.
 */
package org.norridor.common.model

import com.google.gson.annotations.SerializedName

data class PushTokenModel (
    @field:SerializedName("pushToken")
    var pushToken: String?
)
