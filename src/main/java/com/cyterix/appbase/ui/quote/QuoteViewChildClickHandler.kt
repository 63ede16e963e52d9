/*
 * Click listener for one QuoteView child, fixed to that child's data, which forwards clicks to
 * QuoteViewChildClickCallback. While the static ToolDetailsFullView.IS_SHOWN flag is set, any
 * child click applies the full filter instead of selecting the child.
 */
package com.cyterix.appbase.ui.quote

import android.view.View

import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsFullView
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.common.logging.Logger

/**
 * Quote view child click handler.
 *
 * @property quoteView
 * @property quoteData
 * @property childViewData
 * @property quoteViewChildClickCallback
 */
class QuoteViewChildClickHandler(
    private val quoteView: QuoteView,
    private val quoteData: QuoteData,
    private val childViewData: IQuoteBase,
    private val quoteViewChildClickCallback: QuoteViewChildClickCallback
) :
    View.OnClickListener {
    private val TAG = "QuoteViewChildClickHandler"

    /**
     * Is text view
     */
    private val isViewTextType = childViewData is QuoteLabelText
    /**
     * Text data requires the view to be a StrokedTextView, and the cast throws otherwise; image
     * data is forwarded only when the view is a FrameImageView, and other views are ignored.
     */
    override fun onClick(view: View) {
        if (ToolDetailsFullView.IS_SHOWN) {
            Logger.e(TAG, "Full view filter is shown.")
            quoteViewChildClickCallback.applyFullFilterEffect()
        } else {
            if (isViewTextType) {
                val viewData = childViewData as QuoteLabelText
                quoteViewChildClickCallback.onTextClick(view as StrokedTextView, viewData)
            } else {
                if (view is FrameImageView)
                    quoteViewChildClickCallback.onImageClick(
                        view, childViewData as OverlayViewData
                    )
            }
        }
    }
}
