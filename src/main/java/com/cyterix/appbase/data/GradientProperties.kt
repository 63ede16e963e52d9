/*
 * Holds a gradient read from JSON as raw strings and turns them into drawable-ready values when
 * formatVariables runs, so arrColors and gradientOrientation reflect the JSON only after that
 * call.
 */
package com.cyterix.appbase.data

import android.graphics.drawable.GradientDrawable
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper

class GradientProperties(
    @SerializedName("colors")
    private var _colors: String?,
    @SerializedName("orientation")
    private var _orientation: String?,
    var arrColors: ArrayList<Int> = ArrayList(),
    var gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM
) : IQuoteBase {

    override fun formatVariables() {
        // Resetting first stops repeated calls from appending the same colors twice and restores
        // the defaults when the raw fields are empty.
        arrColors = ArrayList()
        gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM

        if (_colors.isNullOrEmpty().not()) {

            val colors = _colors!!.split(",")

            for(s in colors) {
                val colorInt = StringsHelper.toColor(s, 0)
                arrColors.add(colorInt)
            }
        }

        if (_orientation.isNullOrEmpty().not()) {
            // An orientation name missing from the map falls back to TOP_BOTTOM, the same as when
            // no orientation is given.
            gradientOrientation = Constants.GRADIENT.MAP_ORIENTATION.get(_orientation!!)
                ?: GradientDrawable.Orientation.TOP_BOTTOM
        }
    }
}
