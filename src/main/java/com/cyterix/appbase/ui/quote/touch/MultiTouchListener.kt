/*
 * Turns raw touches on a quote view into one-finger drags, taps and two-finger scale/rotate, and
 * reports them through abstract callbacks that subclasses must apply to the view. Each event first
 * goes to a scale detector, whose listener flags a pinch as started and records when it ended.
 * onTouch then tracks one active pointer, turning its raw screen position plus a grab offset into
 * the view's new position for onViewTouchMove. Drags are held back while a pinch runs and for 400
 * ms after it ends, so lifting the fingers of a pinch does not jump the view.
 */
package com.cyterix.appbase.ui.quote.touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.cyterix.common.logging.Logger
import kotlin.math.max
import kotlin.math.min

abstract class MultiTouchListener(private val itemView: View) : View.OnTouchListener{
    private var startTouchTime : Long = 0
    private var scrollEndTime : Long = 0
    /**
     * Offset from the finger's raw screen position to the view's x/y, fixed at touch-down so the
     * grabbed point stays under the finger; e.g. view.x 100 and rawX 250 give -150, and a later
     * rawX of 300 puts the view at 150.
     */
    private var dX = 0f
    private var dY = 0f
    private var xCord = 0
    private var yCord = 0
    private var mPrevX = 0f
    private var mPrevY = 0f
    private var mActivePointerId =
        INVALID_POINTER_ID
    private var isScrollStarted = false
    /**
     * Set when the tracked pointer changes, so the next move recomputes dX/dY from the remaining
     * finger instead of jumping the view.
     */
    private var mResetDragOffset = false

    var isRotateEnabled = true
    var isTranslateEnabled = true
    var isScaleEnabled = true
    /**
     * Bounds that move() clamps every reported scale to.
     */
    var minimumScale = 0.5f
    var maximumScale = 10.0f

    private val mScaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(ScaleGestureListener())
    private val mViewScaledTouchSlop: Int
    private var mPrimStartTouchEventX = -1f
    private var mPrimStartTouchEventY = -1f

    /**
     * Time in ms after a pinch ends during which drag moves are ignored.
     */
    private val SCROLL_MOVE_MAX_DELAY : Long = 400
    /**
     * Long-press timeout in ms; a touch released sooner counts as a click.
     */
    private val MAX_CLICK_DURATION = ViewConfiguration.getLongPressTimeout()

