package org.norridor.common.kxt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

//=============================================
// 跳转页面封装
//=============================================
/**
 * 跳转页面 kotlin 版，用于 Activity
 */
fun <T : Activity> Context.startActivity(clazz: Class<T>) {
    startActivity(Intent(this, clazz))
}

/**
 * 跳转页面 kotlin 版，用于 Fragment
 */
fun <T : Activity> Fragment.startActivity(clazz: Class<T>) {
    // The Fragment's own startActivity is used, so the Fragment must be attached to a host.
    startActivity(Intent(this.context, clazz))
}

/**
 * 跳转页面 kotlin 版，用于 Activity
 */
fun <T : Activity> Activity.startActivityForResult(clazz: Class<T>, requestCode: Int) {
    startActivityForResult(Intent(this, clazz), requestCode)
}

/**
 * 跳转页面 kotlin 版，用于 Fragment
 */
fun <T : Activity> Fragment.startActivityForResult(clazz: Class<T>, requestCode: Int) {
    // Uses the Fragment's startActivityForResult, so the result comes back to this Fragment's
    // onActivityResult.
    startActivityForResult(Intent(this.context, clazz), requestCode)
}
