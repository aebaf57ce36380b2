package org.norridor.common.kxt

import android.graphics.drawable.Drawable
import android.widget.ImageView
import org.norridor.common.helper.PictureHelper

//=============================================
// ImageView 拓展
//=============================================
/**
 * 加载 Url 图片
 *
 */
fun ImageView.loadUrl(url: String?, placeholderRes: Int = 0) {
    // The URL is stored under the view's id as tag key, so the url property can read it back.
    this.setTag(id, url)
    PictureHelper.loadImageFromPath(url, this, placeholderRes)
}

fun ImageView.loadUrlWithBlurTransform(url: String?, placeholderRes: Int = 0) {
    this.setTag(id, url)
    PictureHelper.loadBlurImageFromPath(url, this, placeholderRes)
}

fun ImageView.loadUrlWithCircleCropTransform(url: String?, placeholderRes: Int = 0) {
    this.setTag(id, url)
    PictureHelper.loadCircleImageFromPath(url, this, placeholderRes)
}

fun ImageView.loadUrl(url: String?, placeholder: Drawable?) {
    this.setTag(id, url)
    PictureHelper.loadImageFromPath(url, this, placeholder)
}

fun ImageView.loadUrl(resId: Int?, placeholder: Int = 0) {
    // This stores an Int under the same key, so reading url afterwards yields null.
    this.setTag(id, resId)
    PictureHelper.loadImageFromPath(resId, this, placeholder)
}

/**
 * Null when no load call has stored a String tag.
 */
val ImageView.url: String?
    get() = this.getTag(id) as? String
