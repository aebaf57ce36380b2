package co.rendara.base.activity

import android.content.Context
import android.widget.Toast
import co.rendara.base.context.AppContextWrapper
import org.norridor.common.activity.ToolbarActivity

/**
 * The base of the app's screens: the toolbar frame, in the app's chosen language.
 */
open class BaseToolbarActivity : ToolbarActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppContextWrapper.updateActivityConfiguration(newBase))
    }

    /** A tag for this screen's requests (from hashCode(), so not unique). */
    protected val uniqueCode: Int get() = hashCode()

    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
