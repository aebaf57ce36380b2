/*
 * Keeps session values such as tokens, user and company identity, display flags and settings in a
 * process-wide singleton. Each value is mirrored into an in-memory Bundle and into shared
 * preferences. init must run with a context before any accessor, because every accessor reads the
 * lateinit instance. Setters write both stores, and getters return the Bundle value, falling back
 * to the preference value when the Bundle has none, so values survive a process restart. Missing
 * ids come back as null through a -1 sentinel, and most string getters turn blank into null.
 */
package com.renvaria.core.parameters

import android.content.Context
import android.os.Bundle

import com.renvaria.core.helper.SharedPreferencesHelper

import org.norridor.net.context.IContext

/**
 * Holds session and user parameters, cached in a bundle and persisted in shared preferences.
 */
class BaseParameters private constructor(appContext: Context): IContext {

    /**
     * Holds the constructor's context so the public context property can forward to it.
     */
    private val iContext = object: IContext {
        override val context: Context
            get() = appContext
    }

    /**
     * Starts empty after each init, so first reads in a process come from preferences.
     */
    private val bundle = Bundle()

    override val context: Context
        get() = iContext.context

    /**
     * Constructing the object publishes it, so calling init again replaces the instance and its
     * cached Bundle.
     */
    init {
        instance = this
    }

