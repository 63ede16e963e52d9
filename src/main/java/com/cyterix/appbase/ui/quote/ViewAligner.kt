/*
 * Sizes and places one view inside a ConstraintLayout from PositionData given in percentages.
 * apply clones the parent's constraints and clears the view's own. It then sets width and height,
 * links up to four edges to reference views found by tag, applies the set, and finally sets scale
 * and translation. Percentages refer either to the sizes passed in or to the display size, chosen
 * by quoteAlignerTargetSizeType and by each axis's target type. Margins and translations always
 * use the sizes passed in.
 */
package com.cyterix.appbase.ui.quote

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.PositionRule
import com.cyterix.appbase.ui.Constants
import com.cyterix.baseui.config.DisplayConfig

class ViewAligner(
    private val view: View,
    private val positionData: PositionData,
    private val parentLayout: ConstraintLayout,
private val targetWidth: Int, private val targetHeight: Int
) {

    /**
     * Reused across calls, but refilled from the parent each time apply runs.
     */
    private val constraintSet = ConstraintSet()
    private val displayConfig = DisplayConfig.getInstance(view.context)

    fun apply() {
        constraintSet.clone(parentLayout)
        // Clearing drops the view's earlier constraints, so only the rules set below apply.
        constraintSet.clear(view.id)
        // Example: a width of 50 against a reference of 1080 gives 540 px.
        val finalWidthTargetType =
            getTargetSizeForPosition(positionData.widthTargetType, getTargetSizeForCalculation(targetWidth,displayConfig.actualDisplayWidth))
        val actualViewWidth = getActualViewSize(
            positionData.width,
                finalWidthTargetType
        )

        val finalHeightTargetType =
            getTargetSizeForPosition(positionData.heightTargetType, getTargetSizeForCalculation(targetHeight,displayConfig.actualDisplayHeight))
        val actualViewHeight = getActualViewSize(positionData.height,
                finalHeightTargetType
        )
        // A size of -2 is ConstraintSet.WRAP_CONTENT and 0 is MATCH_CONSTRAINT.
        constraintSet.constrainWidth(view.id, actualViewWidth)
        constraintSet.constrainHeight(view.id, actualViewHeight)

        // isWidth makes horizontal margins refer to targetWidth and vertical margins to
        // targetHeight.
        setViewRule(positionData.ruleLeft, ConstraintSet.LEFT, true)
        setViewRule(positionData.ruleTop, ConstraintSet.TOP, false)
        setViewRule(positionData.ruleRight, ConstraintSet.RIGHT, true)
        setViewRule(positionData.ruleBottom, ConstraintSet.BOTTOM, false)
        constraintSet.applyTo(parentLayout)
        view.scaleX = positionData.scaleX
        view.scaleY = positionData.scaleY
        // Translation is a percentage of the sizes passed in; example: absX 10 with targetWidth
        // 800 moves the view 80 px.
        positionData.absX?.let {
            val absoluteTransateVal = scaleResized(it, targetWidth)
            view.translationX = absoluteTransateVal
        }
        positionData.absY?.let {
            val absoluteTransateVal = scaleResized(it, targetHeight)
            view.translationY = absoluteTransateVal
        }
    }

    private fun getTargetSizeForCalculation(quoteViewTargetSize: Int, screenTargetSize: Int): Int {
       // Only type 2 uses the quote view's own size; every other value uses the display size.
       return if (positionData.quoteAlignerTargetSizeType != 2) {
            screenTargetSize
        } else {
            quoteViewTargetSize
        }

    }

    private fun getTargetSizeForPosition(
        targetType: String?,
        defaultTargetValue: Int
    ): Int {
        // Null, empty or absolute-converted types keep the default. "w" or "h" switch to the
        // display width or height on either axis, so a height can be a percentage of the display
        // width.
        return if (targetType.isNullOrEmpty()) {
            defaultTargetValue
        } else {
            if (positionData.isConvertedToAbsolutePositioning) {
                defaultTargetValue
            } else {
                if (targetType == "w") {
                    displayConfig.actualDisplayWidth
                } else {
                    if (targetType == "h") {
                        displayConfig.actualDisplayHeight
                    } else {
                        defaultTargetValue
                    }
                }
            }
        }
    }

    /**
     * The size is truncated before matching, so 0.5 counts as 0 and -1.5 as -1.
     */
    private fun getActualViewSize(
        viewSize: Float,
        finalViewTargetSize: Int
    ) = when (viewSize.toInt()) {
        -1 -> {
            -2 //for WRAP_CONTENT
        }
        0 -> {
            0
        }
        else -> {
            scaleResized(viewSize, finalViewTargetSize).toInt()
        }
    }


    private fun setViewRule(
        ruleData: PositionRule?,
        ruleStart: Int,
        isWidth: Boolean
    ) {
        ruleData?.let {
            // An unknown rule name, an unknown tag, or a tag with no view in the parent leaves
            // this edge unconnected.
            val ruleId = Constants.POSITION.MAP_RULES[it.ruleName]
            val annotationTagId = Constants.POSITION.MAP_REFERENCE_IDS[it.endViewTAG]
            val endView = annotationTagId?.let {
                parentLayout.findViewById<View>(it)
            }
            if (null != endView && ruleId != null) {
                // Example: a margin of 5 on a vertical edge with targetHeight 1200 gives 60 px.
                val absoluteValue = getAbsoluteValue(it.margin, isWidth)
                constraintSet.connect(
                    view.id,
                    ruleStart,
                    endView.id,
                    ruleId,
                    absoluteValue
                )
            }
        }
    }

    private fun getAbsoluteValue(percent: Int, isWidth: Boolean): Int {
        val refSize = if (isWidth) {
            targetWidth
        } else {
            targetHeight
        }
        // Truncates toward zero, so 33 of 250 gives 82 rather than 82.5.
        return ((percent / 100.0f) * refSize).toInt()
    }


    private fun scaleResized(
        viewSize: Float,
        finalViewTargetSize: Int
    ): Float {
        // Example: 25 of 1080 gives 270.0.
        return (viewSize / 100.0f * finalViewTargetSize)
    }

}
