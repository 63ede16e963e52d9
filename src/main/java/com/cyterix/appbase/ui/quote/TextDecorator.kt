package com.cyterix.appbase.ui.quote

import android.graphics.drawable.Drawable
import android.util.TypedValue

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.logging.Logger

/**
 * Applies every style in QuoteTextProperties to one StrokedTextView; a resizeTextToWidthRatio of 0
 * or less leaves the text size unscaled by display width.
 */
class TextDecorator(
    private val mTextView: StrokedTextView,
    private val quoteTextProperties: QuoteTextProperties, private val language: String,
    private val resizeTextToWidthRatio: Int = 0
) {

    private val displayConfig = DisplayConfig.getInstance(mTextView.context)

    companion object {

        fun resetColor(
            tv: MTextView,
            quoteTextProperties: QuoteTextProperties
        ) {
            tv.setTextColor(quoteTextProperties.textColor)
        }

        fun resetTextGravity(mTextView: MTextView, quoteTextProperties: QuoteTextProperties) {
            mTextView.setTextAlignment(quoteTextProperties.textAlignment)
            mTextView.invalidate()
        }

        fun setBackground(
            tv: MTextView,
            quoteTextProperties: QuoteTextProperties
        ) {
            val context = tv.context.applicationContext
            val drawableImage = AppImageUtils.getDrawableImage(
                context,
                quoteTextProperties.backgroundImage,
                quoteTextProperties.backgroundImageColorOverlay)
            tv.setBackground(drawableImage)
            // Padding is set here only when no drawable was produced, because a background
            // drawable may bring its own padding.
            if (drawableImage == null) {
                tv.setPadding(quoteTextProperties.paddingLeft, quoteTextProperties.paddingTop,
                    quoteTextProperties.paddingRight,  quoteTextProperties.paddingBottom)
            }
        }

        fun setTextSize(
            tv: MTextView,
            quoteTextProperties: QuoteTextProperties, resizeTextToWidthRatio: Int
        ) {
            val displayConfig = DisplayConfig.getInstance(tv.context)
            // Worked example: textSize 20 at density 2, multiplier 1.0 and fontResizeRatio 1.5
            // gives 20 * 2 * 1.0 * 1.5 = 60.
            var textSize =
                displayConfig.getDensityValue(quoteTextProperties.textSize) * getTextMultiplier(tv) * quoteTextProperties.fontResizeRatio
            // Scale the size relative to the display width when a ratio is given
            if (resizeTextToWidthRatio > 0) {
                // With 60 on a 1080 wide display and a ratio of 540, the result is 60 / 1080 * 540
                // = 30.
                textSize = textSize / displayConfig.actualDisplayWidth * resizeTextToWidthRatio
            }

            tv.setTextSize(textSize)
        }

        fun setBorder(
            mTextView: StrokedTextView,
            quoteTextProperties: QuoteTextProperties,
            invalidate: Boolean = false
        ) {
            val displayConfig = DisplayConfig.getInstance(mTextView.context)
            mTextView.setStrokeColor(quoteTextProperties.strokeColor)
            mTextView.setStrokeWidth(
                displayConfig.getDensityValue(quoteTextProperties.strokeSize).toInt()
            )
            // Stroke changes are only redrawn on request; decorate relies on its own invalidate
            // call at the end.
            if (invalidate) {
                mTextView.invalidate()
            }
        }

        fun setFont(textView: MTextView, quoteTextProperties: QuoteTextProperties, language: String) {
            textView.setFontAssetPath(
                FontsProvider.getAssetFontPath(textView.context,
                    quoteTextProperties.fontName, language))
        }

        // Reads a float resource; any failure is logged and a multiplier of 1.0 is used, so text
        // size still comes out unscaled.
        private fun getTextMultiplier(tv: MTextView): Float {
            return try {
                val outValue = TypedValue()
                tv.getResources().getValue(R.dimen.quote_text_size_multiplier, outValue, true)
                outValue.getFloat()
            } catch (ex: Exception) {
                Logger.e("TextDecor", ex.message.toString())
                1.0f
            }
        }
    }

    fun decorate() {
        // A null bgColor clears the background colour to 0 rather than keeping the previous value.
        quoteTextProperties.bgColor?.let {
            mTextView.setBgColor(it)
        } ?: kotlin.run {
            mTextView.setBgColor(0)
        }
        setFont(mTextView, quoteTextProperties, language)
        val extraSpacing =
            FontsProvider.getLineSpacing(mTextView.context, quoteTextProperties.fontName, language)
        // Extra line spacing from the font is given in dp and converted to pixels, with the
        // spacing multiplier kept at 1.0.
        mTextView.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                extraSpacing,
                mTextView.getContext().resources.displayMetrics
            ), 1.0f
        )
        setTextSize(mTextView, quoteTextProperties, resizeTextToWidthRatio)
        mTextView.setTextColor(quoteTextProperties.textColor)
        setBorder(mTextView, quoteTextProperties)
        mTextView.setBorderColor(quoteTextProperties.borderColor)
        mTextView.setBorderSize(displayConfig.getDensityValue(quoteTextProperties.borderSize))
        mTextView.setBorderInnerColor(quoteTextProperties.borderInnerColor)
        mTextView.setBorderInnerSize(displayConfig.getDensityValue(quoteTextProperties.borderInnerSize))
        mTextView.setBorderInnerGap(displayConfig.getDensityValue(quoteTextProperties.borderInnerGap))
        // Density-scaled padding set here is overwritten by setBackground below with unscaled
        // values when no background image exists.
        mTextView.setPadding(displayConfig.getDensityValue(quoteTextProperties.paddingLeft).toInt(), displayConfig.getDensityValue(quoteTextProperties.paddingTop).toInt(),displayConfig.getDensityValue(quoteTextProperties.paddingRight).toInt(),displayConfig.getDensityValue(quoteTextProperties.paddingBottom).toInt())
        mTextView.invalidate()
        resetTextGravity(mTextView, quoteTextProperties)
        // Must stay after setPadding, since the background drawable and its padding rule take the
        // final say.
        setBackground(mTextView, quoteTextProperties)
    }

}
