/*
 * Holds one font's name, path and line spacing as read from JSON.
 */
package com.cyterix.appbase.data.fonts

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

class FontConfigProperties(
    @SerializedName("font_name")
    var fontName: String,
    @SerializedName("font_path")
    var fontPath: String,
    @SerializedName("line_spacing")
    private val _lineSpacing: String
){
    fun getLineSpacing(): Float {
        // Line spacing arrives as a string and is converted to Float here, with 1f passed as the
        // fallback.
        return StringsHelper.toFloat(_lineSpacing, 1f)
    }
}
