/*
 * Lets a quote view report taps on text and image children, request a full filter effect, and ask
 * to deselect the focused child.
 */
package com.cyterix.appbase.ui.quote

import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.views.StrokedTextView

interface QuoteViewChildClickCallback {
    fun onTextClick(view: StrokedTextView, viewData: QuoteLabelText)
    fun onImageClick(view:FrameImageView, viewData: OverlayViewData)
    fun applyFullFilterEffect()
    fun deselectFocusedChild(): Boolean
}
