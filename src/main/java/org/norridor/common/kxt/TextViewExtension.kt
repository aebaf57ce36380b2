/*
 * Tints a TextView's compound drawable from a color resource: from Android M through the view's
 * own tint list, and before that by replacing the left drawable with a tinted copy from
 * tintListDrawable.
 */
package org.norridor.common.kxt

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.TextView

/**
 * tint left drawable with tintColor res
 */
fun TextView.setTineLeft(@ColorRes tintColor: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.compoundDrawableTintList = ContextCompat.getColorStateList(this.context, tintColor)
    } else {
        val drawable = this.compoundDrawables[0]
        // Passing null for top, right and bottom clears any drawables in those positions.
        this.setCompoundDrawables(
            // The tinted copy takes the old drawable's bounds, since it has none of its own.
            tintListDrawable(drawable, ContextCompat.getColorStateList(this.context, tintColor)).apply { bounds = drawable.bounds },
            null, null, null)
    }
}

fun tintListDrawable(drawable: Drawable, colors: ColorStateList?): Drawable {
    return getCanTintDrawable(drawable).apply {
        DrawableCompat.setTintList(this, colors)
    }
}

private fun getCanTintDrawable(drawable: Drawable): Drawable {
    // Copying from the constant state keeps the tint off other drawables that share that state,
    // and mutate() gives the wrapper its own state; when there is no constant state, the original
    // drawable is wrapped instead.
    return DrawableCompat.wrap(drawable.constantState?.newDrawable() ?: drawable).mutate()
}
