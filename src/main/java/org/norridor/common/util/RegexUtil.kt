package org.norridor.common.util

object RegexUtil {

    /** A mobile number: 5 to 15 digits. */
    fun isMobile(text: String): Boolean = Regex("^\\d{5,15}$").matches(text)

    fun isNumber(text: String): Boolean = Regex("^-?\\d+(\\.\\d+)?$").matches(text)
}
