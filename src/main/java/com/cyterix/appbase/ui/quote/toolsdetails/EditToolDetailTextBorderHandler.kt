/*
 * Wires up the text-border controls inside a details container: a round preview that opens a
 * shared color picker, and a slider for stroke width. Both start from the stroke values read out
 * of QuoteTextProperties. Each user change goes first to EditToolsDetailsListHandler and then to
 * propertyChangeCallback.onPropertyChanged(). A tap on the picker container's background slides
 * the picker away, and the container is hidden only when that slide has finished.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.quote.QuoteEditPropertyChangeCallback
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.packing.CircleImageView
import com.cyterix.baseui.utils.UiUtils.slideVerticalAnimation
import com.cyterix.baseui.utils.UiUtils.visibilityWithFade
import com.cyterix.common.logging.Logger
import com.yskang.colorpicker.ColorPickerView

public object EditToolDetailTextBorderHandler {

    private const val TEXT_BORDER_SIZE_MIN = 0F
    /**
     * The Slider rejects a value outside its range, so a stored stroke size above this bound is
     * shown clamped to it.
     */
    private const val TEXT_BORDER_SIZE_MAX = 10F

    public fun setUpSlider(
        propertyChangeCallback: QuoteEditPropertyChangeCallback,
        textBorderDetailsContainer: ViewGroup,
        quoteTextProperties: QuoteTextProperties,
        editToolsDetailsListHandler: EditToolsDetailsListHandler,
        colorPickerContainer: ViewGroup,
    ) {
        val sliderTextSize: Slider =
            textBorderDetailsContainer.findViewById(R.id.seekBarTextBorderSize)
        val borderSize = QuoteTextProperties.getStrokeSize(quoteTextProperties)
        val borderColor = QuoteTextProperties.getStrokeColor(quoteTextProperties)

        val ivColorPreview =
            textBorderDetailsContainer.findViewById<CircleImageView>(R.id.ivColorPreview)
        ivColorPreview.run {
            // A null or empty stroke color shows the palette icon. Any other color fills the
            // preview circle with the parsed value, and StringsHelper.toColor is given white as
            // its fallback.
            if (borderColor.isNullOrEmpty()) {
                setImageResource(R.drawable.ic_color_palatte)
            } else {
                setImageResource(R.drawable.quote_bg_t_top)
                setCircleBackgroundColor(StringsHelper.toColor(borderColor, Color.WHITE))
            }
        }
        val colorPickerView: ColorPickerView = colorPickerContainer.findViewById(R.id.colorPickerView)
        val btnCloseColorPicker: View = colorPickerContainer.findViewById(R.id.btnCloseColorPicker)
        ivColorPreview.setOnClickListener {
            colorPickerContainer.visibility = View.VISIBLE
            // The picker is seeded from the borderColor read when setUpSlider ran. Each picked
            // color int becomes a "#"-prefixed lowercase hex string that includes alpha, so
            // 0xFFFF0000 gives "#ffff0000".
            colorPickerView.init(StringsHelper.toColor(borderColor, Color.WHITE), {
                editToolsDetailsListHandler.onTextStrokeColorChanged("#${Integer.toHexString(it)}")
                ivColorPreview.setCircleBackgroundColor(it)
                propertyChangeCallback.onPropertyChanged()
            }, arrayListOf(), arrayListOf(), null)
            colorPickerView.slideVerticalAnimation(true)
            btnCloseColorPicker.visibilityWithFade(true)
        }
        // The close handler sits on the container itself, so a tap on its background closes the
        // picker. Visibility goes to GONE only in the completion callback of the slide-out
        // animation.
        colorPickerContainer.setOnClickListener {
            colorPickerView.slideVerticalAnimation(false, {
                hideColorPicker(colorPickerContainer)
            })
            btnCloseColorPicker.visibilityWithFade(false)
        }

        // The range is set before the value so that the value assigned below is checked against 0
        // to 10.
        sliderTextSize.valueFrom = TEXT_BORDER_SIZE_MIN
        sliderTextSize.valueTo = TEXT_BORDER_SIZE_MAX
        // Only the upper bound is clamped: a stored size of 14 shows as 10, and a stored 3 shows
        // as 3.0.
        val invalid = borderSize > TEXT_BORDER_SIZE_MAX
        sliderTextSize.value = if (invalid) TEXT_BORDER_SIZE_MAX else borderSize.toFloat()
        // fromUser skips programmatic changes. The float is truncated, so a drag to 4.7 stores a
        // stroke size of 4.
        sliderTextSize.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                editToolsDetailsListHandler.onTextStrokeSizeChanged(value.toInt())
                Logger.d("text_size", "pro $value")
                propertyChangeCallback.onPropertyChanged()
            }
        }
    }

    /**
     * This is public so callers can hide the picker at once, with no slide animation.
     */
    public fun hideColorPicker(colorPickerContainer: ViewGroup) {
        colorPickerContainer.visibility = View.GONE
    }

}
