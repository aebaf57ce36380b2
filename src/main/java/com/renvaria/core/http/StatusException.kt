package com.renvaria.core.http

/**
 * A request the server refused: its status code and error.
 */
class StatusException(val code: Int, val error: String?, msg: String?) : Exception(msg)
