/*
 * Configures an icon layer with its position, image URL, color, optional animation, scale type,
 * background image and starting alpha. formatVariables passes on to the position and the
 * animation, sets the scale type to CENTER_CROP when none is given, and turns the color string
 * into bgColor.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper.toColor
import com.cyterix.appbase.utils.StringsHelper.toFloatWithNull

class QuoteIconData constructor(
    @SerializedName("position") var positionData: PositionData,
    @SerializedName("img_url") private val _imgURL:String,
    @SerializedName("color") private val _bgColor:String,
    @SerializedName("animation") var animationData: AnimationData?,
    @SerializedName("scale_type") var scaleType: String?,
    @SerializedName("bg_image") var backgroundImage: String?,
    @SerializedName("start_alpha") private val _startAlpha: String?,
    var bgColor: Int?,
    ):IQuoteBase {

        val imgURL: String
            get() = _imgURL

        /**
         * Parsed from the raw start_alpha string on every read, passing null to toFloatWithNull.
         */
        val startAlpha: Float?
            get() = _startAlpha.toFloatWithNull(null)

        override fun formatVariables() {
            positionData.formatVariables()
            animationData?.formatVariables()

            // Null and empty both fall back to CENTER_CROP.
            if(scaleType.isNullOrEmpty()){
                scaleType = Constants.IMG_SCALE_TYPE.CENTER_CROP
            }
            // An empty color string leaves bgColor unchanged; otherwise it is replaced by toColor,
            // called with 0.
            if(_bgColor.isNotEmpty()) {
                bgColor = _bgColor.toColor(0)
            }
        }
}
