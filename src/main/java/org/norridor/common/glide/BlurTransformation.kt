/*
 * A Glide bitmap transformation that draws the source, shrunk by the sampling factor, into a
 * pooled ARGB_8888 bitmap and then blurs its pixels in place with a separable box blur of the
 * given radius. Radius and sampling also form the disk cache key and decide equality, so instances
 * with equal parameters share cached results.
 */
package org.norridor.common.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs the picture: scaled down by sampling, then a box blur of the given radius.
 */
class BlurTransformation(private val radius: Int = 25, private val sampling: Int = 1) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Integer division with a floor of 1: 1000x600 with sampling 4 gives 250x150.
        val width = (toTransform.width / sampling).coerceAtLeast(1)
        val height = (toTransform.height / sampling).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            scale(1f / sampling, 1f / sampling)
            drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // The radius is capped at the larger side, beyond which a wider window takes in no more
        // pixels.
        boxBlur(pixels, width, height, radius.coerceAtMost(maxOf(width, height)))
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /** One horizontal and one vertical pass of a moving average over each channel. */
    private fun boxBlur(pixels: IntArray, width: Int, height: Int, r: Int) {
        if (r < 1) return
        val copy = IntArray(pixels.size)
        fun pass(src: IntArray, dst: IntArray, lines: Int, length: Int, index: (Int, Int) -> Int) {
            for (line in 0 until lines) {
                for (i in 0 until length) {
                    var a = 0; var red = 0; var green = 0; var blue = 0; var n = 0
                    // The window is clipped at the edges and n counts only the pixels inside it:
                    // with r 2, pixel 0 averages pixels 0 to 2.
                    for (k in (i - r).coerceAtLeast(0)..(i + r).coerceAtMost(length - 1)) {
                        val c = src[index(line, k)]
                        a += c ushr 24; red += (c shr 16) and 0xFF; green += (c shr 8) and 0xFF; blue += c and 0xFF; n++
                    }
                    // Each channel, alpha included, is averaged on its own. The infix shl applies
                    // after the division.
                    dst[index(line, i)] = (a / n shl 24) or (red / n shl 16) or (green / n shl 8) or (blue / n)
                }
            }
        }
        pass(pixels, copy, height, width) { y, x -> y * width + x }
        // The vertical pass reads the horizontal result, so each pixel ends up averaging a square
        // of up to (2r+1) by (2r+1) pixels.
        pass(copy, pixels, width, height) { x, y -> y * width + x }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("org.norridor.common.glide.BlurTransformation$radius$sampling".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = "BlurTransformation".hashCode() + radius * 1000 + sampling * 10
}
