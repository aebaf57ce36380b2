/*
 * Makes one fragment visible among all fragments of a manager.
 */
package org.norridor.common.kxt

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * 显示 fragment
 */
fun Fragment.show(fragmentManager: FragmentManager? = null) {
    // An explicit manager wins. If neither manager exists, nothing happens.
    val manager = fragmentManager ?: this.fragmentManager ?: return
    val beginTransaction = manager.beginTransaction()
    manager.fragments.forEach {
        if (it == this) {
            beginTransaction.show(this)
        } else {
            beginTransaction.hide(it)
        }
    }
    // commitNow applies the change synchronously.
    beginTransaction.commitNow()
}
