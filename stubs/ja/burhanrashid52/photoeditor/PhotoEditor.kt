// Stand-in for PhotoEditor of PhotoEditor (not served in the API the code calls): applies filters
// to the PhotoEditorView, lays added images over it (each can be dragged), and saves what the
// view shows over the image's area as a bitmap. It makes no text views, so the pinch-text setting
// has nothing to act on.
package ja.burhanrashid52.photoeditor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.min
import kotlin.math.roundToInt

class PhotoEditor private constructor(private val context: Context, private val view: PhotoEditorView) {

    fun setFilterEffect(filter: PhotoFilter) {
        view.setFilterEffect(filter)
    }

    /** Lays the bitmap over the centre of the image, at most half the view's smaller side. */
    @SuppressLint("ClickableViewAccessibility")
    fun addImage(bitmap: Bitmap) {
        val image = ImageView(context).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val side = min(view.width, view.height) / 2
        val size = if (side > 0) side else FrameLayout.LayoutParams.WRAP_CONTENT
        view.addView(image, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        var lastX = 0f
        var lastY = 0f
        image.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.parent?.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_MOVE -> {
                    v.translationX += event.rawX - lastX
                    v.translationY += event.rawY - lastY
                }
            }
            lastX = event.rawX
            lastY = event.rawY
            true
        }
    }

    /** Draws the view, cut to the area where the source image shows, into a new bitmap. */
    fun saveAsBitmap(onSaveBitmap: OnSaveBitmap) {
        if (view.width <= 0 || view.height <= 0) {
            onSaveBitmap.onFailure(IllegalStateException("The editor view has not been laid out"))
            return
        }
        val bitmap = try {
            val area = imageArea()
            val result = Bitmap.createBitmap(area.width().roundToInt(), area.height().roundToInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.translate(-area.left, -area.top)
            view.draw(canvas)
            result
        } catch (e: Exception) {
            onSaveBitmap.onFailure(e)
            return
        }
        onSaveBitmap.onBitmapReady(bitmap)
    }

    private fun imageArea(): RectF {
        val whole = RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
        val source = view.source
        val drawable = source.drawable ?: return whole
        val area = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        source.imageMatrix.mapRect(area)
        area.offset((source.left + source.paddingLeft).toFloat(), (source.top + source.paddingTop).toFloat())
        return if (area.intersect(whole) && area.width() >= 1 && area.height() >= 1) area else whole
    }

    class Builder(private val context: Context, private val photoEditorView: PhotoEditorView) {
        fun setPinchTextScalable(scalable: Boolean): Builder = this

        fun build(): PhotoEditor = PhotoEditor(context, photoEditorView)
    }
}
