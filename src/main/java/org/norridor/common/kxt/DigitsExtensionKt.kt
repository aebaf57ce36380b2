/*
 * Parses strings into numbers through DigitsUtils, falling back to the given default.
 */
package org.norridor.common.kxt

import org.norridor.common.util.DigitsUtils

fun String?.toIntExact(defaultValue: Int = 0): Int {
    return DigitsUtils.toInt(this, defaultValue)
}

fun String?.toDoubleExact(defaultValue: Double = 0.0): Double {
    return DigitsUtils.toDouble(this, defaultValue)
}

//=============================================
// 数字相关拓展
//=============================================
fun String.toLongExact(defaultValue: Long): Long {
    return DigitsUtils.toLong(this, defaultValue)
}
