package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

/**
 * The animations of one quote view. types is a comma list such as "fade,scale"; each property is
 * keyed by type and name, e.g. "fade_duration" or "scale_xTo". The pivot is "x,y" as fractions of
 * the view's size and is read by formatVariables; until then, and when missing, it is the centre.
 */
class AnimationData(
    @SerializedName("types") var types: String?,
    @SerializedName("pivot") private var _pivot: String?,
    @SerializedName("properties") private var _animationProperties: HashMap<String, String?>?
) : IQuoteBase {

    /**
     * 0.5 is the centre, the value until formatVariables runs.
     */
    var pivotXVal: Float = 0.5f
    var pivotYVal: Float = 0.5f

    val animationProperties: Map<String, String?>
        get() = _animationProperties ?: emptyMap()

    override fun formatVariables() {
        // A missing pivot is read like any other; each part toFloat cannot read stays at 0.5.
        val pivot = _pivot ?: ""
        pivotXVal = StringsHelper.toFloat(IQuoteBase.getPropertyValue(pivot, 0, null, IQuoteBase.DELIMITER), 0.5f)
        pivotYVal = StringsHelper.toFloat(IQuoteBase.getPropertyValue(pivot, 1, null, IQuoteBase.DELIMITER), 0.5f)
    }
}
