package org.norridor.net.context

import android.content.Context

/**
 * 上下文
 */
interface IContext {

    /**
     * 上下文
     */
    val context: Context

}
