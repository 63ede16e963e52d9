/*
 * Sets up the opacity slider for the selected element over the range 0 to 1. The starting value
 * depends on the element's type: alpha for QuoteLabelText, startAlpha for OverlayViewData, and 1
 * for any other type. User moves are sent unchanged as floats, together with the element, to
 * onViewAlphaChanged.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.ViewGroup
import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteLabelText

public object EditToolDetailViewAlphaHandler {

    private const val VALUE_FROM = 0F
    private const val VALUE_TO = 1F

    public fun setUpSlider(
        textSizeDetailsContainer: ViewGroup,
        iQuoteBase: IQuoteBase,
        editToolsDetailsListHandler: EditToolsDetailsListHandler
    ) {
        // The trailing ?: 1F covers a null alpha or startAlpha, so an element with no stored value
        // shows as fully opaque.
        val alpha: Float = when (iQuoteBase) {
            is QuoteLabelText -> {
                iQuoteBase.alpha
            }
            is OverlayViewData -> {
                iQuoteBase.startAlpha
            }
            else -> {
                1F
            }
        } ?: 1F
        val sliderViewAlpha: Slider =
            textSizeDetailsContainer.findViewById(R.id.seekBarViewAlpha)
        sliderViewAlpha.valueFrom = VALUE_FROM
        sliderViewAlpha.valueTo = VALUE_TO
        sliderViewAlpha.value = alpha
        // The slider is shared by every view, so the listener set up for an earlier view goes.
        sliderViewAlpha.clearOnChangeListeners()
        // The lambda captures iQuoteBase, so changes go to the element passed in the latest call.
        sliderViewAlpha.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                editToolsDetailsListHandler.onViewAlphaChanged(value, iQuoteBase)
            }
        }
    }
}
