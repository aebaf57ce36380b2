/*
 * Draws a drawable resource into a bitmap, and brings a picture file under a byte limit by
 * lowering JPEG quality and then scaling it down.
 */
package org.norridor.common.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File

object BitmapHelper {

    fun getBitmapFromVectorDrawableRes(context: Context, res: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, res)
        // A missing drawable, or one with no positive intrinsic size, gives a blank 1x1 bitmap.
        val width = drawable?.intrinsicWidth?.takeIf { it > 0 } ?: 1
        val height = drawable?.intrinsicHeight?.takeIf { it > 0 } ?: 1
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            drawable?.setBounds(0, 0, width, height)
            drawable?.draw(Canvas(it))
        }
    }

    /**
     * The picture at path as a file of at most sizeKb: the file itself when it is small enough,
     * else a JPEG copy in the cache dir, compressed step by step. Null when it can't be read.
     */
    fun getBitmapFileLessThanSizeFromPath(context: Context, path: String, sizeKb: Int): File? {
        val source = File(path)
        if (!source.isFile) return null
        // Long, so large sizeKb values do not overflow Int.
        val limit = sizeKb * 1024L
        if (source.length() <= limit) return source
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        var quality = 90
        var bytes: ByteArray
        var scaled = bitmap
        // Tries quality 90, 80 and so on down to 10. The loop ends under the limit, or still too
        // large once no side can shrink below 1px.
        do {
            bytes = ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
            quality -= 10
            if (bytes.size > limit && quality <= 0 && scaled.width > 1 && scaled.height > 1) {
                // Bytes grow roughly with area, so sides shrink by the square root: 800KB against
                // a 200KB limit halves each side, then quality restarts at 10.
                val ratio = Math.sqrt(limit.toDouble() / bytes.size)
                scaled = Bitmap.createScaledBitmap(scaled, (scaled.width * ratio).toInt().coerceAtLeast(1),
                        (scaled.height * ratio).toInt().coerceAtLeast(1), true)
                quality = 10
            }
        } while (bytes.size > limit && quality > 0)
        // Named after the source, so a picture with the same base name overwrites the earlier
        // copy.
        return File(context.cacheDir, source.nameWithoutExtension + ".jpg").apply { writeBytes(bytes) }
    }
}
