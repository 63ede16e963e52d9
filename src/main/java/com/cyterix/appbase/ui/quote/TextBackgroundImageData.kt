/*
 * Gson-mapped image name and text colour string, where getTextColor parses the colour and returns
 * white when the string is empty.
 */
package com.cyterix.appbase.ui.quote

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

class TextBackgroundImageData(@SerializedName("img") var imgName: String,
                              @SerializedName("t_color") private var _textColor: String) {

    fun getTextColor(): Int {
        return if (!_textColor.isNullOrEmpty()) StringsHelper.toColor(_textColor, Color.WHITE) else Color.WHITE
    }
}
