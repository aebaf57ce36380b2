/*
 * Wraps the app's default SharedPreferences file in put, get, remove and clear calls for Int,
 * Boolean, Long, String and String set values. Each public Context overload looks up the default
 * file through getDefaultSharedPreferences and delegates to an overload taking a
 * SharedPreferences, which does the actual read or edit. Every write opens its own editor and ends
 * with apply(), so the in-memory value changes at once while the disk write happens in the
 * background. When a key is missing, reads return a fixed fallback: -1 for Int and Long, false for
 * Boolean, an empty string for String and null for string sets.
 */
package com.renvaria.core.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * 数据缓存保存的工具
 */
object SharedPreferencesHelper {

    private fun putInt(sharedPreferences: SharedPreferences, key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        putInt(getDefaultSharedPreferences(context), key, value)
    }

    private fun getInt(sharedPreferences: SharedPreferences, key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    /**
     * A missing key yields -1, so a stored -1 reads the same as an absent key; a key holding a
     * non-Int value makes SharedPreferences throw ClassCastException.
     */
    fun getInt(sharedPreferences: SharedPreferences, key: String): Int {
        return getInt(sharedPreferences, key, -1)
    }

    private fun getInt(context: Context, key: String, defaultValue: Int): Int {
        return getInt(getDefaultSharedPreferences(context), key, defaultValue)
    }

    fun getInt(context: Context, key: String): Int {
        return getInt(context, key, -1)
    }

    @JvmOverloads
    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        return getBoolean(getDefaultSharedPreferences(context), key, defaultValue)
    }


    private fun getBoolean(sharedPreferences: SharedPreferences, key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    private fun putBoolean(sharedPreferences: SharedPreferences, key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        putBoolean(getDefaultSharedPreferences(context), key, value)
    }

    fun putLong(context: Context, key: String, value: Long) {
        putLong(getDefaultSharedPreferences(context), key, value)
    }

    private fun putLong(sharedPreferences: SharedPreferences, key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    @JvmOverloads
    fun getLong(context: Context, key: String, value: Long = -1L): Long {
        return getLong(getDefaultSharedPreferences(context), key, value)
    }

    private fun getLong(sharedPreferences: SharedPreferences, key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    private fun putString(sharedPreferences: SharedPreferences, key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * A null value is accepted and, under the SharedPreferences editor contract, removes the key
     * rather than storing null.
     */
    fun putString(context: Context, key: String, value: String?) {
        putString(getDefaultSharedPreferences(context), key, value)
    }

    /**
     * The result stays nullable because the platform getString is declared that way, even though
     * the default passed in is non-null.
     */
    private fun getString(sharedPreferences: SharedPreferences, key: String, defaultValue: String): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    fun getString(sharedPreferences: SharedPreferences, key: String): String? {
        return getString(sharedPreferences, key, "")
    }

    fun getString(context: Context, key: String, defaultValue: String): String? {
        return getString(getDefaultSharedPreferences(context), key, defaultValue)
    }

    fun getString(context: Context, key: String): String? {
        return getString(getDefaultSharedPreferences(context), key, "")
    }

    /**
     * There is no fallback parameter here: an absent key returns null.
     */
    fun getStringSet(sharedPreferences: SharedPreferences, key: String): Set<String>? {
        return sharedPreferences.getStringSet(key, null)
    }

    fun getStringSet(context: Context, key: String): Set<String>? {
        return getStringSet(getDefaultSharedPreferences(context), key)
    }

    fun putStringSet(context: Context, key: String, values: Set<String>) {
        putStringSet(getDefaultSharedPreferences(context), key, values)
    }

    fun putStringSet(sharedPreferences: SharedPreferences, key: String, valus: Set<String>) {
        sharedPreferences.edit().putStringSet(key, valus).apply()
    }

    /**
     * Opens a named private file rather than the default one; none of the Context overloads in
     * this object read from or write to it.
     */
    fun getSharedPreferences(context: Context, s: String): SharedPreferences {
        return context.getSharedPreferences(s, Context.MODE_PRIVATE)
    }

    private fun getDefaultSharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Each key gets its own editor and apply(), so removals are queued one at a time; an empty
     * keys array leaves the file untouched.
     */
    fun removeSharedPreferencesData(sharedPreferences: SharedPreferences, vararg keys: String) {
        for (key in keys)
            sharedPreferences.edit().remove(key).apply()
    }

    fun removeSharedPreferencesData(context: Context, vararg keys: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        for (key in keys)
            sharedPreferences.edit().remove(key).apply()
    }

    private fun clearSharedPreferencesData(sharedPreferences: SharedPreferences) {
        sharedPreferences.edit().clear().apply()
    }

    fun clearSharedPreferencesData(context: Context) {
        clearSharedPreferencesData(getDefaultSharedPreferences(context))
    }
}