    companion object {

        private const val TOKEN_TIME_STAMP_KEY = "token_time_stamp_key"
        const val TOKEN_KEY = "Authorization"
        private const val REFRESH_TOKEN_KEY = "refresh_token_key"
        private const val USER_ID_KEY = "userId"
        private const val USER_AVATAR_KEY = "user_avatar"
        private const val COMPANY_NAME_KEY = "company_name"
        private const val COMPANY_ID_KEY = "currentCompany"
        private const val USER_NAME_KEY = "user_name"
        private const val PUSH_TOKEN_KEY = "push_token"
        private const val IS_MANAGER_KEY = "is_manager"
        private const val IGNORE_VERSION_KEY = "ignore_version"
        private const val SHOW_CREATE_TEAM_ENTRANCE = "show_create_team_entrance"
        private const val SHOW_ADD_TEAM_ENTRANCE = "show_add_team_entrance"
        private const val COUNTRY_PHONE_CODE_KEY = "country_code_key"

        /**
         * Calling any accessor before init throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseParameters

        fun init(context: Context) {
            BaseParameters(context)
        }

        fun getUserId(): Long? {
            // The preference lookup runs on every call as the default argument, but its value is
            // used only when the Bundle lacks the key. A value of -1 in either store means no
            // user, so after setUserId(null) stores -1 this returns null.
            return instance.bundle.getLong(USER_ID_KEY, SharedPreferencesHelper.getLong(instance.context, USER_ID_KEY, -1L)).let {
                if (it == -1L) null
                else it
            }
        }

        fun setUserId(value: Long?) {
            // Null is stored as -1 because both stores hold a primitive long here.
            instance.bundle.putLong(USER_ID_KEY, value ?: -1L)
            SharedPreferencesHelper.putLong(instance.context, USER_ID_KEY, value ?: -1L)
        }

        fun getUserAvatar(): String? {
            // Bundle.getString also returns the default when null was stored, so after
            // setUserAvatar(null) the preference value is used, and a blank result becomes null.
            return instance.bundle.getString(USER_AVATAR_KEY, SharedPreferencesHelper.getString(instance.context, USER_AVATAR_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setUserAvatar(value: String?) {
            instance.bundle.putString(USER_AVATAR_KEY, value)
            SharedPreferencesHelper.putString(instance.context, USER_AVATAR_KEY, value)
        }

        fun getUserName(): String? {
            return instance.bundle.getString(USER_NAME_KEY, SharedPreferencesHelper.getString(instance.context, USER_NAME_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setUserName(value: String?) {
            instance.bundle.putString(USER_NAME_KEY, value)
            SharedPreferencesHelper.putString(instance.context, USER_NAME_KEY, value)
        }

        fun setCompanyId(value: Long?) {
            instance.bundle.putLong(COMPANY_ID_KEY, value ?: -1L)
            SharedPreferencesHelper.putLong(instance.context, COMPANY_ID_KEY, value ?: -1L)
        }

        fun getCompanyId() : Long? {
            // Same -1 sentinel as the user id; WifiDataSubmittingModel and WifiListModel use this
            // result as their default.
            return instance.bundle.getLong(COMPANY_ID_KEY, SharedPreferencesHelper.getLong(instance.context, COMPANY_ID_KEY, -1L)).let {
                if (it == -1L) null
                else it
            }
        }

        fun getShowAddTeamEntrance(): Boolean {
            // Returns true when neither store holds the key.
            return instance.bundle.getBoolean(SHOW_ADD_TEAM_ENTRANCE, SharedPreferencesHelper.getBoolean(instance.context,
                SHOW_ADD_TEAM_ENTRANCE, true))
        }

        fun setShowAddTeamEntrance(value: Boolean) {
            instance.bundle.putBoolean(SHOW_ADD_TEAM_ENTRANCE, value)
            SharedPreferencesHelper.putBoolean(instance.context, SHOW_ADD_TEAM_ENTRANCE, value)
        }

        fun getShowCreateTeamEntrance(): Boolean {
            return instance.bundle.getBoolean(SHOW_CREATE_TEAM_ENTRANCE, SharedPreferencesHelper.getBoolean(instance.context,
                SHOW_CREATE_TEAM_ENTRANCE, true))
        }

        fun setShowCreateTeamEntrance(value: Boolean) {
            instance.bundle.putBoolean(SHOW_CREATE_TEAM_ENTRANCE, value)
            SharedPreferencesHelper.putBoolean(instance.context, SHOW_CREATE_TEAM_ENTRANCE, value)
        }

        fun getCompanyName(): String? {
            return instance.bundle.getString(COMPANY_NAME_KEY, SharedPreferencesHelper.getString(instance.context, COMPANY_NAME_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setCompanyName(value: String?) {
            instance.bundle.putString(COMPANY_NAME_KEY, value)
            SharedPreferencesHelper.putString(instance.context, COMPANY_NAME_KEY, value)
        }

        // The token is considered expired seven days after it was stored.
        fun isTokenExpired(): Boolean {
            // The time stamp lives only in preferences, and no default is passed, so the helper's
            // own default applies when no token was ever stored.
            fun tokenTimeStamp() = SharedPreferencesHelper.getLong(instance.context, TOKEN_TIME_STAMP_KEY)
            // Seven days is 604,800,000 ms, which fits in an Int; a token stored eight days
            // earlier gives 691,200,000 and returns true.
            return System.currentTimeMillis() - tokenTimeStamp() > 1000 * 60 * 60 * 24 * 7
        }

        fun getToken(): String? {
            return instance.bundle.getString(TOKEN_KEY, SharedPreferencesHelper.getString(instance.context, TOKEN_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        /**
         * Every call, including one with null, resets the time stamp that isTokenExpired measures
         * from.
         */
        fun setToken(value: String?) {
            instance.bundle.putString(TOKEN_KEY, value)
            SharedPreferencesHelper.putString(instance.context, TOKEN_KEY, value)
            SharedPreferencesHelper.putLong(instance.context, TOKEN_TIME_STAMP_KEY, System.currentTimeMillis())
        }

        fun getRefreshToken(): String? {
            return instance.bundle.getString(REFRESH_TOKEN_KEY, SharedPreferencesHelper.getString(instance.context, REFRESH_TOKEN_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setRefreshToken(value: String?) {
            instance.bundle.putString(REFRESH_TOKEN_KEY, value)
            SharedPreferencesHelper.putString(instance.context, REFRESH_TOKEN_KEY, value)
        }

        fun getPushToken(): String? {
            return instance.bundle.getString(PUSH_TOKEN_KEY, SharedPreferencesHelper.getString(instance.context, PUSH_TOKEN_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setPushToken(value: String?) {
            instance.bundle.putString(PUSH_TOKEN_KEY, value)
            SharedPreferencesHelper.putString(instance.context, PUSH_TOKEN_KEY, value)
        }

        fun isManager(): Boolean {
            return instance.bundle.getBoolean(IS_MANAGER_KEY, SharedPreferencesHelper.getBoolean(instance.context, IS_MANAGER_KEY))
        }

        fun setManager(value: Boolean) {
            instance.bundle.putBoolean(IS_MANAGER_KEY, value)
            SharedPreferencesHelper.putBoolean(instance.context, IS_MANAGER_KEY, value)
        }

        fun getCountryPhoneCode(): String? {
            // Falls back to 86 when preferences hold nothing, and unlike the other string getters
            // it does not map blank to null.
            return instance.bundle.getString(COUNTRY_PHONE_CODE_KEY, SharedPreferencesHelper.getString(instance.context, COUNTRY_PHONE_CODE_KEY, "86"))
        }

        fun setCountryPhoneCode(value: String?) {
            instance.bundle.putString(COUNTRY_PHONE_CODE_KEY, value)
            SharedPreferencesHelper.putString(instance.context, COUNTRY_PHONE_CODE_KEY, value)
        }

        fun getIgnoreVersion(): String? {
            return instance.bundle.getString(IGNORE_VERSION_KEY, SharedPreferencesHelper.getString(instance.context, IGNORE_VERSION_KEY)).let {
                if (it.isBlank()) null
                else it
            }
        }

        fun setIgnoreVersion(value: String?) {
            instance.bundle.putString(IGNORE_VERSION_KEY, value)
            SharedPreferencesHelper.putString(instance.context, IGNORE_VERSION_KEY, value)
        }

        fun clearParameters() {
            // Only the listed keys are removed, so user name, push token, ignore version and both
            // entrance flags remain in preferences and are read back once the Bundle is empty.
            SharedPreferencesHelper.removeSharedPreferencesData(
                instance.context,
                TOKEN_KEY,
                USER_ID_KEY,
                REFRESH_TOKEN_KEY,
                IS_MANAGER_KEY,
                USER_AVATAR_KEY,
                COMPANY_NAME_KEY,
                COMPANY_ID_KEY,
                TOKEN_TIME_STAMP_KEY,
                COUNTRY_PHONE_CODE_KEY
            )
            // With the Bundle cleared, every getter falls back to whatever preferences still hold.
            instance.bundle.clear()

        }

        // Property forms of the getters and setters above, which most callers use.
        var token: String? @JvmName("token") get() = getToken() @JvmName("token") set(value) = setToken(value)
        var refreshToken: String? @JvmName("refreshToken") get() = getRefreshToken() @JvmName("refreshToken") set(value) = setRefreshToken(value)
        var userId: Long? @JvmName("userId") get() = getUserId() @JvmName("userId") set(value) = setUserId(value)
        var userName: String? @JvmName("userName") get() = getUserName() @JvmName("userName") set(value) = setUserName(value)
        var userAvatar: String? @JvmName("userAvatar") get() = getUserAvatar() @JvmName("userAvatar") set(value) = setUserAvatar(value)
        var companyId: Long? @JvmName("companyId") get() = getCompanyId() @JvmName("companyId") set(value) = setCompanyId(value)
        var companyName: String? @JvmName("companyName") get() = getCompanyName() @JvmName("companyName") set(value) = setCompanyName(value)
        var pushToken: String? @JvmName("pushToken") get() = getPushToken() @JvmName("pushToken") set(value) = setPushToken(value)
        var ignoreVersion: String? @JvmName("ignoreVersion") get() = getIgnoreVersion() @JvmName("ignoreVersion") set(value) = setIgnoreVersion(value)
        var countryPhoneCode: String? @JvmName("countryPhoneCode") get() = getCountryPhoneCode() @JvmName("countryPhoneCode") set(value) = setCountryPhoneCode(value)
        var showAddTeamEntrance: Boolean @JvmName("showAddTeamEntrance") get() = getShowAddTeamEntrance() @JvmName("showAddTeamEntrance") set(value) = setShowAddTeamEntrance(value)
        var showCreateTeamEntrance: Boolean @JvmName("showCreateTeamEntrance") get() = getShowCreateTeamEntrance() @JvmName("showCreateTeamEntrance") set(value) = setShowCreateTeamEntrance(value)
        /**
         * The default JVM getter name would be isManager(), clashing with the function, hence
         * isManagerProperty; both isManager and manager read and write the same stored flag.
         */
        var isManager: Boolean @JvmName("isManagerProperty") get() = isManager() @JvmName("isManagerProperty") set(value) = setManager(value)
        var manager: Boolean @JvmName("manager") get() = isManager() @JvmName("manager") set(value) = setManager(value)
    }
}
