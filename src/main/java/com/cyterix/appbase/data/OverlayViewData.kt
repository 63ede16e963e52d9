/*
 * Holds one overlay's settings as mapped from JSON keys, some kept as raw strings and turned into
 * typed values by formatVariables. That method parses the start alpha, hands off to the nested
 * position, animation and frame objects, fills in a default scale type and converts the colour
 * string. updateAlpha writes both the raw string and the parsed float, so a later formatVariables
 * call gives the same alpha back.
 */
package com.cyterix.appbase.data

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper

class OverlayViewData (@SerializedName("position") var positionData: PositionData,
                       @SerializedName("img_url")private var _imgURL:String,
                       @SerializedName("color") private var _bgColor:String,
                       @SerializedName("animation") var animationData: AnimationData?,
                       @SerializedName("scale_type") var scaleType : String?,
                       @SerializedName("bg_image") var backgroundImage: String?,
                       @SerializedName("start_alpha") private var _startAlpha: String?,
                       @SerializedName("frame_data") var frameData: QuoteFrameData?,

                       var bgColor: Int?,

                       @SerializedName("overlay_view_id") var overlayViewID : String? = null,

                        var backUpOriginalImageUrl : String? = null
) : IQuoteBase {
    /**
     * Stays null until formatVariables or updateAlpha sets it; formatVariables passes null as the
     * fallback, so a missing start_alpha ends up as null here.
     */
    var startAlpha : Float? = null

    val imgURL: String
        get() = _imgURL

    fun updateAlpha(alpha: Float) {
        this._startAlpha = alpha.toString()
        this.startAlpha = alpha
    }

    override fun formatVariables() {
        startAlpha = StringsHelper.toFloatWithNull(_startAlpha, null)

        positionData.formatVariables()
        animationData?.formatVariables()
        frameData?.formatVariables()

        if(scaleType.isNullOrEmpty())
        {
            //set default scale type
            scaleType = Constants.IMG_SCALE_TYPE.CENTER_CROP
        }
        // When the colour string is null or empty, bgColor keeps its current value (possibly
        // null); otherwise Color.TRANSPARENT is passed as the fallback for conversion.
        if(!_bgColor.isNullOrEmpty())
        {
            bgColor = StringsHelper.toColor(_bgColor, Color.TRANSPARENT)
        }
    }

    /**
     * Only the raw field read by imgURL is replaced; backUpOriginalImageUrl is not touched here.
     */
    fun updateImgURL(newImgUrl:String)
    {
        _imgURL = newImgUrl
    }
}
