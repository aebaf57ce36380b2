package org.norridor.common.util

import com.google.gson.Gson
import com.google.gson.JsonParser

object ListUtils {

    /** Joins the non-null items with the separator. */
    fun listToString(list: List<String?>?, separator: String): String =
        list?.filterNotNull()?.joinToString(separator) ?: ""

    /** Reads a JSON array into a list of the given class; empty when the text is no array. */
    fun <T> jsonToList(json: String?, clazz: Class<T>): List<T> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val gson = Gson()
            JsonParser().parse(json).asJsonArray.map { gson.fromJson(it, clazz) }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
