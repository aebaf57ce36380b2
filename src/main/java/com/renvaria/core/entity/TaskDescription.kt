/*
 * Carries a task's nullable description text from the JSON key description.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskDescription(
        @SerializedName("description")
        var description: String?
) {
}
