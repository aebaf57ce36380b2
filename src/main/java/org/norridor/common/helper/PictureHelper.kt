/*
 * Loads images into ImageViews through the generated Glide API, with variants for blur, circle
 * crop, resource ids, files and drawable placeholders, and extracts a file name from a path. Every
 * loader except the File one sets the view's scale type before starting a Glide request tied to
 * the view's context.
 */
package org.norridor.common.helper

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import org.norridor.common.glide.BlurTransformation
import org.norridor.common.glide.GlideApp
import java.io.File

object PictureHelper {

    fun loadBlurImageFromPath(path: String?, imageView: ImageView, placeholderRes: Int = 0) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // bitmapTransform makes the blur the request's only bitmap transformation, built with the
        // values 25 and 3 as given.
        GlideApp.with(imageView.context).load(path)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .placeholder(placeholderRes)
                .into(imageView)
    }

    fun loadImageFromPath(path: String?, imageView: ImageView, placeholderRes: Int = 0) {
        try {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        } catch (e: IllegalArgumentException) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideApp.with(imageView.context).load(path).placeholder(placeholderRes).into(imageView)
    }

    /**
     * The String overload also defaults its last parameter, so a call with only path and view
     * matches both overloads and the compiler rejects it; callers must pass the third argument.
     */
    fun loadImageFromPath(path: String?, imageView: ImageView, drawable: Drawable? = null) {
        try {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        } catch (e: IllegalArgumentException) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideApp.with(imageView.context).load(path).placeholder(drawable).into(imageView)
    }

    /**
     * Takes an Int source, which Glide loads as a resource id.
     */
    fun loadImageFromPath(path: Int?, imageView: ImageView, placeholderRes: Int = 0) {
        try {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        } catch (e: IllegalArgumentException) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideApp.with(imageView.context).load(path).placeholder(placeholderRes).into(imageView)
    }

    fun loadCircleImageFromPath(path: String?, imageView: ImageView, placeholderRes: Int = 0) {
        try {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        } catch (e: IllegalArgumentException) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideApp.with(imageView.context).load(path)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(placeholderRes)
                .into(imageView)
    }

    fun loadImageFromFile(file: File, imageView: ImageView) {
        GlideApp.with(imageView.context).load(file).into(imageView)
    }

    /**
     * Converts backslashes to slashes, splits on slashes and drops trailing empty segments, so
     * "dir\a.jpg" and "dir/a.jpg/" both give "a.jpg"; a path with no separator, such as "a.jpg",
     * gives an empty string.
     */
    internal fun getPictureNameFromPath(picturePath: String): String {
        val path = picturePath.replace("\\\\".toRegex(), "/")
        val array = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (array.size > 1) {
            return array[array.size - 1]
        }
        return ""
    }


}
