package com.cyterix.baseui.packing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view drawn inside the largest circle that fits its bounds, over a circle of the
 * background colour (transparent until set).
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Transparent until setCircleBackgroundColor, so only the image shows.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val clipPath = Path()

    fun setCircleBackgroundColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The smaller side sets the radius: a 200 x 120 view gets radius 60 centred at (100, 60).
        val radius = minOf(width, height) / 2f
        // Rebuilt on each draw because the view's size may have changed.
        clipPath.reset()
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW)
        // The clip covers both the background circle and the image, and restore drops it
        // afterwards.
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawCircle(cx, cy, radius, circlePaint)
        super.onDraw(canvas)
        canvas.restore()
    }
}
