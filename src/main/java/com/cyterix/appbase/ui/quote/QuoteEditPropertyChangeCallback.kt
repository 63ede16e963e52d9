package com.cyterix.appbase.ui.quote

import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.views.StrokedTextView

/**
 * The added child is passed as a pair of view and its associated data.
 */
interface QuoteEditPropertyChangeCallback {

    /**
     * The pair may be null; implementations must handle that.
     */
    fun onNewTextAdded(textData:Pair<StrokedTextView, QuoteLabelText>?)
    fun onNewImageAdded(imageData: Pair<FrameImageView, OverlayViewData>?)
    fun onPropertyChanged()
}
