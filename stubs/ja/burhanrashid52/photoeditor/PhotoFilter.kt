// Stand-in for PhotoFilter of PhotoEditor (not served in the API the code calls). Applied
// with Android's ColorMatrix: BRIGHTNESS, CONTRAST, DOCUMENTARY (muted colours, more
// contrast), DUE_TONE (dark blue to yellow by luminance), FILL_LIGHT (shadows lifted), GRAY_SCALE,
// LOMISH (colour and contrast raised, no vignette), NEGATIVE, SATURATE, SEPIA, TEMPERATURE (warmer),
// TINT (magenta), CROSS_PROCESS (red and green raised, blue lifted and flattened), BLACK_WHITE
// (gray with strong contrast). With Matrix: FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE (180 degrees).
// Left unchanged, as neither does their work: AUTO_FIX, FISH_EYE, GRAIN, POSTERIZE, SHARPEN, VIGNETTE.
package ja.burhanrashid52.photoeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint

enum class PhotoFilter {
    NONE, AUTO_FIX, BRIGHTNESS, CONTRAST, DOCUMENTARY, DUE_TONE, FILL_LIGHT, FISH_EYE, GRAIN,
    GRAY_SCALE, LOMISH, NEGATIVE, POSTERIZE, SATURATE, SEPIA, SHARPEN, TEMPERATURE, TINT, VIGNETTE,
    CROSS_PROCESS, BLACK_WHITE, FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE;

    /** A new bitmap with this filter applied, or the source itself when the filter changes nothing. */
    internal fun apply(source: Bitmap): Bitmap {
        colorMatrix()?.let { colors ->
            val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(colors) }
            Canvas(result).drawBitmap(source, 0f, 0f, paint)
            return result
        }
        val matrix = when (this) {
            FLIP_HORIZONTAL -> Matrix().apply { preScale(-1f, 1f) }
            FLIP_VERTICAL -> Matrix().apply { preScale(1f, -1f) }
            ROTATE -> Matrix().apply { postRotate(180f) }
            else -> return source
        }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun colorMatrix(): ColorMatrix? = when (this) {
        BRIGHTNESS -> scaleOffset(1f, 1f, 1f, 40f, 40f, 40f)
        CONTRAST -> contrast(1.5f)
        DOCUMENTARY -> saturation(0.3f).also { it.postConcat(contrast(1.2f)) }
        DUE_TONE -> duoTone(0x1A237E, 0xFFD54F)
        FILL_LIGHT -> scaleOffset(0.8f, 0.8f, 0.8f, 50f, 50f, 50f)
        GRAY_SCALE -> saturation(0f)
        LOMISH -> saturation(1.5f).also { it.postConcat(contrast(1.3f)) }
        NEGATIVE -> scaleOffset(-1f, -1f, -1f, 255f, 255f, 255f)
        SATURATE -> saturation(1.8f)
        SEPIA -> ColorMatrix(
            floatArrayOf(
                0.393f, 0.769f, 0.189f, 0f, 0f,
                0.349f, 0.686f, 0.168f, 0f, 0f,
                0.272f, 0.534f, 0.131f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        TEMPERATURE -> scaleOffset(1.1f, 1f, 0.85f, 10f, 0f, 0f)
        TINT -> scaleOffset(1.05f, 0.9f, 1.05f, 15f, 0f, 15f)
        CROSS_PROCESS -> scaleOffset(1.2f, 1.1f, 0.7f, -10f, 0f, 40f)
        BLACK_WHITE -> saturation(0f).also { it.postConcat(contrast(2f)) }
        else -> null
    }

    private fun saturation(value: Float) = ColorMatrix().apply { setSaturation(value) }

    private fun contrast(value: Float): ColorMatrix {
        val offset = (1 - value) * 128
        return scaleOffset(value, value, value, offset, offset, offset)
    }

    private fun scaleOffset(r: Float, g: Float, b: Float, dr: Float, dg: Float, db: Float) = ColorMatrix(
        floatArrayOf(
            r, 0f, 0f, 0f, dr,
            0f, g, 0f, 0f, dg,
            0f, 0f, b, 0f, db,
            0f, 0f, 0f, 1f, 0f
        )
    )

    /** Maps luminance 0..255 onto the line from the dark colour to the light one. */
    private fun duoTone(dark: Int, light: Int): ColorMatrix {
        val rows = FloatArray(20)
        for (channel in 0..2) {
            val shift = 16 - channel * 8
            val from = (dark shr shift and 0xFF).toFloat()
            val span = (light shr shift and 0xFF) - from
            rows[channel * 5] = span / 255 * 0.299f
            rows[channel * 5 + 1] = span / 255 * 0.587f
            rows[channel * 5 + 2] = span / 255 * 0.114f
            rows[channel * 5 + 4] = from
        }
        rows[18] = 1f
        return ColorMatrix(rows)
    }
}
