package com.cyterix.appbase.ui.filter.sketch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.min

/**
 * Pencil-sketch effects for a bitmap: grey scale, a grey sketch (the grey image colour-dodged with
 * its blurred negative) and a coloured sketch (the grey sketch tinted with the original colours).
 * The value (0 to 100) blends the effect over the original image.
 */
class SketchImage private constructor(private val bmp: Bitmap) {

    class Builder(context: Context, private val bmp: Bitmap) {
        fun build() = SketchImage(bmp)
    }

    fun getImageAs(type: Int, value: Int): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val src = IntArray(w * h)
        bmp.getPixels(src, 0, w, 0, 0, w, h)
        // Luma weights 0.299, 0.587, 0.114; pure red (255, 0, 0) gives 76.
        val gray = IntArray(src.size) {
            val c = src[it]
            (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)).toInt()
        }
        // Only ORIGINAL_TO_GRAY uses the grey values directly; both sketch types build the dodged
        // image.
        val effect = if (type == ORIGINAL_TO_GRAY) gray else {
            // The negative is blurred so the dodge turns flat areas white and leaves edges dark.
            val blurred = blur(IntArray(gray.size) { 255 - gray[it] }, w, h)
            IntArray(gray.size) { dodge(gray[it], blurred[it]) }
        }
        // 0 returns the original colours and 100 the full effect; 50 gives amount 0.5.
        val amount = value.coerceIn(0, 100) / 100f
        val out = IntArray(src.size) {
            val c = src[it]
            val e = effect[it]
            val colored = type == ORIGINAL_TO_COLORED_SKETCH
            Color.argb(
                Color.alpha(c),
                mix(Color.red(c), if (colored) Color.red(c) * e / 255 else e, amount),
                mix(Color.green(c), if (colored) Color.green(c) * e / 255 else e, amount),
                mix(Color.blue(c), if (colored) Color.blue(c) * e / 255 else e, amount)
            )
        }
        // A new bitmap is returned; bmp is only read.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * Linear blend truncated toward zero; mix(200, 100, 0.25) = 175.
     */
    private fun mix(from: Int, to: Int, amount: Float) = (from + (to - from) * amount).toInt()

    private fun dodge(base: Int, blend: Int) =
        if (blend >= 255) 255 else min(255, base * 255 / (255 - blend))

    /** Box blur, first along rows then along columns. */
    private fun blur(values: IntArray, w: Int, h: Int): IntArray {
        val rows = IntArray(values.size)
        for (y in 0 until h) for (x in 0 until w) {
            var sum = 0
            var n = 0
            // The window is clipped at the edges and n counts only pixels inside it, so border
            // averages are not pulled toward zero; radius 4 takes up to 9 values.
            for (k in maxOf(0, x - BLUR_RADIUS)..min(w - 1, x + BLUR_RADIUS)) {
                sum += values[y * w + k]; n++
            }
            rows[y * w + x] = sum / n
        }
        val out = IntArray(values.size)
        for (y in 0 until h) for (x in 0 until w) {
            var sum = 0
            var n = 0
            for (k in maxOf(0, y - BLUR_RADIUS)..min(h - 1, y + BLUR_RADIUS)) {
                sum += rows[k * w + x]; n++
            }
            out[y * w + x] = sum / n
        }
        return out
    }

    companion object {
        const val ORIGINAL_TO_GRAY = 0
        const val ORIGINAL_TO_SKETCH = 1
        const val ORIGINAL_TO_COLORED_SKETCH = 2
        private const val BLUR_RADIUS = 4
    }
}
