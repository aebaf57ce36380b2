/*
 * Serializes a priority alone, as a JSON object with one priority field.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskPriority(@SerializedName("priority") var priority: Int?)
