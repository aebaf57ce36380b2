/*
 * Shows the receiver string as a toast through BaseApplication's shared context.
 */
package co.rendara.base.kxt

import co.rendara.base.application.BaseApplication
import org.norridor.common.kxt.showToast as showCommonToast

/**
 * 显示Toast
 */
fun String.showToast() {
    this.showCommonToast(BaseApplication.context)
}
