/*
 * Opens the shared color picker for text color straight away and seeds it with the given color
 * string, falling back to white through StringsHelper.toColor. Each picked color is sent as a
 * "#"-prefixed hex string to EditToolsDetailsListHandler.updateSelectedTextColor for the given
 * text properties. No property-change callback is called here. A tap on the container background
 * slides the picker out and then hides it.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.utils.UiUtils.slideVerticalAnimation
import com.cyterix.baseui.utils.UiUtils.visibilityWithFade
import com.yskang.colorpicker.ColorPickerView

public object EditToolDetailTextColorPickerHandler {

    public fun setUp(
        color: String,
        quoteTextProperties: QuoteTextProperties,
        editToolsDetailsListHandler: EditToolsDetailsListHandler,
        colorPickerContainer: ViewGroup
    ) {
        val colorPickerView: ColorPickerView =
            colorPickerContainer.findViewById(R.id.colorPickerView)
        val btnCloseColorPicker: View = colorPickerContainer.findViewById(R.id.btnCloseColorPicker)
        // The container is made visible before the slide-in starts, so the animation can be seen.
        colorPickerContainer.visibility = View.VISIBLE
        colorPickerView.init(StringsHelper.toColor(color, Color.WHITE), { colorPicker ->
            editToolsDetailsListHandler.updateSelectedTextColor(
                quoteTextProperties,
                "#${Integer.toHexString(colorPicker)}"
            )
        }, arrayListOf(), arrayListOf(), null)
        colorPickerView.slideVerticalAnimation(true)
        btnCloseColorPicker.visibilityWithFade(true)
        // setOnClickListener replaces any earlier listener, so closing is handled by the most
        // recent setUp call.
        colorPickerContainer.setOnClickListener {
            colorPickerView.slideVerticalAnimation(false, {
                hideColorPicker(colorPickerContainer)
            })
            btnCloseColorPicker.visibilityWithFade(false)
        }
    }

    private fun hideColorPicker(colorPickerContainer: ViewGroup) {
        colorPickerContainer.visibility = View.GONE
    }

}
