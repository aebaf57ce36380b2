/*
 * Maps a failure to a code and message: HTTP errors keep the server's status and reason, Gson
 * parse errors and IllegalStateException become PARSE_ERROR, other IOExceptions NETWORK_ERROR, and
 * anything else UNKNOWN_ERROR, using the class name when the message is null.
 */
package org.norridor.net.http

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a transport or parse failure into the code and message the observers report.
 */
object NetworkExceptionHandler {

    const val UNKNOWN_ERROR = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002

    class ResponseThrowable(val code: Int, val message: String)

    fun handleException(e: Throwable): ResponseThrowable = when (e) {
        is HttpException -> ResponseThrowable(e.code(), e.message())
        is JsonParseException, is IllegalStateException -> ResponseThrowable(PARSE_ERROR, e.message ?: "Parse error")
        is IOException -> ResponseThrowable(NETWORK_ERROR, e.message ?: "Network error")
        else -> ResponseThrowable(UNKNOWN_ERROR, e.message ?: e.javaClass.simpleName)
    }
}
