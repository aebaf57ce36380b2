package org.norridor.common.helper

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

object RequestBodyHelper {

    fun createJsonBody(any: Any?): RequestBody {
        // A null argument is serialized by Gson as the literal JSON null.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(any))
    }
}
