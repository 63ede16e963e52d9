/*
 * Binds one QuoteData to a fixed set of framed image and stroked text views, plus image and text
 * layer views created at run time, then positions, fades and styles them. displayQuote fills the
 * shared mapViewAndTypes (key to view and data pair) and adds layer views under their IDs. It then
 * sets up the background and the other image views, applies any gradient, and calls preUISetUp and
 * then preSetUpAnimViews. preUISetUp clears and refills the position and animation lists passed in
 * through the constructor, and clears the scale type list. setTextUI reads resizeTextToWidthRatio
 * from a field, so displayQuote stores that value before any text is styled.
 */
package com.cyterix.appbase.ui.quote

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.data.GradientProperties
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.common.logging.Logger

class QuoteViewSetUpHelper(private val quoteView: QuoteView,
                           private val arrPairPositionData: ArrayList<Pair<View, PositionData?>>,
                           private val arrPairAnimationData: ArrayList<Pair<View, AnimationData?>>,
                           private val arrPairScaleType: ArrayList<Pair<ImageView, String>>,
                           private val mapViewAndTypes: HashMap<String, Pair<View, IQuoteBase?>>,
                           private val parentLayout: ConstraintLayout,
                           private val ivBG: FrameImageView,
                           private val ivBGLevel1: FrameImageView,
                           private val ivBGOverlay: FrameImageView,
                           private val ivQuoteIcon: FrameImageView,
                           private val ivTopOverlay: FrameImageView,
                           private val tvQuoteText: StrokedTextView,
                           private val tvQuoteTitle: StrokedTextView,
                           private val tvQuoteAuthor: StrokedTextView) {

    private val TAG = "QuoteViewSetUpHelper"
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * Read only by setTextUI; 0 is the default when the caller passes no ratio.
     */
    private var resizeTextToWidthRatio = 0

    fun displayQuote(quoteData: QuoteData,
                     targetWidth: Int,
                     targetHeight: Int,
                     dontShowAnimation: Boolean = false,
                     loadImages: Boolean = true,
                     transformImageToWidth: Boolean,
                     resizeTextToWidthRatio: Int = 0) {

        // Stored first because preUISetUp, called at the end of this method, styles text through
        // setTextUI, which reads resizeTextToWidthRatio.
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        this.resizeTextToWidthRatio = resizeTextToWidthRatio

        // Set views and types with correct data objects
        mapViewAndTypes["image_bg"] = Pair(ivBG, quoteData.bgImageData)
        mapViewAndTypes["bg_level1"] = Pair(ivBGLevel1, quoteData.bgLevel1Data)
        mapViewAndTypes["bg_overlay"] = Pair(ivBGOverlay, quoteData.overlayViewData)
        mapViewAndTypes["icon"] = Pair(ivQuoteIcon, quoteData.iconImage)
        mapViewAndTypes["top_overlay"] = Pair(ivTopOverlay, quoteData.topOverlay)
        mapViewAndTypes["title"] = Pair(tvQuoteTitle, quoteData.quoteTitle)
        mapViewAndTypes["label"] = Pair(tvQuoteText, quoteData.quoteLabel)
        mapViewAndTypes["author"] = Pair(tvQuoteAuthor, quoteData.quoteAuthor)
        // Runs after the fixed keys are set, so a layer whose ID equals one of those keys replaces
        // that map entry.
        addAdditionalViewsAndTypes(quoteData)

        // If position data is null for the background image and there is a valid image then dynamically
        // Generate the overlay data object
        if (quoteData.bgImageData?.positionData == null && !quoteData.bgImage.isNullOrEmpty()) {
            // Used only when a background image name exists but has no layout: the view is
            // constrained to the four parent sides with zero offsets.
            val overlayViewPosition = PositionData("0*0",
                            "toLeft,toTop,toRight,toBottom",
                            "parent+0,parent+0,parent+0,parent+0",
                            "1*1", 0f, null, null, null, null, null)
            val bgImageData = OverlayViewData(overlayViewPosition, quoteData.bgImage!!,
                            "#000000",
                            null, null, null, null, null, null)
            bgImageData.formatVariables()
            // Written back to quoteData and the map, so preUISetUp sees it and a later
            // displayQuote with the same data skips this branch.
            quoteData.bgImageData = bgImageData
            mapViewAndTypes["image_bg"] = Pair(ivBG, bgImageData)
        }

        // Set up background image
        ivBG.setUp(quoteData.bgImageData, quoteData, loadImages, targetWidth, transformImageToWidth,
                   isBGImage = true)

        // Set up other views and types
        for (pairMapViewAndTypes in mapViewAndTypes.entries) {

            // HashMap iteration order is unspecified, so setting up one view must not depend on
            // another having been set up first.
            val type = pairMapViewAndTypes.key
            val view = pairMapViewAndTypes.value.first
            val value = pairMapViewAndTypes.value.second

            if (type == "image_bg") {
                // Skip the background image view as it is used to display the static main background
                continue
            }

            // Text views, and image views with null data, are not set up here; preUISetUp
            // positions and styles them.
            if (view is FrameImageView && value is OverlayViewData) {
                view.setUp(value, quoteData, loadImages, targetWidth, transformImageToWidth)
            }
        }

        if (quoteData.bgGradientProperties != null) {
            // Runs after the image setup and sets the gradient as ivBG's background; an empty
            // colour list changes nothing.
            applyGradient(quoteData.bgGradientProperties!!)
        }

        // Passes false so rotation is not updated on this first pass. preSetUpAnimViews must come
        // after this call because it reads the animation list this call refills; with
        // dontShowAnimation true that list is empty and no view is faded out.
        preUISetUp(quoteData, dontShowAnimation, false)
        preSetUpAnimViews()
    }

    // Dynamically add new image and text views for the new additional views
    private fun addAdditionalViewsAndTypes(quoteData: QuoteData) {

        // Create new image views
        quoteData.arrImageLayers?.forEach { layerData ->
            if (!layerData.overlayViewID.isNullOrEmpty()) {
                // Layers with a null or empty ID are skipped and get no view.
                addAdditionalView(layerData.overlayViewID ?: "", QuoteConstants.QuoteViewChildItemType.IMAGE, layerData)
            }
        }

        // Create new text views
        quoteData.arrTextLayers?.forEach { textData ->
            if (!textData.textViewID.isNullOrEmpty()) {
                addAdditionalView(textData.textViewID ?: "", QuoteConstants.QuoteViewChildItemType.TEXT, textData)
            }
        }
    }

    // Add new additional view and data item
    private fun addAdditionalView(viewID: String, type: QuoteConstants.QuoteViewChildItemType, viewData: IQuoteBase) {

        // See if some view with the same ID alredy exists, remove it to avoid duplicates
        if (mapViewAndTypes.containsKey(viewID)) {
            // Find the already added view by its tag
            val alreadyAddedView = parentLayout.findViewWithTag<View?>(viewID)
            // The old view is found by the tag set below and removed, so calling displayQuote
            // again does not stack a second view with the same ID.
            Logger.d(TAG, "View already exists = $alreadyAddedView")
            parentLayout.removeView(alreadyAddedView)
        }

        // Create new view instance based on the type of the view
        val newView = when (type) {
            // Both enum values are covered; if the factory returns null, nothing is added and the
            // map is not updated for this ID.
            QuoteConstants.QuoteViewChildItemType.IMAGE -> QuoteViewUtils.getNewImageView(quoteView.context)
            QuoteConstants.QuoteViewChildItemType.TEXT -> QuoteViewUtils.getNewTextView(quoteView.context)
        }

        Logger.d(TAG, "Creating new view = $newView")

        // Add the view to the parent
        if (newView != null) {
            parentLayout.addView(newView)
            // findViewWithTag in the branch above depends on this tag on a later call.
            newView.tag = viewID  // Specify tags so the existing views can be found later on

            // Store the newly created view and it's corresponding data instance
            mapViewAndTypes[viewID] = Pair(newView, viewData)
        }
    }

    /**
     * Public so the layout can be rebuilt from the current map; the default updateRotation is
     * true, whereas displayQuote passes false.
     */
    fun preUISetUp(quoteData: QuoteData, dontShowAnimation: Boolean, updateRotation: Boolean = true) {

        // Cleared on every call so repeated calls do not leave duplicate or stale pairs.
        arrPairPositionData.clear()
        arrPairAnimationData.clear()
        arrPairScaleType.clear()

        for (pairMapViewAndTypes in mapViewAndTypes.entries) {
            val view = pairMapViewAndTypes.value.first
            val data = pairMapViewAndTypes.value.second
            // Null data gives null position data, and the loop below then leaves that view
            // INVISIBLE.
            val positionData = if (data == null) null else QuoteViewUtils.getPositionData(data)
            var animData: AnimationData? = null

            arrPairPositionData.add(Pair(view, positionData))

            if (view is FrameImageView) {
                // Every FrameImageView in the map must carry OverlayViewData or null; any other
                // type makes this cast throw.
                val dataFrameImageView: OverlayViewData? = data as OverlayViewData?
                preSetUpAlpha(view, dataFrameImageView?.startAlpha)
                animData = dataFrameImageView?.animationData
            } else if (view is StrokedTextView) {
                val textData: QuoteLabelText? = data as QuoteLabelText?
                preSetUpAlpha(view, textData?.alpha)
                animData = textData?.animationData
                // Text is styled only when the label has text properties; otherwise the view keeps
                // its current look.
                textData?.textProperties?.run {
                    setTextUI(this, view, quoteData.language)
                }
            }

            if (!dontShowAnimation) {
                // Pairs with null animation data are still added; preSetUpAnimViews skips them.
                arrPairAnimationData.add(Pair(view, animData))
            }
        }

        arrPairPositionData.forEach {

            // Any running animation is cancelled and the view is hidden, so only views with
            // position data become visible again.
            it.first.animation?.cancel()
            it.first.visibility = View.INVISIBLE

            if (it.second != null) {
                it.first.visibility = View.VISIBLE
                quoteView.positionView(it.first, it.second!!, updateRotation, false)
            }
        }

        // Keeps ivBG showing its gradient even when it has no position data, since the loop above
        // would hide it.
        if (quoteData.bgGradientProperties != null) {
            ivBG.visibility = View.VISIBLE
        }
    }

    /**
     * A null alpha leaves the view unchanged. The value is posted, so it is applied after the
     * synchronous alpha = 0 in preSetUpAnimViews, and a start alpha overrides that 0 until an
     * animation changes it.
     */
    fun preSetUpAlpha(view: View, alpha: Float?) {
        alpha?.run {
            view.post { view.alpha = this }
        }
    }

    private fun setTextUI(textProperties: QuoteTextProperties, tvQuoteText: StrokedTextView,
                          language: String) {

        // Set properties for the text view
        TextDecorator(mTextView = tvQuoteText,
                      quoteTextProperties = textProperties,
                      language = language,
                      resizeTextToWidthRatio = resizeTextToWidthRatio).decorate()
    }

    /**
     * The pivot is the centre of the measured size, so the view must already be measured; before
     * measuring, both sizes are 0 and the pivot is the corner.
     */
    fun updateRotation(view: View, positionData: PositionData, noAnimationOnRotate: Boolean = true) {
        view.pivotX = (0.5f * view.measuredWidth)
        view.pivotY = (0.5f * view.measuredHeight)

        // Example: rotation 30 with noAnimationOnRotate false animates over 100 ms; rotation 0, or
        // noAnimationOnRotate true (the default), sets it at once.
        if (positionData.rotation != 0f && !noAnimationOnRotate) {
            view.animate()
                    .rotation(positionData.rotation)
                    .setDuration(100L)
                    .start()
        } else {
            view.rotation = positionData.rotation
        }
    }

    fun preSetUpAnimViews() {
        for (viewWithAnimData in arrPairAnimationData) {
            // Views whose animation types include "fade" start fully transparent so the fade has
            // something to reveal.
            if (viewWithAnimData.second != null && viewWithAnimData.second?.types?.contains("fade") == true) {
                viewWithAnimData.first.alpha = 0f
            }
        }
    }

    // Method to apply a gradient background on the main image view (ivBG)
    private fun applyGradient(gradientProperties: GradientProperties) {
        if (gradientProperties.arrColors.isEmpty()) {
            return
        }
        // Colours are spread in list order along the given orientation.
        val gradientDrawable = GradientDrawable(gradientProperties.gradientOrientation,
                                                gradientProperties.arrColors.toIntArray())
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.cornerRadius = 0f  // Set to 0f to specify no corner radius
        ivBG.background = gradientDrawable
        // Made visible because preUISetUp may have hidden ivBG when it had no position data.
        ivBG.visibility = View.VISIBLE
    }
}
