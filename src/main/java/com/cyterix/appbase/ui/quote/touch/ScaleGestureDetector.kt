package com.cyterix.appbase.ui.quote.touch

import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * Two-finger pinch detector for MultiTouchListener. Unlike android.view.ScaleGestureDetector it
 * hands the touched view to its listener and gives the span between the two fingers as a vector,
 * so the listener can rotate as well as scale. The scale factor is measured from the last span the
 * listener accepted (onScale returning true), or from the start of the pinch.
 */
class ScaleGestureDetector(private val mListener: OnScaleGestureListener) {

    interface OnScaleGestureListener {
        fun onScale(view: View?, detector: ScaleGestureDetector?): Boolean
        fun onScaleBegin(view: View?, detector: ScaleGestureDetector?): Boolean
        fun onScaleEnd(view: View?, detector: ScaleGestureDetector?)
    }

    var isInProgress = false
        private set
    var focusX = 0f
        private set
    var focusY = 0f
        private set
    val currentSpanVector = Vector2D()

    private var mPrevSpan = 0f
    private var mCurrSpan = 0f

    /**
     * 1 until a baseline span exists; a span growing from 100 to 150 gives 1.5.
     */
    val scaleFactor: Float
        get() = if (mPrevSpan > 0f) mCurrSpan / mPrevSpan else 1f

    fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The pinch starts on the second finger down; more fingers change nothing while one is
            // in progress.
            MotionEvent.ACTION_POINTER_DOWN -> if (!isInProgress && event.pointerCount >= 2) {
                readPointers(event)
                mPrevSpan = mCurrSpan
                // If the listener declines, moves are ignored until the next finger goes down.
                isInProgress = mListener.onScaleBegin(view, this)
            }
            MotionEvent.ACTION_MOVE -> if (isInProgress && event.pointerCount >= 2) {
                readPointers(event)
                // The baseline moves only on acceptance, so changes the listener rejects keep
                // adding up in the next factor.
                if (mListener.onScale(view, this)) {
                    mPrevSpan = mCurrSpan
                }
            }
            // Lifting any finger ends the pinch, even with two left; a new one needs another
            // finger down.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (isInProgress) {
                    isInProgress = false
                    mListener.onScaleEnd(view, this)
                }
        }
        // Every event is reported as consumed.
        return true
    }

    private fun readPointers(event: MotionEvent) {
        // Pointers by index, not id: with three fingers the first two indices are used.
        val x0 = event.getX(0)
        val y0 = event.getY(0)
        val x1 = event.getX(1)
        val y1 = event.getY(1)
        // Kept as a vector so the listener sees direction as well as length.
        currentSpanVector.set(x1 - x0, y1 - y0)
        mCurrSpan = hypot(x1 - x0, y1 - y0)
        focusX = (x0 + x1) / 2
        focusY = (y0 + y1) / 2
    }
}
