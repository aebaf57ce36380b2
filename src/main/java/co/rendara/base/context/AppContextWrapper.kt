/*
 * Holds the app's chosen language in one wrapper instance, persists it and applies it to contexts.
 * init wraps the base context and must run before any other member, because every member reads the
 * instance it sets. Reading language checks an in-memory bundle, then SharedPreferences. Setting
 * it builds a Locale, stores the resulting Configuration and applies it to the base context, then
 * caches and persists the string. updateActivityConfiguration reuses that stored configuration for
 * any context, so a language must have been set in this process first.
 */
package co.rendara.base.context

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import com.renvaria.core.helper.SharedPreferencesHelper
import java.util.Locale

class AppContextWrapper private constructor(base: Context) : ContextWrapper(base) {

    companion object {

        private const val LANGUAGE_KEY = "app_language"
        /**
         * Assigned only by init; reading any other member before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: AppContextWrapper
        /**
         * Kotlin evaluates the default argument in getAppLanguage on every call, so
         * SharedPreferences is read even when this bundle already has the key.
         */
        private val bundle: Bundle = Bundle()
        /**
         * Assigned only in setConfiguration, so doUpdateConfiguration throws until setAppLanguage
         * has run.
         */
        private lateinit var configuration: Configuration
        private var systemLanguage: String = Locale.getDefault().language

        fun init(base: Context): Context {
            instance = AppContextWrapper(base)
            return instance.baseContext
        }

        internal val applicationContext: Context
            get() = instance.applicationContext

        internal val baseContext: Context
            get() = instance.baseContext

        val isChinese: Boolean
            get() = appLanguageExactly == Locale.CHINA.language

        var language: String
            get() = getAppLanguage()
            set(language) = setAppLanguage(language)

        // Function forms of isChinese and language, as some callers use them.
        @JvmName("isChineseFunction") fun isChinese(): Boolean = isChinese
        @JvmName("getLanguageFunction") fun getLanguage(): String = language
        @JvmName("setLanguageFunction") fun setLanguage(language: String) { this.language = language }

        val appLanguageExactly: String
            get() = if (language == "" || language == "default") systemLanguage else language

        private fun getAppLanguage(): String {
            return bundle.getString(LANGUAGE_KEY,
                    SharedPreferencesHelper.getString(instance, LANGUAGE_KEY, "default"))
        }

        private fun setAppLanguage(language: String) {
            val locale: Locale
            // Uses the same empty-or-"default" rule as appLanguageExactly.
            if (language == "" || language == "default") locale = Locale(systemLanguage)
            else locale = Locale(language)
            setConfiguration(locale)
            updateApplicationConfiguration()
            bundle.putString(LANGUAGE_KEY, language)
            SharedPreferencesHelper.putString(instance, LANGUAGE_KEY, language)
        }

        private fun setConfiguration(locale: Locale) {
            val baseContext = instance.baseContext
            val resources = baseContext.resources
            val config = resources.configuration
            config.setLocale(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                config.setLocales(LocaleList(locale))
            } else {
                config.setLocale(locale)
            }
            configuration = config
        }

        private fun updateApplicationConfiguration() {
            doUpdateConfiguration(null)
        }

        fun updateActivityConfiguration(context: Context): Context {
            return doUpdateConfiguration(context)
        }

        // context 为空时更新基础上下文
        private fun doUpdateConfiguration(context: Context?): Context {
            var resultContext = context ?: instance.baseContext
            // From N on, this returns a new context and leaves the passed one unchanged. Below N,
            // it updates the existing resources in place and returns the same context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resultContext = resultContext.createConfigurationContext(configuration)
            } else {
                resultContext.resources.updateConfiguration(configuration,
                        resultContext.resources.displayMetrics)
            }
            return resultContext
        }
    }
}