    init {
        val configuration = ViewConfiguration.get(itemView.context)
        mViewScaledTouchSlop = configuration.scaledTouchSlop
    }
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Fed before the translate check, so pinch handling still runs when dragging is off.
        mScaleGestureDetector.onTouchEvent(view, event)
        // With translation off the event is consumed with no drag, pointer tracking or click.
        if (!isTranslateEnabled) {
            return true
        }
        val action = event.getAction()
        // ANDing with actionMasked equals actionMasked, since those low bits are a subset of the
        // action; e.g. 0x0106 gives 6, ACTION_POINTER_UP.
        when (action and event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startTouchTime = System.currentTimeMillis()
                scrollEndTime = 0
                mPrimStartTouchEventX = event.getX(0)
                mPrimStartTouchEventY = event.getY(0)

                mPrevX = event.x
                mPrevY = event.y
                xCord = event.x.toInt()
                yCord = event.y.toInt()
                dX = view.x - event.rawX
                dY = view.y - event.rawY
                mResetDragOffset = false
                mActivePointerId = event.getPointerId(0)

            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndexMove = event.findPointerIndex(mActivePointerId)

                if (pointerIndexMove != -1) {
                    val currX = event.getX(pointerIndexMove)
                    val currY = event.getY(pointerIndexMove)
                    if (mResetDragOffset) {
                        dX = view.x - event.rawX
                        dY = view.y - event.rawY
                        mResetDragOffset = false
                    }
                    xCord = (event.rawX + dX).toInt()
                    yCord = (event.rawY + dY).toInt()
                    val isScrollMove = isScrollGesture(event, 0, mPrimStartTouchEventX, mPrimStartTouchEventY)
                    if (!mScaleGestureDetector.isInProgress && !isScrollStarted) {
                        // scrollEndTime is 0 outside the post-pinch window, so the elapsed time is
                        // huge and the check passes.
                        if (isScrollMove && (((System.currentTimeMillis() - scrollEndTime)) > SCROLL_MOVE_MAX_DELAY)) {
                            onViewTouchMove(xCord.toFloat(), yCord.toFloat())
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                scrollEndTime = 0
                mActivePointerId =
                    INVALID_POINTER_ID

                // Decided by time alone, however far the finger travelled, so a drag released
                // within the timeout also clicks.
                if((System.currentTimeMillis() - startTouchTime) < MAX_CLICK_DURATION) {
                    view.performClick()
                }
            }
            MotionEvent.ACTION_CANCEL -> mActivePointerId =
                INVALID_POINTER_ID
            MotionEvent.ACTION_POINTER_UP -> {
                // Shifts the pointer index out of the high byte; e.g. action 0x0106 gives index 1.
                val pointerIndexPointerUp =
                    action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = event.getPointerId(pointerIndexPointerUp)
                // The active pointer went up, so continue tracking with the other one
                if (pointerId == mActivePointerId) {
                    // Assumes the other finger sits at index 0 or 1.
                    val newPointerIndex = if (pointerIndexPointerUp == 0) 1 else 0
                    mPrevX = event.getX(newPointerIndex)
                    mPrevY = event.getY(newPointerIndex)
                    mActivePointerId = event.getPointerId(newPointerIndex)
                    mResetDragOffset = true
                }
            }
        }
        return true
    }

    /**
     * True once the pointer has left the touch-slop square around its start on either axis; e.g.
     * with slop 8, moves of 5 and 9 px count.
     */
    private fun isScrollGesture(ev1: MotionEvent, ptrIndex: Int, originalX: Float, originalY: Float): Boolean {
        val moveX = Math.abs(ev1.getX(ptrIndex) - originalX)
        val moveY = Math.abs(ev1.getY(ptrIndex) - originalY)
        return moveX > mViewScaledTouchSlop || moveY > mViewScaledTouchSlop
    }
    /**
     * Receives the view's new x/y in its parent's coordinates, from raw position plus grab offset.
     */
    abstract fun onViewTouchMove(xCord: Float, yCord: Float)
    abstract fun onScaleStart()
    abstract fun onScaleOver()
    /**
     * Receives an absolute scale already clamped to the bounds and a rotation folded into about
     * -180..180; this class never sets them on the view itself.
     */
    abstract fun onScaleUpdate(scale : Float, rotation : Float)


    private fun printViewSize(logPref: String, v: View) {
        Logger.d(
            TAG, logPref + ": width = " + v.width
                    + ", height = " + v.height
                    + ", x = " + v.x + ", y = " + v.y + ", rotation = " + v.rotation
        )
    }

    /**
     * Turns detector updates into scale and rotation changes relative to the view's current scaleX
     * and rotation.
     */
    private inner class ScaleGestureListener : ScaleGestureDetector.OnScaleGestureListener {
        private val mPrevSpanVector = Vector2D()
        private var mPivotX = 0f
        private var mPivotY = 0f
        override fun onScale(view: View?, detector: ScaleGestureDetector?): Boolean {
            val transformInfo =
                TransformInfo()

            if (detector != null) {
                transformInfo.deltaScale = if (isScaleEnabled) detector.scaleFactor else 1.0f
                // mPrevSpanVector is captured only in onScaleBegin, so this angle is measured from
                // the span at the start of the pinch.
                transformInfo.deltaAngle = if (isRotateEnabled) Vector2D.getAngle(
                    mPrevSpanVector,
                    detector.currentSpanVector
                )
                else 0.0f
                transformInfo.deltaX = if (isTranslateEnabled) detector.focusX - mPivotX else 0.0f
                transformInfo.deltaY = if (isTranslateEnabled) detector.focusY - mPivotY else 0.0f
            }
            transformInfo.pivotX = mPivotX
            transformInfo.pivotY = mPivotY
            transformInfo.minimumScale = minimumScale
            transformInfo.maximumScale = maximumScale
            if (view != null) {
                move(view, transformInfo)
            }
            return false
        }

        override fun onScaleBegin(view: View?, detector: ScaleGestureDetector?): Boolean {
            if (detector != null) {
                mPivotX = detector.focusX
                mPivotY = detector.focusY
                mPrevSpanVector.set(detector.currentSpanVector)
            }
            if (view != null) {
                // Blocks drag moves in onTouch until onScaleEnd clears it.
                isScrollStarted = true
                this@MultiTouchListener.onScaleStart()
                printViewSize("Before scale", view)
            }
            return true
        }

        override fun onScaleEnd(view: View?, detector: ScaleGestureDetector?) {
            if (view != null) {
                // Starts the 400 ms window in which onTouch ignores drag moves.
                scrollEndTime = System.currentTimeMillis()
                isScrollStarted = false
                this@MultiTouchListener.onScaleOver()
                printViewSize("After scale", view)
            }
        }

    }


    /**
     * Per-update bundle that onScale fills and move reads.
     */
    private class TransformInfo {
        var deltaX = 0f
        var deltaY = 0f
        var deltaScale = 0f
        var deltaAngle = 0f
        var pivotX = 0f
        var pivotY = 0f
        var minimumScale = 0f
        var maximumScale = 0f
    }

    private fun move(view: View, info: TransformInfo) {
        // Example: scaleX 2 and deltaScale 6 give 12, clamped to 10; rotation 170 plus 20 gives
        // 190, reported as -170.
        val newScale = view.scaleX * info.deltaScale
        onScaleUpdate(max(info.minimumScale, min(info.maximumScale, newScale)),
            adjustAngle(view.rotation + info.deltaAngle))
    }

    companion object {
        private const val TAG = "QuoteMultiTouchListener"
        private const val INVALID_POINTER_ID = -1
        /**
         * Moves the pivot without moving the rendered view: maps the local origin through the
         * matrix before and after the change and subtracts the shift from the translation.
         */
        private fun computeRenderOffset(view: View, pivotX: Float, pivotY: Float) {
            if (view.pivotX == pivotX && view.pivotY == pivotY) {
                return
            }
            val prevPoint =
                floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(prevPoint)
            view.pivotX = pivotX
            view.pivotY = pivotY
            val currPoint =
                floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(currPoint)
            val offsetX = currPoint[0] - prevPoint[0]
            val offsetY = currPoint[1] - prevPoint[1]
            view.translationX = view.translationX - offsetX
            view.translationY = view.translationY - offsetY
        }

        /**
         * Wraps once, so only inputs within -540..540 end in -180..180.
         */
        private fun adjustAngle(degrees: Float): Float {
            var degrees = degrees
            if (degrees > 180.0f) {
                degrees -= 360.0f
            } else if (degrees < -180.0f) {
                degrees += 360.0f
            }
            return degrees
        }


        private fun adjustTranslation(view: View, deltaX: Float, deltaY: Float) {
            val deltaVector = floatArrayOf(deltaX, deltaY)
            // mapVectors ignores the matrix's translation, so a local-space delta is scaled and
            // rotated into parent space before being added.
            view.matrix.mapVectors(deltaVector)
            view.translationX = view.translationX + deltaVector[0]
            view.translationY = view.translationY + deltaVector[1]
        }
    }

}
