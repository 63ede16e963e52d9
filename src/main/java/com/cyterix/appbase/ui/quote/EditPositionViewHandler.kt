/*
 * Edits the width or height of a view picked in the quote editor, using a row of two labels and a
 * slider. setUp must run first. It inflates the two label views once and puts them back into the
 * container. It then selects the width label and attaches the slider listener. Tapping a label
 * calls selectLabelView, which bolds that label, resets the previous one, briefly fades the slider
 * background and rescales the slider to the chosen dimension. prevSelectedLabelView links these
 * steps, since the listener reads it to send user slider moves to updatePositionForView as either
 * a width or a height change.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cyterix.appbase.R
import com.cyterix.appbase.data.PositionData
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.logging.Logger
import com.google.android.material.slider.Slider

/**
 * Declares no abstract members here; it holds the slider, the label row and the slider background
 * that setUp and selectLabelView both act on.
 */
abstract class EditPositionViewHandler(
    private val  propertyChangeCallback: QuoteEditPropertyChangeCallback,
    private val  seekBarPosition: Slider,
    private val  labelContainer: LinearLayout,
    private val  seekBarBGView: View
) {

    companion object {
        /**
         * Sets how many label views inflateAllPositionViews creates; the two index constants below
         * point into that list, so both must stay below this count.
         */
        private const val TOTAL_POSITIONS = 2
        private const val SIZE_WIDTH_INDEX = 0

        private const val SIZE_HEIGHT_INDEX = 1
        /**
         * These tags are stored on the label views and read back as String to tell which dimension
         * the slider controls.
         */
        private const val VIEW_TAG_WIDTH = "width"

        private const val VIEW_TAG_HEIGHT = "height"
        /**
         * Used for each half of the fade, so the background goes out and back in over 300 ms in
         * total.
         */
        private const val ANIM_DUR_SEEKBAR_FADE = 150L
    }

    /**
     * The label currently selected; it is null from setUp's reset until the first selectLabelView
     * call.
     */
    private var prevSelectedLabelView: View? = null

    /**
     * Filled once and reused by every setUp call, so the same view objects are added again each
     * time.
     */
    private val arrMarginViews = arrayListOf<View>()

    private val context = seekBarPosition.context

    /**
     * Leaves the slider listener and the selection as they are; the next setUp resets both.
     */
    fun hide() {
        labelContainer.visibility = View.INVISIBLE
        seekBarPosition.visibility = View.INVISIBLE
        seekBarBGView.visibility = View.INVISIBLE
    }

    fun setUp(
        selectedView: View,
        positionData: PositionData,
        quoteViewChildClickCallbackImpl: QuoteViewChildClickCallbackImpl
    ) {
        labelContainer.visibility = View.VISIBLE
        seekBarPosition.visibility = View.VISIBLE
        seekBarBGView.visibility = View.VISIBLE
        labelContainer.visibility = View.VISIBLE
        if (arrMarginViews.isEmpty()) {
            inflateAllPositionViews()
        }
        // The cached views must be detached before addLabelView adds them again, since Android
        // rejects adding a child that already has a parent.
        labelContainer.removeAllViews()
        // Without this reset, selectLabelView would return early on the width label kept from the
        // last call, and the slider would keep the range of the previous positionData.
        prevSelectedLabelView = null
        val leftView = addLabelView(SIZE_WIDTH_INDEX, R.string.quote_edit_size_width, positionData)
        leftView.tag = VIEW_TAG_WIDTH
        val topView = addLabelView(SIZE_HEIGHT_INDEX, R.string.quote_edit_size_height, positionData)
        topView.tag = VIEW_TAG_HEIGHT
        val initiallySelectedView = leftView ?: topView
        // Both labels get weight 1, so each takes half the row.
        labelContainer.weightSum = 2f
        initiallySelectedView?.let {
            selectLabelView(initiallySelectedView, positionData)
        }
        // Each setUp call replaces the listener added earlier, so only the current selectedView
        // and positionData are updated.
        seekBarPosition.clearOnChangeListeners()
        seekBarPosition.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                val selectedLabelView = prevSelectedLabelView
                var isWidth = false
                selectedLabelView?.let {
                    // Only the width tag gives isWidth true; the height tag gives false.
                    val tag = it.tag as String
                    isWidth = tag == VIEW_TAG_WIDTH
                    quoteViewChildClickCallbackImpl.updatePositionForView(
                        positionValue = value,
                        view = selectedView,
                        positionData = positionData,
                        isWidth = isWidth
                    )
                }
            }
        }
    }

    /**
     * Takes the cached view at the given index, so inflateAllPositionViews must have run first.
     * The click listener keeps this setUp call's positionData until the next setUp replaces it.
     */
    private fun addLabelView(viewIndexFromArr: Int, labelTextResID: Int, positionData: PositionData): View {
        val view = arrMarginViews[viewIndexFromArr]
        labelContainer.addView(view)
        // The cast holds because the view was inflated without a parent and LinearLayout gives it
        // default LinearLayout params when it is added.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1f
        val labelView = view.findViewById<MTextView>(R.id.tvLabel)
        labelView.setFontType(FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontName)
        labelView.setText(labelTextResID)
        view.setOnClickListener {
            selectLabelView(it, positionData)
        }
        return view
    }

    private fun selectLabelView(labelView: View, positionData: PositionData) {
        // Tapping the label that is already selected neither rescales the slider nor flashes the
        // background.
        if (labelView == prevSelectedLabelView) {
            return
        }
        val labelTextView = labelView.findViewById<MTextView>(R.id.tvLabel)
        labelTextView.isSelected = true
        labelTextView.setFontType(FontFactory.FONT_DETAILS.ROBOTO_BOLD.fontName)
        prevSelectedLabelView?.let {
            val prevLabelTextView = it.findViewById<MTextView>(R.id.tvLabel)
            prevLabelTextView.isSelected = false
            prevLabelTextView.setFontType(FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontName)

            // The fade runs only when switching from another label, not on the first selection
            // after setUp.
            seekBarBGView.animate().alpha(0f).setDuration(ANIM_DUR_SEEKBAR_FADE).withEndAction {
                seekBarBGView.animate().alpha(1f).setDuration(ANIM_DUR_SEEKBAR_FADE)
            }
        }
        // These 0 to 100 defaults stay in place if the tag matches neither case.
        var progressValue = 0f
        var valueFromSeekbar = 0f
        var valueToSeekbar = 100f
        // Seek bar range spans from half to double the current size
        when(labelView.tag as String) {
            VIEW_TAG_WIDTH -> {
                // For example, width 200 gives a range of 100 to 400 with the thumb at 200.
                valueFromSeekbar = positionData.width / 2f
                valueToSeekbar = 2 * positionData.width
                progressValue = positionData.width
                if (valueFromSeekbar < 0) {
                    valueFromSeekbar = 0f
                }
            }
            VIEW_TAG_HEIGHT -> {
                valueFromSeekbar = positionData.height / 2f
                valueToSeekbar = 2 * positionData.height
                progressValue = positionData.height
                if (valueFromSeekbar < 0) {
                    valueFromSeekbar = 0f
                }
            }
        }
        // A zero size gives an empty range, so the default range is used instead.
        if (valueToSeekbar <= valueFromSeekbar) {
            valueFromSeekbar = 0f
            valueToSeekbar = 100f
            progressValue = 0f
        }
        Logger.d("EditPositionView", "selectLabelView tag = ${labelView.tag}, valueFrom = $valueFromSeekbar, valueTo = $valueToSeekbar, progress = $progressValue")
        seekBarPosition.valueFrom = valueFromSeekbar
        seekBarPosition.valueTo = valueToSeekbar
        // The value is set after both bounds so that it lies within the new range.
        seekBarPosition.value = progressValue
        prevSelectedLabelView = labelView
    }

    private fun inflateAllPositionViews() {
        for (i in 0 until TOTAL_POSITIONS) {
            // Inflated with no parent, so the view has no layout params until labelContainer adds
            // it.
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_view_qt_editor_margin_label, null, false)
            arrMarginViews.add(inflate)
        }
    }
}
