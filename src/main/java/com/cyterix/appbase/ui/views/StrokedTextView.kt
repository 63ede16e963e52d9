/*
 * Draws a text view with its own background fill and optional rectangular outer and inner borders.
 * The text is then drawn twice to form an outline: once filled in the text color, and once stroked
 * in the stroke color. The text color changes for a moment during the draw. A flag makes
 * invalidate ignore the redraw requests that these color changes cause.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import com.cyterix.baseui.customviews.MTextView

class StrokedTextView : MTextView {
    private var _strokeColor = 0
    private var _strokeWidth = 0f
    private val paintCustom: Paint = Paint()
    /**
     * Set only during the two-pass text draw, so the invalidate calls triggered by setTextColor
     * are dropped instead of scheduling another draw.
     */
    private var isDrawing = false

    var bgColor = 0
    var borderSize = 0f
    var borderColor = 0

    var borderInnerSize = 0f
    var borderInnerColor = 0
    var borderInnerGap = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Only when no attributes are given does the stroke take the current text color and a width of
     * 0. A width of 0 means no outline until setStrokeWidth is called.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs) {
        if (attrs == null) {
            _strokeColor = currentTextColor
            _strokeWidth = DEFAULT_STROKE_WIDTH.toFloat()
        }
    }

    fun setStrokeColor(color: Int) {
        _strokeColor = color
    }

    fun setStrokeWidth(width: Int) {
        _strokeWidth = width.toFloat()
    }

    override fun invalidate() {
        if (isDrawing) {
            return
        }
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {

        // draw bg
        paintCustom.color = bgColor
        paintCustom.style = Paint.Style.FILL
        // The default bgColor of 0 is fully transparent, so this fill shows nothing until a color
        // is set.
        canvas.drawRect(0f, 0f, width.toFloat(),height.toFloat(), paintCustom)

        // draw outer border
        if(borderSize > 0){
            // A stroke straddles the rectangle edge, so half of the outer border width falls
            // outside the view.
            paintCustom.color = borderColor
            paintCustom.style = Paint.Style.STROKE
            paintCustom.strokeWidth = borderSize
            canvas.drawRect(0f, 0f, width.toFloat(),height.toFloat(), paintCustom)

            // draw inner border
            if(borderInnerSize > 0){
                // The inner border is drawn only when an outer border exists. It is inset by
                // borderInnerGap on every side.
                paintCustom.color = borderInnerColor
                paintCustom.style = Paint.Style.STROKE
                paintCustom.strokeWidth = borderInnerSize
                canvas.drawRect(borderInnerGap, borderInnerGap, width.toFloat() - borderInnerGap,height.toFloat() - borderInnerGap, paintCustom)
            }
        }

        if (_strokeWidth > 0) {
            // The fill pass comes first, then the stroke pass on top, and the original text color
            // is restored afterwards.
            isDrawing = true
            val textPaint: TextPaint = paint
            textPaint.style = Paint.Style.FILL
            super.onDraw(canvas)
            val textColor = currentTextColor
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = _strokeWidth
            setTextColor(_strokeColor)
            super.onDraw(canvas)
            setTextColor(textColor)
            isDrawing = false
        } else {
            // Resets the paint to a plain fill, so a STROKE style left from an earlier outlined
            // draw does not carry over.
            setTextColor(currentTextColor)
            paint.style = Paint.Style.FILL
            paint.strokeWidth = _strokeWidth
            super.onDraw(canvas)
        }
    }

    companion object {
        private const val DEFAULT_STROKE_WIDTH = 0

        fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at
            // density 1.5 gives 4.5 + 0.5, which is 5.
            return (dp * scale + 0.5f).toInt()
        }
    }
}
