/*
 * Describes one quote, with its id, texts, language, tags, media type and layered visual settings,
 * filled from JSON through the SerializedName keys. The nested image layers are OverlayViewData,
 * the text layers are QuoteLabelText, and the background gradient is GradientProperties. Fields
 * without an annotation, such as isFavourite, use their own names as JSON keys.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class QuoteData(
    var q_id: String,
    var quoteText: String?,
    var quoteTitleText: String?,
    var quoteAuthorText: String?,
    var innerBGPath: Int?,
    var bgPath: Int?,
    var themeColor: Int?,
    var language: String,
    var arrTags: ArrayList<TagData>?,
    @SerializedName("media_type") var mediaType: QuoteMediaType?,
    @SerializedName("bg_image") var _bgPath: String? = null,
    @SerializedName("video_url") var videoUrl: String? = null,
    @SerializedName("bg_image_data") var bgImageData: OverlayViewData? = null,
    @SerializedName("bg_level_1") var bgLevel1Data: OverlayViewData? = null,
    @SerializedName("overlay_image") var overlayViewData: OverlayViewData? = null,
    @SerializedName("icon_image") var iconImage: OverlayViewData? = null,
    @SerializedName("top_overlay") var topOverlay: OverlayViewData? = null,
    @SerializedName("content") var quoteLabel: QuoteLabelText? = null,
    @SerializedName("title") var quoteTitle: QuoteLabelText? = null,
    @SerializedName("author") var quoteAuthor: QuoteLabelText? = null,
    @SerializedName("bg_gradient") var bgGradientProperties: GradientProperties? = null,
    var isFavourite: Boolean = false,
    @SerializedName("arr_image_layers") var arrImageLayers: ArrayList<OverlayViewData>? = null,
    @SerializedName("arr_text_layers") var arrTextLayers: ArrayList<QuoteLabelText>? = null
){

    /**
     * Declared in the body, not the constructor, so it always starts null and is set only by
     * assignment or by a JSON key named quoteMeaning.
     */
    var quoteMeaning:String? = null

    /**
     * Gives Gson a no-arg constructor: id and language start empty, media type PHOTO, all other
     * fields null or default.
     */
    constructor() : this("", null, null, null, null, null, null, "", null, QuoteMediaType.PHOTO)

   /**
    * Read-only access to the raw "bg_image" value.
    */
   val bgImage: String?
       get() = _bgPath

}
