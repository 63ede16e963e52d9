/*
 * Adds new image and text layers to a quote being edited, and removes layers again. Each add
 * method builds position data and a layer object with a random id, appends the layer to the
 * quote's image or text list, then calls addView. addView puts the view in the photo container,
 * tags it with the id, registers it in the quote view's position list and the shared id-to-view
 * map, positions it and wires its click listener. removeView undoes those registrations, and also
 * clears the matching quote field when the view sits under one of a fixed set of map keys. The map
 * is passed in by the caller, so changes made here are visible there.
 */
package com.cyterix.appbase.ui.quote.editor

import android.graphics.Color
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.ui.quote.TextDecorator
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils

/**
 * mapViewAndTypes is owned by the caller and changed in place: addView inserts an entry under each
 * new view's id, and removeView deletes entries.
 */
class QuoteAddNewHandler(private val quoteView: QuoteView,
                         private val photoContainer: ConstraintLayout,
                         private val mapViewAndTypes: HashMap<String, Pair<View, IQuoteBase?>>
) {

    private val TAG: String = "QuoteAddNewHandler"

    fun addNewImage(quoteData: QuoteData, imgUrl: String, targetWidth: Int,
                    imageSizeResult: Pair<Int?, Int?>): Pair<FrameImageView, OverlayViewData> {

        // The margin string from getPositionImageStr centres the new image inside the quote view.
        val positionData = PositionData("0*0", "toLeft,toTop,toRight,toBottom", getPositionImageStr(imageSizeResult),
            "1*1", 0f, null, null, null, null, null)

        val newImageId = StringsHelper.getRandomId()
        val imageData = OverlayViewData(positionData, imgUrl, "#00000000",
            null, null, null, null, null, null, newImageId)
        imageData.formatVariables()

        val newImageView = QuoteViewUtils.getNewImageView(quoteView.context)
        // The list is created when it is missing. Without this, the safe-call add below would
        // silently skip the new layer while the view still gets added.
        if (quoteData.arrImageLayers == null) {
            quoteData.arrImageLayers = ArrayList()
        }

        quoteData.arrImageLayers?.add(imageData)
        // The view is added, registered and positioned before setUp loads the image at
        // targetWidth.
        addView(newImageView, newImageId, imageData, positionData, quoteData)
        newImageView.setUp(imageData, quoteData, true, targetWidth, true)

        return Pair(newImageView, imageData)
    }

    /**
     * Returns equal left/right and top/bottom margins as percentages of the quote view. Without
     * usable size data the image box is 80% of the view. For a 1000x800 view that box is 800x640,
     * which leaves 20% per axis, so the result is "parent+10,parent+10,parent+10,parent+10".
     */
    private fun getPositionImageStr(imageSizeResult: Pair<Int?, Int?>): String {
        var imgW = (quoteView.width) * 80f / 100f
        var imgH = (quoteView.height) * 80f / 100f

        val resultWidth = imageSizeResult.first
        val resultHeight = imageSizeResult.second

        // The image's own size is used only when both dimensions are known and positive, and the
        // resized result is positive too. Otherwise the 80% box stays.
        if (resultWidth != null && resultHeight != null) {
            if (resultWidth > 0 && resultHeight > 0) {
                val (resultImageWidth, resultImageHeight) = BitmapUtils.getResizedSize(
                    resultWidth, resultHeight, imgW.toInt(), imgH.toInt()
                )
                if (resultImageWidth > 0 && resultImageHeight > 0) {
                    imgW = resultImageWidth.toFloat()
                    imgH = resultImageHeight.toFloat()
                }
            }
        }

        // If the quote view has zero width, 0/0 gives NaN here, and toInt turns it into a margin
        // of 0.
        val widthRatioPercent = ((quoteView.width - imgW) / quoteView.width) * 100

        // Each side gets half of the leftover percentage, truncated toward zero, so 15% leftover
        // gives 7 per side.
        val widthPercent = (widthRatioPercent / 2).toInt()
        val heightRatioPercent = ((quoteView.height - imgH) / quoteView.height) * 100
        val heightPercent = (heightRatioPercent / 2).toInt()

        return "parent+$widthPercent,parent+$heightPercent,parent+$widthPercent,parent+$heightPercent"
    }

    fun addNewText(quoteData: QuoteData, textStr: String, targetWidth: Int): Pair<StrokedTextView, QuoteLabelText> {
        val positionData = PositionData("-1*-1", "toLeft,toTop,toRight,toBottom", "parent+0,parent+0,parent+0,parent+0",
            "1*1", 0f, null, null, null, null, null)

        // An alpha of 00 in this #AARRGGBB string makes the default text background fully
        // transparent.
        val bgColor = Color.parseColor("#00ffffff")
        val textProperties = QuoteTextProperties("#ff0000,16,twcent_cond_r", "",
            "", "", "", "", "", 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, bgColor, "", "")

        val newTextId = StringsHelper.getRandomId()

        val textData =
            QuoteLabelText(textProperties, positionData, null, null, null, textStr, newTextId)
        textData.formatVariables()

        val newTextView = QuoteViewUtils.getNewTextView(quoteView.context)
        if (quoteData.arrTextLayers == null) {
            quoteData.arrTextLayers = ArrayList()
        }
        quoteData.arrTextLayers?.add(textData)
        // The view is registered through addView before TextDecorator styles it at targetWidth.
        addView(newTextView, newTextId, textData, positionData, quoteData)
        TextDecorator(newTextView, textProperties, "english", targetWidth).decorate()

        // After the new label is in arrTextLayers, the quote view is asked to refresh its text
        // from the updated quote data.
        quoteView.invalidateText(quoteData)

        return Pair(newTextView, textData)
    }

    /**
     * The order matters: the view must be in the container and in the position list before
     * positionView lays it out, and the click listener receives the same layer data that was
     * stored in the map.
     */
    private fun addView(
        newView: View, newViewId: String,
        viewData: IQuoteBase, positionData: PositionData, quoteData: QuoteData
    ) {

        photoContainer.addView(newView)
        newView.tag = newViewId

        positionData.setIsEditable()
        quoteView.arrPairPositionData.add(Pair(newView, positionData))
        mapViewAndTypes[newViewId] = Pair(newView, viewData)

        quoteView.positionView(newView, positionData, false, true)
        quoteView.addClickListener(newView, viewData, quoteData)
    }

    /**
     * Undoes addView for one view. Only the first matching entry is taken from the position list
     * and from the map.
     */
    fun removeView(view: View, dataToRemove: IQuoteBase, quoteData: QuoteData) {

        photoContainer.removeView(view)

        // remove from positionList
        for (positionPair in quoteView.arrPairPositionData) {
            if (positionPair.first == view) {
                Logger.d(TAG, "Removing position data")
                quoteView.arrPairPositionData.remove(positionPair)
                break
            }
        }

        // remove from mapViewAndTypes
        for (viewPair in mapViewAndTypes) {
            if (viewPair.value.first == view) {
                Logger.d(TAG, "Removing mapViewAndTypes data")
                mapViewAndTypes.remove(viewPair.key)
                // These fixed keys stand for the quote's single-slot elements, so the matching
                // quote field is cleared as well. Any other key, such as a random id from addView,
                // leaves the quote fields untouched.
                when (viewPair.key) {
                    "icon" -> {
                        quoteData.iconImage = null
                    }
                    "image_bg" -> {
                        quoteData.bgImageData = null
                    }
                    "bg_overlay" -> {
                        quoteData.overlayViewData = null
                    }
                    "top_overlay" -> {
                        quoteData.topOverlay = null
                    }
                    "bg_level1" -> {
                        quoteData.bgLevel1Data = null
                    }
                    "title" -> {
                        quoteData.quoteTitle = null
                    }
                    "label" -> {
                        quoteData.quoteLabel = null
                    }
                    "author" -> {
                        quoteData.quoteAuthor = null
                    }
                }
                break
            }
        }

        // remove data
        quoteData.arrImageLayers?.remove(dataToRemove)
        quoteData.arrTextLayers?.remove(dataToRemove)
    }


}
