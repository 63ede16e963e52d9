/*
 * Callback contract for reporting that a focused view inside a QuoteView was dragged, with its
 * quote and position data.
 */
package com.cyterix.appbase.ui.quote.touch

import android.view.View
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.quote.QuoteView

interface QuoteDragTouchCallBack {
    fun onViewDrag(
        quoteView: QuoteView,
        focussedView: View,
        quoteData: QuoteData,
        positionData: PositionData
    )
}
