/*
 * A text layer made of text properties, position, optional animation, scale type, alpha, display
 * text and a view id.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants

class QuoteLabelText (
    @SerializedName("text_properties") var textProperties: QuoteTextProperties,
    @SerializedName("position") var positionData: PositionData,
    @SerializedName("animation") var animationData: AnimationData?,
    @SerializedName("scale_type") var scaleType: String?,
    var alpha: Float? = null,
    @SerializedName("text_to_display") var textToDisplay: String? = null,
    @SerializedName("text_view_id") var textViewID: String? = null
    ):IQuoteBase {
    /**
     * Formats position and text properties first; animation only when present.
     */
    override fun formatVariables() {
        positionData.formatVariables()
        textProperties.formatVariables()
        animationData?.formatVariables()

        // Defaults to CENTER_CROP when unset or empty.
        if(scaleType.isNullOrEmpty()){
            scaleType = Constants.IMG_SCALE_TYPE.CENTER_CROP
        }
    }
    }
