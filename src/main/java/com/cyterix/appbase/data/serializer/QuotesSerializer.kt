/*
 * Deserializes one quote's JSON into QuoteData. When doProcessData is true, it also merges in
 * values given at construction: the ID, the texts and language from QuoteTextDBObject, a theme
 * color and a font resize ratio, and it calls formatVariables on each nested element that is
 * present. When doProcessData is false, the quote is returned as Gson parsed it. An
 * IllegalStateException is logged and gives null.
 */
package com.cyterix.appbase.data.serializer

import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger

import java.lang.reflect.Type

class QuotesSerializer(
    private val qID: String,
    private val quoteTextDBObject: QuoteTextDBObject?,
    private val themeColor: String?,
    private val defaultLanguage: String,
    private val fontResizeRatio: Float = 1f,
    private val doProcessData: Boolean = true
): JsonDeserializer<QuoteData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): QuoteData? {
        try {
            val quote = Gson().fromJson(json.asJsonObject, QuoteData::class.java)
            if (doProcessData) {
                quote.q_id = qID
                // A null quoteTextDBObject sets all four texts to null, which overwrites any
                // values parsed from the JSON.
                quote.quoteTitleText = quoteTextDBObject?.titleText
                quote.quoteText = quoteTextDBObject?.contentText
                quote.quoteAuthorText = quoteTextDBObject?.authorText
                quote.quoteMeaning = quoteTextDBObject?.meaning
                // A null themeColor gives a null color; otherwise the string is converted with
                // Color.WHITE passed as the fallback.
                quote.themeColor = themeColor?.let { StringsHelper.toColor(it, Color.WHITE) }
                quote.bgImageData?.formatVariables()
                quote.bgLevel1Data?.formatVariables()
                quote.overlayViewData?.formatVariables()
                quote.iconImage?.formatVariables()
                quote.quoteLabel?.formatVariables()
                quote.quoteTitle?.formatVariables()
                quote.quoteAuthor?.formatVariables()
                quote.bgGradientProperties?.formatVariables()
                quote.topOverlay?.formatVariables()

                // Only the label, title and author text properties get the ratio, which is 1f
                // unless the caller passes another value.
                quote.quoteLabel?.textProperties?.fontResizeRatio = fontResizeRatio
                quote.quoteTitle?.textProperties?.fontResizeRatio = fontResizeRatio
                quote.quoteAuthor?.textProperties?.fontResizeRatio = fontResizeRatio

                val language = quoteTextDBObject?.language
                // Both a null language (for example, no DB object) and an empty string fall back
                // to defaultLanguage.
                quote.language = if (language.isNullOrEmpty()) defaultLanguage else language
            }
            return quote
        } catch (e: IllegalStateException) {
            Logger.e("QuotesSerializer", e.message)
        }
        return null
    }
}
