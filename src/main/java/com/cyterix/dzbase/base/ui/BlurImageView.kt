package com.cyterix.dzbase.base.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that can show its bitmap blurred.
 */
class BlurImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The sharp bitmap: each blur starts from it, never from an already blurred result.
     */
    private var sourceBitmap: Bitmap? = null

    override fun setImageBitmap(bm: Bitmap?) {
        sourceBitmap = bm
        super.setImageBitmap(bm)
    }

    /**
     * Shows the last bitmap set, reduced to at most 256 px a side and blurred over the given
     * radius in pixels of that reduced image; the view scales it back up. Without a bitmap it
     * does nothing.
     */
    fun blurBitmap(radius: Int) {
        val source = sourceBitmap ?: return
        // 1024x768 gives scale 0.25 and 256x192; images within 256 px keep scale 1.
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(source.width, source.height))
        val small = Bitmap.createScaledBitmap(
            source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true
        )
        val w = small.width
        val h = small.height
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        // A radius under 1 becomes 1, which is a 3-pixel box.
        val r = maxOf(1, radius)
        // Two box passes each way come close to a gaussian blur.
        repeat(2) {
            boxBlur(pixels, w, h, r, true)
            boxBlur(pixels, w, h, r, false)
        }
        // super skips this class's override, so sourceBitmap keeps the sharp image for the next
        // blur.
        super.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888))
    }

    /**
     * Replaces each pixel by the mean of the 2r+1 pixels around it along rows (horizontal) or
     * columns; edge pixels repeat beyond the border.
     */
    private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        val line = IntArray(len)
        val size = 2 * r + 1
        for (l in 0 until lines) {
            // The line is copied first, so pixels written in this pass never feed back into the
            // running sums.
            for (i in 0 until len) line[i] = px[if (horizontal) l * w + i else i * w + l]
            var a = 0
            var red = 0
            var g = 0
            var b = 0
            // Primes the sums for pixel 0, with clamped indices: at r=2, pixel 0 counts three
            // times.
            for (k in -r..r) {
                val c = line[k.coerceIn(0, len - 1)]
                // ushr keeps alpha non-negative; shr would sign-extend it.
                a += c ushr 24; red += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
            }
            for (i in 0 until len) {
                px[if (horizontal) l * w + i else i * w + l] =
                    ((a / size) shl 24) or ((red / size) shl 16) or ((g / size) shl 8) or (b / size)
                // Slides the window on: drops pixel i-r and adds pixel i+r+1, clamped like the
                // priming loop.
                val out = line[(i - r).coerceIn(0, len - 1)]
                val inc = line[(i + r + 1).coerceIn(0, len - 1)]
                a += (inc ushr 24) - (out ushr 24)
                red += ((inc shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inc shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inc and 0xff) - (out and 0xff)
            }
        }
    }

    private companion object {
        const val MAX_SIDE = 256
    }
}
