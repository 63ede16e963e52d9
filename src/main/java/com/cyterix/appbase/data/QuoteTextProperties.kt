/*
 * Holds the text styling of a quote, read by Gson from JSON, and turns it into typed values. The
 * JSON supplies comma-separated strings for text, stroke, border, inner border and padding, plus a
 * background color and a gravity key. formatVariables splits these strings and fills the typed
 * fields. The companion's update functions change one value at a time: each rewrites the matching
 * raw string through IQuoteBase.updatePropertyValue and then sets the typed field. The typed
 * fields change only when formatVariables or one of these functions runs.
 */
package com.cyterix.appbase.data

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper.toColor
import com.cyterix.appbase.utils.StringsHelper.toInt

/**
 * The underscored parameters are private and hold the raw strings. The others hold the parsed
 * values, and formatVariables overwrites one only when its raw string supplies that part.
 */
class QuoteTextProperties(@SerializedName("text") private var _text: String,
                          @SerializedName("stroke") private var _stroke: String,
                          @SerializedName("padding") private var _paddingString: String,
                          @SerializedName("bg_color") private var _bg_color: String,
                          @SerializedName("border") private var _border: String,
                          @SerializedName("border_inner") private var _border_inner: String,
                          @SerializedName("gravity") private var _text_gravity: String,

                          var textColor:Int = Color.parseColor("#ffffff"),
                          var textSize:Int = 20,
                          var fontName:String = "impact",
                          var strokeColor:Int = Color.parseColor("#000000"),
                          var strokeSize:Int = 0,
                          var borderColor:Int = Color.parseColor("#00000000"),
                          var borderSize:Int = 0,
                          var borderInnerColor:Int = Color.parseColor("#00000000"),
                          var borderInnerSize:Int = 0,
                          var borderInnerGap:Int = 0,
                          var paddingLeft:Int = 0,
                          var paddingTop:Int = 0,
                          var paddingRight:Int = 0,
                          var paddingBottom:Int = 0,
                          var bgColor:Int?,
                          @SerializedName("bg_image") var backgroundImage:String?,
                          @SerializedName("bg_image_color") var backgroundImageColorOverlay:String?,
                          var fontResizeRatio:Float = 1f,
                          var textAlignment:Int = Constants.POSITION.MAP_TEXT_ALIGNMENT["center"]!!): IQuoteBase
{
    // Each raw string is parsed in its own block, so a short or absent string leaves the fields it
    // does not reach unchanged. The nested size checks mean a later part is read only when every
    // earlier part exists.
    override fun formatVariables()
    {
        // Part 0 is the color, part 1 the size and part 2 the font name. "#ff0000,32,arial" has
        // three parts, so it sets the color, size 32 and font "arial". "#ff0000" alone sets only
        // the color.
        val textArgs = _text.split(",")
        if(textArgs.isNotEmpty())
        {
            textColor = textArgs[TEXT_PROPERTY_INDEX_COLOR].toColor(textColor)
            if(textArgs.size> TEXT_PROPERTY_INDEX_SIZE)
            {
                textSize = textArgs[TEXT_PROPERTY_INDEX_SIZE].toInt(textSize)
                if(textArgs.size> TEXT_PROPERTY_INDEX_FONT_NAME)
                {
                    fontName = textArgs[TEXT_PROPERTY_INDEX_FONT_NAME]
                }
            }
        }

        // Stroke has the form "color,size" and is read with the stroke index constants.
        val strokeArgs = _stroke?.split(",")
        if(!strokeArgs.isNullOrEmpty())
        {
            strokeColor = strokeArgs[TEXT_PROPERTY_INDEX_STROKE_COLOR].toColor(strokeColor)
            if (strokeArgs.size> TEXT_PROPERTY_INDEX_STROKE_SIZE)
            {
                strokeSize = strokeArgs[TEXT_PROPERTY_INDEX_STROKE_SIZE].toInt(strokeSize)
            }
        }

        // Border has the form "color,size". The inner border below adds a third part for the gap,
        // so "#000000,4,2" gives size 4 and gap 2.
        val borderArgs = _border?.split(",")
        if(!borderArgs.isNullOrEmpty())
        {
            borderColor = borderArgs[0].toColor(borderColor)
            if (borderArgs.size>1)
            {
                borderSize = borderArgs[1].toInt(borderSize)
            }
        }

        val borderInnerArgs = _border_inner?.split(",")
        if(!borderInnerArgs.isNullOrEmpty())
        {
            borderInnerColor = borderInnerArgs[0].toColor(borderInnerColor)
            if (borderInnerArgs.size>1)
            {
                borderInnerSize = borderInnerArgs[1].toInt(borderInnerSize)
                if(borderInnerArgs.size>2)
                {
                    borderInnerGap = borderInnerArgs[2].toInt(borderInnerGap)
                }
            }
        }

        // Padding is read only when it has exactly four parts, in left, top, right, bottom order.
        // "4,8,4,8" sets left 4, top 8, right 4 and bottom 8, while "4,8" changes nothing and
        // keeps the previous padding.
        val paddingArgs = _paddingString?.split(",")
        if(!paddingArgs.isNullOrEmpty() && paddingArgs.size == 4)
        {
            paddingLeft = paddingArgs[0].toInt(0)
            paddingTop = paddingArgs[1].toInt(0)
            paddingRight = paddingArgs[2].toInt(0)
            paddingBottom = paddingArgs[3].toInt(0)
        }

        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name, and throws
        // IllegalArgumentException for anything else.
        if(!_bg_color.isNullOrEmpty())
        {
            try{
                bgColor = Color.parseColor(_bg_color)
            }
            catch (_error:Exception)
            {
                // an unparsable color keeps the previous background color
            }
        }

        // Only a gravity that is a key of MAP_TEXT_ALIGNMENT changes the alignment. Any other
        // value keeps the current one.
        if(!_text_gravity.isNullOrEmpty())
        {
            if(Constants.POSITION.MAP_TEXT_ALIGNMENT.containsKey(_text_gravity))
            {
                textAlignment = Constants.POSITION.MAP_TEXT_ALIGNMENT[_text_gravity]!!
            }
        }
    }

    companion object
    {
        // These are part positions inside the comma-separated strings. Text and stroke number
        // their parts separately, so both start at 0.
        private const val TEXT_PROPERTY_INDEX_COLOR = 0
        private const val TEXT_PROPERTY_INDEX_SIZE = 1
        private const val TEXT_PROPERTY_INDEX_FONT_NAME = 2
        private const val TEXT_PROPERTY_INDEX_STROKE_COLOR = 0
        private const val TEXT_PROPERTY_INDEX_STROKE_SIZE = 1

        // Each update function writes the new value into the raw string first and then sets the
        // typed field, so both change in one call.
        fun QuoteTextProperties.updateTextColor(newColor: String)
        {
            _text = IQuoteBase.updatePropertyValue(_text,
                TEXT_PROPERTY_INDEX_COLOR, newColor)
            textColor = newColor.toColor(textColor)
        }
        // An alignment that is not a key of MAP_TEXT_ALIGNMENT is ignored, leaving both the raw
        // gravity and textAlignment as they were.
        fun QuoteTextProperties.updateTextAlignment(newAlignment: String)
        {
            if(Constants.POSITION.MAP_TEXT_ALIGNMENT.containsKey(newAlignment))
            {
                _text_gravity = newAlignment
                textAlignment = Constants.POSITION.MAP_TEXT_ALIGNMENT[newAlignment]!!
            }
        }
        fun QuoteTextProperties.updateTextFont(newFont: String)
        {
            _text = IQuoteBase.updatePropertyValue(_text,
                TEXT_PROPERTY_INDEX_FONT_NAME, newFont)
            fontName = newFont
        }
        // Reads the stroke size from the raw stroke string rather than from strokeSize. It passes
        // "0" to getPropertyValue and 0 to toInt.
        fun getStrokeSize(quoteTextProperties: QuoteTextProperties): Int  = IQuoteBase
            .getPropertyValue(quoteTextProperties._stroke,
                TEXT_PROPERTY_INDEX_STROKE_SIZE,
                0.toString(), ",").toInt(0)
        // Reads the raw stroke string, so it returns the stored color text, not the parsed
        // strokeColor. The result is nullable.
        fun getStrokeColor(quoteTextProperties: QuoteTextProperties): String? = IQuoteBase
            .getPropertyValue(quoteTextProperties._stroke,
                TEXT_PROPERTY_INDEX_STROKE_COLOR,
                        null, ",")
        fun QuoteTextProperties.updateTextStrokeSize(newStrokeSize: String)
        {
            _stroke = IQuoteBase.updatePropertyValue(_stroke,
                TEXT_PROPERTY_INDEX_STROKE_SIZE, newStrokeSize)
            strokeSize = newStrokeSize.toInt(strokeSize)
        }
        fun QuoteTextProperties.updateTextStrokeColor(newStrokeColor: String)
        {
            _stroke = IQuoteBase.updatePropertyValue(_stroke,
                TEXT_PROPERTY_INDEX_STROKE_COLOR, newStrokeColor)
            strokeColor = newStrokeColor.toColor(strokeColor)
        }

        // Reads the raw text string: "#fff,32" returns "32".toInt(1). A string with no size part
        // returns 1, not textSize's default of 20.
        fun getTextSize(quoteTextProperties: QuoteTextProperties): Int
        {
            val textArgs = quoteTextProperties._text.split(",")
            return if(textArgs.size>TEXT_PROPERTY_INDEX_SIZE) textArgs[TEXT_PROPERTY_INDEX_SIZE].toInt(1)
                else 1
        }
        fun QuoteTextProperties.updateTextSize(newTextSize: String)
        {
            _text = IQuoteBase.updatePropertyValue(_text,
                TEXT_PROPERTY_INDEX_SIZE, newTextSize)
            textSize = newTextSize.toInt(textSize)
        }

        // Changes only backgroundImage. No raw string and no backgroundImageColorOverlay is
        // touched.
        fun QuoteTextProperties.updateTextBG(newBG: String)
        {
            backgroundImage = newBG
        }
    }

}
