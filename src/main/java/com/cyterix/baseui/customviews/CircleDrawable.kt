/*
 * Drawable that paints a filled circle with an outline, centred in its bounds at a fixed radius,
 * plus a companion helper that builds one from color and dimension resources and sets it on an
 * ImageView. One Paint is reused for both passes, so draw resets its style and color each time.
 */
package com.cyterix.baseui.customviews

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat

class CircleDrawable(private val fillColor: Int, private val strokeColor: Int, private val strokeWidth: Float, private val radius: Float) : Drawable() {
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val centerX: Float = bounds.centerX().toFloat()
        val centerY: Float = bounds.centerY().toFloat()

        // Draw the filled circle
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = fillColor
        canvas.drawCircle(centerX, centerY, radius, circlePaint)

        // Draw the stroke
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = strokeColor
        circlePaint.strokeWidth = strokeWidth
        // The stroke is centred on the same radius, so half of strokeWidth extends past it; with
        // radius 20 and width 4 the outline reaches 22 from the centre.
        canvas.drawCircle(centerX, centerY, radius, circlePaint)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.setColorFilter(colorFilter)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object {
        fun setCircleDrawable(iv: ImageView, color: Int, strokeResColorID: Int, strokeWidthResID: Int, radius: Float) {
            val strokeColor = ContextCompat.getColor(iv.getContext(), strokeResColorID)
            val strokeWidth = iv.getResources().getDimension(strokeWidthResID)
            iv.setImageDrawable(CircleDrawable(color, strokeColor, strokeWidth, radius))
        }
    }
}
