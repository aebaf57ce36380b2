package org.norridor.common.util

object DigitsUtils {

    fun toInt(value: String?, defaultValue: Int): Int = value?.trim()?.toIntOrNull() ?: defaultValue

    fun toDouble(value: String?, defaultValue: Double): Double = value?.trim()?.toDoubleOrNull() ?: defaultValue

    fun toLong(value: String?, defaultValue: Long): Long = value?.trim()?.toLongOrNull() ?: defaultValue
}
