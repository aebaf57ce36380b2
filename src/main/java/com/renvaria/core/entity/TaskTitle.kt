/*
 * Serializes a title alone, as a JSON object with one title field.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskTitle(@SerializedName("title") var title: String?)
