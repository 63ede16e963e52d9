/*
 * Stateless helpers for quote views. They give a font scale for each language and look up position
 * data for quote elements. They also load a database text into a TextView off the main thread,
 * create views with fresh ids, and choose which QuoteData text belongs to a selected label view.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.common.concurrent.AppCoroutineHelper
import kotlinx.coroutines.launch

object QuoteViewUtils {

    fun fontUsualSizeRatio(
        selectedLanguage: String
    ): Float {
        val ratio: Float
        // Only tamil differs, at 0.80; every other language, unknown ones included, renders at
        // 1.00.
        if (selectedLanguage == "english") ratio = 1.00f
        else if(selectedLanguage=="tamil") // -language to rendder font size
            ratio = 0.80f
        else   // default render
            ratio = 1.00f
        return ratio
    }

    fun getPositionData(data:IQuoteBase): PositionData? {
       // Anything that is not a QuoteLabelText is cast to OverlayViewData, so any other IQuoteBase
       // type throws ClassCastException.
       return if(data is QuoteLabelText)
            (data as QuoteLabelText).positionData
        else
            (data as OverlayViewData).positionData
    }

    fun IQuoteBase.getPosition(): PositionData? {
        return getPositionData(this)
    }



    fun displayTextFromDB(tv: TextView, context: Context, columnVal: CommentTextDBUtils.COLUMNVALUES) {
        // The read runs on the shared single-thread scope, so database reads are queued one at a
        // time; the text is then set back on the UI thread.
        AppCoroutineHelper.singleThreadScope.launch {
            val textFromDB =
                columnVal.getTextFromDB(context.applicationContext)
            AppCoroutineHelper.runOnUI {
                tv?.text = textFromDB
            }
        }
    }

    fun getNewImageView(context:Context): FrameImageView {
        val overlayImageView = FrameImageView(context,null)
        // generateViewId gives an id that does not clash with generated resource ids, so added
        // views can be found or constrained by id.
        overlayImageView.id = View.generateViewId()
        return overlayImageView
    }

    fun getNewTextView(context:Context):StrokedTextView{
        val textView =
            StrokedTextView(context, null)
        textView.setId(View.generateViewId())
        return textView
    }


    fun getTextToDisplay(
        quoteView: QuoteView,
        quoteData: QuoteData,
        mSelectedView: View
    ): String? {
        //Handled text fields  ( NEW LABEL ADD LABEL APPEND HERE )
        var data: String? = null
        val labelTextDataOf: Pair<String, QuoteLabelText>? =
            quoteView.getLabelTextDataOf(mSelectedView)
        val labelViewTag = labelTextDataOf?.first

        val ltr: QuoteLabelText? = labelTextDataOf?.second
        if (labelViewTag != null) {
            // The tag from getLabelTextDataOf picks the field; an unknown tag or a null label pair
            // returns null.
            when (labelViewTag) {
                "label" -> data =quoteData.quoteText
                "author" -> data = quoteData.quoteAuthorText
                "title" -> data = quoteData.quoteTitleText
                "runtime_reference_id" ->if (ltr != null) data = ltr.textToDisplay
            }
        }
        return data
    }
}
