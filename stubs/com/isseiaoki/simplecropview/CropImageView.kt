// Stand-in for CropImageView of SimpleCropView (not served): an ImageView that shows its bitmap
// fitted to the view with a crop frame over it. The frame moves by dragging inside it and resizes
// by dragging a corner; CIRCLE keeps it square and crops to the inscribed circle. croppedBitmap is
// the part of the bitmap under the frame.
package com.isseiaoki.simplecropview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    enum class CropMode { FREE, CIRCLE }

    enum class RotateDegrees(val degrees: Int) { ROTATE_90D(90) }

    private var source: Bitmap? = null

    /** The crop frame, in bitmap pixels. */
    private val frame = RectF()
    private var initialFrameScale = 1f
    private val density = resources.displayMetrics.density
    private val touchRadius = 24 * density
    private var handle = HANDLE_NONE
    private var lastX = 0f
    private var lastY = 0f

    private val dimPaint = Paint().apply { color = 0xAA000000.toInt() }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /** Draws lines at the thirds of the frame. */
    var showGuidelines = false
        set(value) {
            field = value
            invalidate()
        }

    var cropMode = CropMode.FREE
        set(value) {
            field = value
            resetFrame()
        }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Share of the bitmap (0.1 to 1) that the frame covers when it is reset. */
    fun setInitialFrameScale(scale: Float) {
        initialFrameScale = scale.coerceIn(0.1f, 1f)
        resetFrame()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        super.setImageBitmap(bm)
        resetFrame()
    }

    fun rotateImage(degrees: RotateDegrees) {
        val bitmap = source ?: return
        val matrix = Matrix().apply { postRotate(degrees.degrees.toFloat()) }
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
    }

    /** The bitmap under the frame (transparent outside the circle in CIRCLE mode), or null with no image. */
    val croppedBitmap: Bitmap?
        get() {
            val bitmap = source ?: return null
            val left = frame.left.roundToInt().coerceIn(0, bitmap.width - 1)
            val top = frame.top.roundToInt().coerceIn(0, bitmap.height - 1)
            val width = (frame.right.roundToInt() - left).coerceIn(1, bitmap.width - left)
            val height = (frame.bottom.roundToInt() - top).coerceIn(1, bitmap.height - top)
            val cut = Bitmap.createBitmap(bitmap, left, top, width, height)
            if (cropMode != CropMode.CIRCLE) return cut
            val round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = BitmapShader(cut, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
            Canvas(round).drawOval(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
            return round
        }

    private fun resetFrame() {
        val bitmap = source ?: return
        var width = bitmap.width * initialFrameScale
        var height = bitmap.height * initialFrameScale
        if (cropMode == CropMode.CIRCLE) {
            width = min(width, height)
            height = width
        }
        val left = (bitmap.width - width) / 2
        val top = (bitmap.height - height) / 2
        frame.set(left, top, left + width, top + height)
        invalidate()
    }

    /** Scale from bitmap pixels to view pixels, as FIT_CENTER draws it. */
    private fun scale(bitmap: Bitmap): Float {
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        return min(contentWidth / bitmap.width, contentHeight / bitmap.height)
    }

    /** The image's rectangle in view pixels. */
    private fun imageRect(bitmap: Bitmap, scale: Float): RectF {
        val left = paddingLeft + (width - paddingLeft - paddingRight - bitmap.width * scale) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - bitmap.height * scale) / 2
        return RectF(left, top, left + bitmap.width * scale, top + bitmap.height * scale)
    }

    private fun frameInView(bitmap: Bitmap, scale: Float): RectF {
        val image = imageRect(bitmap, scale)
        return RectF(
            image.left + frame.left * scale, image.top + frame.top * scale,
            image.left + frame.right * scale, image.top + frame.bottom * scale
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = source ?: return
        val scale = scale(bitmap)
        if (scale <= 0f) return
        val box = frameInView(bitmap, scale)
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(imageRect(bitmap, scale), Path.Direction.CW)
            if (cropMode == CropMode.CIRCLE) addOval(box, Path.Direction.CW) else addRect(box, Path.Direction.CW)
        }
        canvas.drawPath(outside, dimPaint)
        canvas.drawRect(box, linePaint)
        if (cropMode == CropMode.CIRCLE) canvas.drawOval(box, linePaint)
        if (showGuidelines) {
            for (i in 1..2) {
                val x = box.left + box.width() * i / 3
                val y = box.top + box.height() * i / 3
                canvas.drawLine(x, box.top, x, box.bottom, linePaint)
                canvas.drawLine(box.left, y, box.right, y, linePaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bitmap = source ?: return super.onTouchEvent(event)
        val scale = scale(bitmap)
        if (scale <= 0f) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handle = pickHandle(frameInView(bitmap, scale), event.x, event.y)
                if (handle == HANDLE_NONE) return false
                lastX = event.x
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (handle == HANDLE_NONE) return false
                drag(bitmap, (event.x - lastX) / scale, (event.y - lastY) / scale, touchRadius / scale)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (handle != HANDLE_NONE) performClick()
                handle = HANDLE_NONE
            }
            MotionEvent.ACTION_CANCEL -> handle = HANDLE_NONE
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun pickHandle(box: RectF, x: Float, y: Float): Int {
        fun near(cx: Float, cy: Float) = abs(x - cx) <= touchRadius && abs(y - cy) <= touchRadius
        return when {
            near(box.left, box.top) -> HANDLE_TOP_LEFT
            near(box.right, box.top) -> HANDLE_TOP_RIGHT
            near(box.left, box.bottom) -> HANDLE_BOTTOM_LEFT
            near(box.right, box.bottom) -> HANDLE_BOTTOM_RIGHT
            box.contains(x, y) -> HANDLE_MOVE
            else -> HANDLE_NONE
        }
    }

    /** Moves the frame or one corner by (dx, dy) bitmap pixels, keeping it inside the bitmap. */
    private fun drag(bitmap: Bitmap, dx: Float, dy: Float, minSizeWanted: Float) {
        val maxWidth = bitmap.width.toFloat()
        val maxHeight = bitmap.height.toFloat()
        val minSize = min(minSizeWanted, min(maxWidth, maxHeight))
        if (handle == HANDLE_MOVE) {
            val moveX = dx.coerceIn(-frame.left, maxWidth - frame.right)
            val moveY = dy.coerceIn(-frame.top, maxHeight - frame.bottom)
            frame.offset(moveX, moveY)
            return
        }
        val movesLeft = handle == HANDLE_TOP_LEFT || handle == HANDLE_BOTTOM_LEFT
        val movesTop = handle == HANDLE_TOP_LEFT || handle == HANDLE_TOP_RIGHT
        // The corner opposite the dragged one stays where it is.
        val anchorX = if (movesLeft) frame.right else frame.left
        val anchorY = if (movesTop) frame.bottom else frame.top
        val roomX = if (movesLeft) anchorX else maxWidth - anchorX
        val roomY = if (movesTop) anchorY else maxHeight - anchorY
        var newWidth = (if (movesLeft) anchorX - (frame.left + dx) else (frame.right + dx) - anchorX)
            .coerceIn(min(minSize, roomX), roomX)
        var newHeight = (if (movesTop) anchorY - (frame.top + dy) else (frame.bottom + dy) - anchorY)
            .coerceIn(min(minSize, roomY), roomY)
        if (cropMode == CropMode.CIRCLE) {
            newWidth = min(newWidth, newHeight)
            newHeight = newWidth
        }
        frame.left = if (movesLeft) anchorX - newWidth else anchorX
        frame.right = if (movesLeft) anchorX else anchorX + newWidth
        frame.top = if (movesTop) anchorY - newHeight else anchorY
        frame.bottom = if (movesTop) anchorY else anchorY + newHeight
    }

    private companion object {
        const val HANDLE_NONE = 0
        const val HANDLE_MOVE = 1
        const val HANDLE_TOP_LEFT = 2
        const val HANDLE_TOP_RIGHT = 3
        const val HANDLE_BOTTOM_LEFT = 4
        const val HANDLE_BOTTOM_RIGHT = 5
    }
}
