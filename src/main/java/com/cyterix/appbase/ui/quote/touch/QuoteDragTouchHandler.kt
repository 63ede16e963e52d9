/*
 * Lets the user drag, pinch-scale and rotate one child view of a QuoteView, storing the result in
 * its PositionData as percentages of the QuoteView's width and height. On construction it first
 * converts the QuoteView's views that are not yet absolutely positioned, then records this view's
 * starting size, then attaches a MultiTouchListener. Each move or scale update writes
 * PositionData, re-lays out the view through QuoteView.positionView, and reports the change to the
 * callback. When a pinch ends, the view's current size becomes the base for the next pinch's scale
 * factor.
 */
package com.cyterix.appbase.ui.quote.touch

import android.view.View
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.common.logging.Logger
import kotlin.math.abs

class QuoteDragTouchHandler(
    private val quoteView: QuoteView,
    private val view: View,
    private val quoteData: QuoteData,
    private val positionData: PositionData,
    private val quoteDragTouchCallBack: QuoteDragTouchCallBack,
) {
    private val TAG = "QuoteDragTouchHandler"

    private var xCord = 0
    private var yCord = 0
    /**
     * This flag is per instance and starts false, so every new handler runs the pre-setup once;
     * the utility skips views already converted.
     */
    private var isPreSetUpPositioningCompleted = false

    /**
     * Base size in pixels that the pinch scale multiplies; init overwrites both defaults before
     * any gesture.
     */
    private var initialPositionDataWidth: Float = 0f
    private var initialPositionDataHeight: Float = 1f

    init {

        // This runs before the listener is attached, so the base size is set before any scale
        // update can arrive.
        setUpViewWithAbsolutePosition()

        view.setOnTouchListener(object : MultiTouchListener(view) {

            override fun onScaleUpdate(scale: Float, rotation: Float) {
                updateViewOnScale(scale, rotation)
            }

            override fun onScaleOver() {
                // The scale factor is relative to the start of a gesture, so the base is reset
                // here; otherwise a second pinch would scale from the original size.
                initialPositionDataWidth = view.width.toFloat()
                initialPositionDataHeight = view.height.toFloat()
            }

            override fun onViewTouchMove(xCord: Float, yCord: Float) {
                updateViewOnMove(xCord, yCord)
            }

            override fun onScaleStart() {
            }
        })


    }

    /**
     * Scales about the view's centre. Example: view.x 100, width 200, base 200, scale 1.5 gives
     * width 300 and x 100 + 100 - 150 = 50, which is 5% of a 1000 px QuoteView.
     */
    private fun updateViewOnScale(µScale: Float, rotation: Float) {
        val newPositionDataWidth = initialPositionDataWidth * µScale
        val newPositionDataHeight = initialPositionDataHeight * µScale
        val newWidthPercent =
            ((newPositionDataWidth / quoteView.width) * 100)
        val newHeightPercent =
            ((newPositionDataHeight / quoteView.height) * 100)

        val newXCord = (view.x + (view.width / 2f) - (newPositionDataWidth / 2f))
        val newYCord = (view.y + (view.height / 2f) - (newPositionDataHeight / 2f))

        val newChangedXPercent = ((newXCord / quoteView.width) * 100)
        val newChangedYPercent = ((newYCord / quoteView.height) * 100)
        val newRotation = getRotationAngle(rotation)
        positionData.rotation = newRotation
        positionData.updateAbsXYAndSize(
            newChangedXPercent,
            newChangedYPercent,
            newWidthPercent,
            newHeightPercent
        )
        // The target types are cleared together with the percentage sizes, as the pre-setup
        // conversion does.
        positionData.widthTargetType = ""
        positionData.width = newWidthPercent
        positionData.heightTargetType = ""
        positionData.height = newHeightPercent
        positionView()
        quoteDragTouchCallBack.onViewDrag(
            this.quoteView,
            this.view,
            this.quoteData,
            this.positionData
        )
    }


    /**
     * Snaps by absolute value and keeps the sign. Example: -88.5 is 1.5 from 90, within 3, so it
     * returns -90; 45 matches no snap angle and is returned unchanged.
     */
    private fun getRotationAngle(currRotation: Float): Float {
        val absValue = abs(currRotation)
        var returnValue = currRotation

        for (snapValue in ARR_SNAP_ROTATION_ANGLES) {
            if (abs(absValue - snapValue) <= SNAP_THRESHOLD_VALUE) {
                returnValue = if (currRotation < 0) {
                    -snapValue
                } else {
                    snapValue
                }
                // The first match wins, and at a threshold of 3 no two snap angles can both match.
                break
            }
        }

        return returnValue
    }


    /**
     * Only the position changes and the size percentages stay as they are. Example: x 250 on a
     * 1000 px wide QuoteView stores 25%.
     */
    private fun updateViewOnMove(x: Float, y: Float) {
        val newChangedXPercent = ((x / quoteView.width) * 100)
        val newChangedYPercent = ((y / quoteView.height) * 100)
        positionData.updateAbsXY(newChangedXPercent, newChangedYPercent)
        positionView()
        quoteDragTouchCallBack.onViewDrag(
            this.quoteView,
            this.view,
            this.quoteData,
            this.positionData
        )
    }

    /**
     * Positions the view according to the updated position data.
     */
    private fun positionView() {
        // Keep the view's current alpha across repositioning.
        val prevAlpha = view.alpha
        quoteView.positionView(this.view, positionData, true, true)
        view.alpha = prevAlpha
    }


    /**
     * Converts all views of the quote view to absolute positioning once,
     * then records the view's initial size.
     */
    private fun setUpViewWithAbsolutePosition() {
        printPositionData("Before setUpViewWithAbsolutePosition")
        if (!isPreSetUpPositioningCompleted) {
            QuoteDragUtils.preSetUpAllViews(quoteView)
        }
        isPreSetUpPositioningCompleted = true
        printPositionData("After setUpViewWithAbsolutePosition")
        updateInitPositionSize()
    }

    /**
     * This is public, so the base size can be read again from the view outside a gesture.
     */
    fun updateInitPositionSize() {
        initialPositionDataWidth = view.width.toFloat()
        initialPositionDataHeight = view.height.toFloat()
    }

    /**
     * Logging only; it changes no state.
     */
    private fun printPositionData(prefixMessage: String) {

        val leftRule = positionData.ruleLeft?.margin
        val topRule = positionData.ruleTop?.margin
        val rightRule = positionData.ruleRight?.margin
        val bottomRule = positionData.ruleBottom?.margin

        val positionDataMeta =
            "Left = $leftRule, Top = $topRule, Right = $rightRule, Bottom = $bottomRule\n" +
                    ", Pos data width = ${positionData.width} height = ${positionData.height}\n" +
                    ", drag xPos = $xCord, yPos = $yCord" +
                    "\n, view position x = ${view.x}, y = ${view.y}, width = ${view.width}, height = ${view.height}" +
                    "\n, quote view width = ${quoteView.width}, height = ${quoteView.height}"
        Logger.d(TAG, "$prefixMessage, Position meta: $positionDataMeta")
        Logger.d(TAG, "$prefixMessage,Position data: $positionData")

    }

    companion object {
        /**
         * These angles are compared against the absolute rotation, so negative angles snap to
         * their negated values.
         */
        private val ARR_SNAP_ROTATION_ANGLES = arrayListOf(
            0f, 90f, 180f, 360f
        )
        private const val SNAP_THRESHOLD_VALUE = 3f
    }


}
