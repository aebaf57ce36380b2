/*
 * Loads the bundled dialling-code list from a JSON asset through JsonHelper and Gson, then orders
 * it for display by language.
 */
package org.norridor.common.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.norridor.common.helper.JsonHelper
import org.norridor.common.model.TelephoneCodeModel

object TelephoneCodeUtils {

    /** The dialling codes the app ships in assets/telephone_code.json, sorted by the language's name. */
    fun getTelephoneCodeList(context: Context, language: String): List<TelephoneCodeModel> {
        val list: List<TelephoneCodeModel> = Gson().fromJson(JsonHelper.getJsonString(context, "telephone_code.json"),
            object : TypeToken<List<TelephoneCodeModel>>() {}.type)
        // Only "zh" sorts by pinyin, and any other language sorts by en; sortedBy is stable, so
        // ties keep their JSON order.
        return if (language == "zh") list.sortedBy { it.pinyin } else list.sortedBy { it.en }
    }
}
