package com.cyterix.appbase.ui.quote.touch

import android.view.View
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.PositionRule
import com.cyterix.appbase.ui.quote.QuoteView

object QuoteDragUtils {
    private const val TAG = "QuoteDragUtils"


    /**
     * For each view on the quoteView that is not yet absolutely positioned,
     * it will set up the view to absolute positioning.
     */
    fun preSetUpAllViews(quoteView: QuoteView) {
        val arrAllDynamicViews = quoteView.arrPairPositionData
        for (dynamicViewDetails in arrAllDynamicViews) {
            val viewData = dynamicViewDetails.first
            val positionData = dynamicViewDetails.second
            // Entries without position data are left untouched.
            if (positionData == null || positionData.isConvertedToAbsolutePositioning) {
                continue
            }
            preSetUpViewForAbsolutePosition(positionData, viewData, quoteView)
        }
    }

    /**
     * This method will set up the view to absolute positioning for a given view and position data.
     *
     * So basically changing the positioning rule from relative to absolute.
     */
    private fun preSetUpViewForAbsolutePosition(
        positionData: PositionData,
        view: View,
        quoteView: QuoteView,
    ) {
        val isConverted = positionData.isConvertedToAbsolutePositioning
        // Percentages are taken from the current pixel layout before any rule is changed, so the
        // view keeps its on-screen place and size after conversion.
        val newWidthPercent = ((view.width.toFloat() / quoteView.width) * 100)
        val newHeightPercent = ((view.height.toFloat() / quoteView.height) * 100)
        val newChangedXPercent = ((view.x / quoteView.width) * 100)
        val newChangedYPercent = ((view.y / quoteView.height) * 100)
        if (!isConverted) {
            positionData.updateAbsXYAndSize(
                newChangedXPercent,
                newChangedYPercent,
                newWidthPercent,
                newHeightPercent
            )
            positionData.quoteAlignerTargetSizeType = 2
            positionData.isConvertedToAbsolutePositioning = true
            // The view is anchored only to the parent's left and top edges, with right and bottom
            // rules dropped, so x and y alone fix its place.
            positionData.ruleLeft = PositionRule("parent", "parent", 0)
            positionData.ruleTop = PositionRule("parent", "-", 0)
            positionData.ruleRight = null
            positionData.ruleBottom = null
            positionData.updateRules(
                "toLeft",
                "parent",
                "toTop",
                "parent",
                "-",
                "-",
                "-",
                "-"
            )
        }
        // Update the view width height value such as 100dp to 60%
        positionData.widthTargetType = ""
        // This runs even for views already converted, so their size is always rewritten as a
        // percentage of the current quote view.
        positionData.width = newWidthPercent
        positionData.heightTargetType = ""
        positionData.height = newHeightPercent
        quoteView.positionView(view, positionData, true, true)
    }

}
