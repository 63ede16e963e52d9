/*
 * Runs the pixelate tool for a selected FrameImageView. setUpSlider opens the pixelate panel,
 * takes a snapshot of the image into filterBmp, backs the image up, wires two sliders and a shape
 * radio group, and renders once. Each later change goes through onProgressChange into
 * pixelateTest, which renders from the unfiltered snapshot into filterBmpOut, shows the result and
 * records it in sketchAppliedBitmap. This state lives in singleton fields shared with two listener
 * objects, so setUpSlider must run before any listener callback fires.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.core.graphics.drawable.toBitmap
import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.ui.filter.closepixelate.Pixelate
import com.cyterix.appbase.ui.filter.closepixelate.PixelateLayer
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.appbase.ui.quote.QuoteEditPropertyChangeCallback
import com.cyterix.appbase.ui.views.imageeditor.ImageEditorFileHelper
import com.cyterix.appbase.utils.AppViewsUtils
import com.cyterix.common.logging.Logger

object EditToolDetailFilter {

    /**
     * Range and start value for the size slider, which reaches Pixelate as the layer size: 0 to
     * 100, starting at 10.
     */
    private const val FILTER_AMOUNT_MIN: Float = 0.0f

    private const val FILTER_AMOUNT_MAX: Float = 100.0f

    private const val FILTER_AMOUNT_SELECTED: Float = 10f

    /**
     * Range and start value for the resolution slider: 16 to 100, starting at 25.
     */
    private const val FILTER_RESOLUTION_AMOUNT_MIN: Float = 16.0f

    private const val FILTER_RESOLUTION_AMOUNT_MAX: Float = 100.0f

    private const val FILTER_RESOLUTION_AMOUNT_SELECTED: Float = 25f

    /**
     * Unfiltered snapshot that each render reads from; when it is null, the image is read again
     * from the view before the next render.
     */
    private var filterBmp: Bitmap? = null

    /**
     * Output buffer for the next render, sized to match filterBmp and replaced with a new bitmap
     * after each render.
     */
    private var filterBmpOut: Bitmap? = null

    /**
     * Last pixelated result shown in the view; Done commits only when this is non-null, and it is
     * cleared when no shape is selected or the original is restored.
     */
    private var sketchAppliedBitmap: Bitmap? = null

    /**
     * Captured by setUpSlider so the full-view listener's handlers can use them later.
     */
    private var mOverlayViewData: OverlayViewData? = null

    private var mPropertyChangeCallback: QuoteEditPropertyChangeCallback? = null

    /**
     * A single listener instance is handed to every ToolDetailsFullView, and its frameImageView is
     * reassigned on each setUpSlider call.
     */
    private val toolDetailsFullViewListenerExt =
        object : ToolDetailsFullViewListener {

            var frameImageView: FrameImageView? = null

            override fun onDoneClick() {
                // With no pixelated result (no shape chosen, or nothing rendered since a reset),
                // Done leaves the image and the callback untouched.
                sketchAppliedBitmap?.let {
                    val frameImageView = frameImageView
                    if (frameImageView != null) {
                        mOverlayViewData?.let { overlayViewData ->
                            ImageEditorFileHelper.saveFilteredCurrImage(
                                frameImageView,
                                overlayViewData
                            )
                        }
                        frameImageView.ivImgSrc.setImageBitmap(it)
                        mPropertyChangeCallback?.onPropertyChanged()
                    }
                }
            }

            override fun onCancelClick() {
                // Cancel restores the unfiltered snapshot; if Use Original cleared it, the view
                // keeps whatever the reset put there.
                filterBmp?.let {
                    this.frameImageView?.ivImgSrc?.setImageBitmap(it)
                }
            }

            override fun onUseOriginalImage(originalImage: String?) {
                if (frameImageView != null && mOverlayViewData != null) {
                    ImageEditorFileHelper.resetCurrImageToOriginal(
                        frameImageView!!,
                        mOverlayViewData!!
                    )
                    // Clearing the snapshot makes the next onProgressChange read the restored
                    // image from the view again, and clearing the result keeps Done from
                    // committing a stale render.
                    filterBmp = null
                    sketchAppliedBitmap = null
                }
            }

            override val originalImageUrl: String?
                get() = mOverlayViewData?.backUpOriginalImageUrl
        }

    fun setUpSlider(
        selectedView: View,
        toolDetailsFullView: ToolDetailsFullView,
        overlayViewData: OverlayViewData,
        propertyChangeCallback: QuoteEditPropertyChangeCallback
    ) {
        // If the panel cannot be shown, nothing is wired and no state changes.
        val sliderView = toolDetailsFullView.show(
            ToolDetailsFullView.ToolViewType.VIEW_TYPE_FILTER_PIXELATE,
            selectedView.resources.getString(R.string.qt_edit_tools_pixelate_title)
        ) ?: return
        // Views other than FrameImageView get the panel but no listeners and no rendering.
        if (selectedView is FrameImageView) {
            val frameImageView: FrameImageView = selectedView as FrameImageView
            try {
                // toBitmap can throw, for example for a drawable with no intrinsic size, and the
                // tool then stops with the panel open but unwired. A null drawable leaves
                // filterBmp null and skips the setup below.
                filterBmp = frameImageView.ivImgSrc.drawable?.toBitmap()
            } catch (ex: Exception) {
                Logger.e("EditToolDetailFilter","Exception in bmp ${ex.message}")
                return
            }
            filterBmp?.let {bm->
                mPropertyChangeCallback = propertyChangeCallback
                toolDetailsFullView.setShowOriginalBtnVisibility(
                    ImageEditorFileHelper.checkIfOriginalImageExists(
                        overlayViewData
                    )
                )
                // The current image is backed up before the render below changes the view.
                ImageEditorFileHelper.backUpCurrEditingImage(frameImageView,overlayViewData)
                mOverlayViewData = overlayViewData
                toolDetailsFullView.toolDetailsFullViewListener = toolDetailsFullViewListenerExt
                toolDetailsFullViewListenerExt.frameImageView = frameImageView
                // The output buffer matches the snapshot's size, so an 800 x 600 image gets an 800
                // x 600 ARGB_8888 bitmap.
                filterBmpOut = bm.width.let {bw->
                    bm.height.let {
                        val bmOut = Bitmap.createBitmap(bw, it,Bitmap.Config.ARGB_8888)
                        bmOut
                    }
                }
                val seekBarFilterAmount = sliderView.findViewById<Slider>(R.id.seekBarFilterAmount)
                val seekBarFilterAmountResolution =
                    sliderView.findViewById<Slider>(R.id.seekBarFilterAmountResolution)
                val radioGroupPixelate = sliderView.findViewById<RadioGroup>(R.id.radioGroupPixelate)
                // The shared slider listener receives the current views so that renders on touch
                // release use them.
                sliderListener.frameImageView = frameImageView
                sliderListener.seekBarFilterAmount = seekBarFilterAmount
                sliderListener.seekBarFilterAmountResolution = seekBarFilterAmountResolution
                sliderListener.radioGroupPixelate = radioGroupPixelate
                seekBarFilterAmount.addOnSliderTouchListener(sliderListener)
                seekBarFilterAmountResolution.addOnSliderTouchListener(sliderListener)
                with(AppViewsUtils) { seekBarFilterAmount.initSlider(
                    FILTER_AMOUNT_MIN,
                    FILTER_AMOUNT_MAX,
                    FILTER_AMOUNT_SELECTED
                )
                seekBarFilterAmountResolution.initSlider(
                    FILTER_RESOLUTION_AMOUNT_MIN,
                    FILTER_RESOLUTION_AMOUNT_MAX,
                    FILTER_RESOLUTION_AMOUNT_SELECTED
                ) }

                // Shape changes re-render at once, while slider changes render only when a touch
                // ends, not during a drag.
                radioGroupPixelate.setOnCheckedChangeListener { _, _ ->
                    onProgressChange(
                        frameImageView,
                        seekBarFilterAmount,
                        seekBarFilterAmountResolution,
                        radioGroupPixelate
                    )
                }

                onProgressChange(
                    frameImageView,
                    seekBarFilterAmount,
                    seekBarFilterAmountResolution,
                    radioGroupPixelate
                )
            }
        }
    }

    /**
     * Its four view fields are filled by setUpSlider; until then, a touch release does nothing.
     */
    private val sliderListener = object : Slider.OnSliderTouchListener {

        var frameImageView: FrameImageView? = null
        var seekBarFilterAmount: Slider? = null
        var seekBarFilterAmountResolution: Slider? = null
        var radioGroupPixelate: RadioGroup? = null

        override fun onStartTrackingTouch(slider: Slider) {
        }

        override fun onStopTrackingTouch(slider: Slider) {
            if (frameImageView != null && seekBarFilterAmount != null && seekBarFilterAmountResolution != null
                && radioGroupPixelate != null) {
                onProgressChange(
                    frameImageView!!,
                    seekBarFilterAmount!!,
                    seekBarFilterAmountResolution!!,
                    radioGroupPixelate!!
                )
            }
        }
    }

    /**
     * Reads the snapshot from the view again when it has been cleared, then renders with the
     * current slider values. With no drawable it logs and returns without touching the view.
     */
    private fun onProgressChange(
        frameImageView: FrameImageView,
        seekBarFilterAmount: Slider,
        seekBarFilterAmountResolution: Slider,
        radioGroupPixelate: RadioGroup
    ) {
        Logger.d("onProgressChange", "onProgressChange frameImageView = $frameImageView")
        if (filterBmp == null) {
            filterBmp = frameImageView.ivImgSrc?.drawable?.toBitmap()
            filterBmpOut = filterBmp?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
        }
        if (filterBmp == null) {
            Logger.e("onProgressChange", "filterBmp is null")
            return
        }
        val resolution = seekBarFilterAmountResolution.value
        val seek = seekBarFilterAmount.value
        val iv = frameImageView.ivImgSrc
        pixelateTest(iv, filterBmp!!, filterBmpOut!!, seek, resolution, radioGroupPixelate)
    }

    private fun pixelateTest(iv: ImageView, bmp: Bitmap, bmpOut: Bitmap, offSet: Float, resolution: Float, radioGroupPixelate: RadioGroup)
    {
        // A mutable copy of the source becomes the next snapshot, so each render starts from the
        // unfiltered image and not from a previous result.
        val bm = bmp.copy(bmp.config, true)
        // An unmatched id, such as -1 when no button is checked, gives null.
        val shape = when (radioGroupPixelate.checkedRadioButtonId) {
            R.id.btnPixelateCircle -> PixelateLayer.Shape.Circle
            R.id.btnPixelateDiamond -> PixelateLayer.Shape.Diamond
            R.id.btnPixelateSquare -> PixelateLayer.Shape.Square
            else -> null
        }
        // With no shape, the view shows the unfiltered copy and Done has nothing to commit.
        if (shape == null) {
            iv.setImageBitmap(bm)
            sketchAppliedBitmap = null
        } else {
            // Renders from bmp into bmpOut with the chosen shape, the resolution slider value and
            // the size slider value as offSet.
            Pixelate.render(
                bmp,
                bmpOut,
                PixelateLayer.Builder(shape).setResolution(resolution).setSize(offSet).build()
            )
            sketchAppliedBitmap = bmpOut
            iv.setImageBitmap(bmpOut)
        }
        filterBmp = bm
        // A new buffer is allocated so the next render does not overwrite the bitmap now held by
        // the view and by sketchAppliedBitmap.
        filterBmpOut = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
    }
}
