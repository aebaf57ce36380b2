package org.norridor.common.helper

import android.content.Context

object JsonHelper {

    /** Reads a JSON file the app ships in its assets. */
    fun getJsonString(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
