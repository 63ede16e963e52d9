/*
 * Configures the text-size slider from the current QuoteTextProperties over the range 1 to 80.
 * Each user move is truncated to Int and passed to EditToolsDetailsListHandler.onTextSizeChanged,
 * and then propertyChangeCallback is notified.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.ViewGroup
import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.quote.QuoteEditPropertyChangeCallback
import com.cyterix.common.logging.Logger

public object EditToolDetailTextSizeHandler {

    private const val TEXT_SIZE_MIN = 1F
    private const val TEXT_SIZE_MAX = 80F

    public fun setUpSlider(
        propertyChangeCallback: QuoteEditPropertyChangeCallback,
        textSizeDetailsContainer: ViewGroup,
        quoteTextProperties: QuoteTextProperties,
        editToolsDetailsListHandler: EditToolsDetailsListHandler
    ) {
        val sliderTextSize: Slider =
            textSizeDetailsContainer.findViewById(R.id.seekBarTextSize)
        val textSize = QuoteTextProperties.getTextSize(quoteTextProperties)
        sliderTextSize.valueFrom = TEXT_SIZE_MIN
        sliderTextSize.valueTo = TEXT_SIZE_MAX
        // Only the upper bound is clamped here: a stored size of 120 shows as 80, and 24 shows as
        // 24.0.
        val invalid = textSize > TEXT_SIZE_MAX
        sliderTextSize.value = if (invalid) TEXT_SIZE_MAX else textSize.toFloat()
        // Programmatic changes are ignored, and a drag to 12.9 is passed on as 12.
        sliderTextSize.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                editToolsDetailsListHandler.onTextSizeChanged(value.toInt())
                Logger.d("text_size", "pro $value")
                propertyChangeCallback.onPropertyChanged()
            }
        }
    }
}
