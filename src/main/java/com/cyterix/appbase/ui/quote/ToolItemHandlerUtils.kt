/*
 * Connects the quote editor's selected view to the text and image editing flows and writes their
 * results back into QuoteData. A text tap opens the text editor with the view's current text. The
 * edited text returned is stored in the QuoteData field, or the label data, that the view's tag
 * selects, and then the text is redrawn. A picked image path is stored either as the background
 * path or in the view's image data. The object holds no state; the pairs returned by QuoteView say
 * which field to update and with which data object.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import android.content.Intent
import android.view.View

import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.common.utils.ViewUtils

object ToolItemHandlerUtils {

    fun onToolTextClick(context: Context, mSelectedView: View, quoteView: QuoteView, quoteData: QuoteData) {
        val textToDisplay = QuoteViewUtils.getTextToDisplay(quoteView, quoteData, mSelectedView)
        // If the context does not resolve to an activity, no editor is started.
        val activity = ViewUtils.getActivity(context)
        activity?.let { act ->
            ActivityQuoteTextEdit.start(act, textToDisplay)
        }
    }

    fun onResultReceived(
        propertyChangeCallback: QuoteEditPropertyChangeCallback,
        mSelectedView: View,
        quoteView: QuoteView,
        quoteData: QuoteData,
        data: Intent
    ) {
        val textFromResult = ActivityQuoteTextEdit.getTextFromResult(data)
        // The callback runs before the tag is checked, so it fires even when the selected view
        // matches no known tag.
        propertyChangeCallback.onPropertyChanged()
        val viewTagAndData = quoteView.getLabelTextDataOf(mSelectedView)
        val rtReferenceIdData: QuoteLabelText? = viewTagAndData?.second
        // An unknown tag or a null pair changes no field, but invalidateText below still runs.
        when (viewTagAndData?.first) {
            "label" -> {
                quoteData.quoteText = textFromResult
            }
            "author" -> {
                quoteData.quoteAuthorText = textFromResult
            }
            "title" -> {
                quoteData.quoteTitleText = textFromResult
            }
            "runtime_reference_id" -> {
                // Only this label's own data object receives the text; QuoteData's fields stay as
                // they are.
                if(rtReferenceIdData!=null) {
                    rtReferenceIdData.textToDisplay = textFromResult
                }
            }
        }
        quoteView.invalidateText(quoteData)
    }

    fun onResultReceivedImageSelected(
        mSelectedView: View,
        quoteView: QuoteView,
        quoteData: QuoteData, data: Intent
    ) {
        val imgPath = data.getStringExtra("selected.photo.id")
        // A missing or empty path ends the method with nothing changed.
        if (imgPath.isNullOrEmpty()) return
        val viewTagAndData = quoteView.getImageDataOf(mSelectedView)
        val imgData = viewTagAndData?.second
        if (viewTagAndData?.first == "image_bg") {
            // A background that already uses a plain path has that path replaced. Otherwise the
            // path goes into bgImageData, and it is dropped if there is none.
            if (quoteData._bgPath.isNullOrEmpty().not()){
                quoteData._bgPath = imgPath
            }else{
                val bgImageData = quoteData.bgImageData
                bgImageData?.let {
                    updateImagePath(it, imgPath)
                }
            }
        } else {
            imgData?.let {
                updateImagePath(it, imgPath)
            }
        }
        // The image is redisplayed only when the view had image data and is a FrameImageView;
        // otherwise only the data is updated.
        imgData?.let {
            if (mSelectedView is FrameImageView) {
                quoteView.displayImage(mSelectedView, imgPath, true)
            }
        }

    }

    private fun updateImagePath(imgData: OverlayViewData, imgPath: String) {
        imgData.updateImgURL(imgPath)
    }

}
