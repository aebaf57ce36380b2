/*
 * Declares one read-only Context property that implementers must supply.
 */
package co.rendara.base.context

import android.content.Context

interface IContext {
    val context: Context
}
