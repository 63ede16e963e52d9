/*
 * Applies the styling held in a QuoteTextProperties to a StrokedTextView: typeface, line spacing,
 * size, color, stroke, borders, padding, alignment and background. The companion's extension
 * functions each handle one group of properties, so a single aspect can be refreshed on its own.
 * decorate calls them in a fixed order. Sizes stored in dp are converted with
 * DisplayConfig.getDensityValue before they reach the view. The background is applied last, and
 * its step reapplies the padding only when no background drawable is found.
 */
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
 * Holds the view, its properties and a language for decorate; with the default
 * resizeTextToWidthRatio of 0 the text size is not scaled by display width.
 */
class TextDecorator(
    private val mTextView: StrokedTextView,
    private val quoteTextProperties: QuoteTextProperties, private val language: String,
    private val resizeTextToWidthRatio: Int = 0
) {

    /**
     * Used by decorate to convert the border sizes and gap from dp.
     */
    private val displayConfig = DisplayConfig.getInstance(mTextView.context)

    companion object {

        fun MTextView.resetColor(
            quoteTextProperties: QuoteTextProperties
        ) {
            setTextColor(quoteTextProperties.textColor)
        }

        // The invalidate redraws the view with its new alignment even when decorate is not run.
        fun MTextView.resetTextGravity(quoteTextProperties: QuoteTextProperties) {
            setTextAlignment(quoteTextProperties.textAlignment)
            invalidate()
        }

        fun MTextView.setBackground(
            quoteTextProperties: QuoteTextProperties
        ) {
            val context = this.context.applicationContext
            // The drawable combines the background image with its color overlay and may be null.
            val drawableImage = AppImageUtils.getDrawableImage(
                context,
                quoteTextProperties.backgroundImage,
                quoteTextProperties.backgroundImageColorOverlay)
            setBackground(drawableImage)
            // Padding is set again only when there is no image; when an image exists, the padding
            // from earlier calls is left as it was.
            if (drawableImage == null) {
                setScaledPadding(quoteTextProperties)
            }
        }

        /** The padding values are in dp; they are set in pixels for this screen's density. */
        fun MTextView.setScaledPadding(quoteTextProperties: QuoteTextProperties) {
            val displayConfig = DisplayConfig.getInstance(this.context)
            setPadding(displayConfig.getDensityValue(quoteTextProperties.paddingLeft).toInt(), displayConfig.getDensityValue(quoteTextProperties.paddingTop).toInt(),displayConfig.getDensityValue(quoteTextProperties.paddingRight).toInt(),displayConfig.getDensityValue(quoteTextProperties.paddingBottom).toInt())
        }

        fun MTextView.setTextSize(
            quoteTextProperties: QuoteTextProperties, resizeTextToWidthRatio: Int
        ) {
            val tv = this
            val displayConfig = DisplayConfig.getInstance(tv.context)
            // Example: textSize 20 dp at density 2 gives 40; with a multiplier of 1.0 and a
            // fontResizeRatio of 1.2 the size is 48.
            var textSize =
                displayConfig.getDensityValue(quoteTextProperties.textSize) * getTextMultiplier(tv) * quoteTextProperties.fontResizeRatio
            // Scale the size relative to the display width when a ratio is given
            if (resizeTextToWidthRatio > 0) {
                // Example: a base of 48 on a display 1080 wide with a ratio of 500 gives 48 / 1080
                // * 500 ≈ 22.2.
                textSize = textSize / displayConfig.actualDisplayWidth * resizeTextToWidthRatio
            }

            tv.setTextSize(textSize)
        }

        // The stroke width is converted from dp and truncated to whole pixels. Redraw happens only
        // when invalidate is true, and it defaults to false.
        fun StrokedTextView.setBorder(
            quoteTextProperties: QuoteTextProperties,
            invalidate: Boolean = false
        ) {
            val displayConfig = DisplayConfig.getInstance(context)
            setStrokeColor(quoteTextProperties.strokeColor)
            setStrokeWidth(
                displayConfig.getDensityValue(quoteTextProperties.strokeSize).toInt()
            )
            if (invalidate) {
                this.invalidate()
            }
        }

        // The font asset path is looked up by both font name and language.
        fun MTextView.setFont(quoteTextProperties: QuoteTextProperties, language: String) {
            setFontAssetPath(
                FontsProvider.getAssetFontPath(context,
                    quoteTextProperties.fontName, language))
        }

        // Reads the float resource quote_text_size_multiplier, which can differ by resource
        // qualifier. If reading it fails, the error is logged and 1.0 is returned, so the size is
        // left unchanged.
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
        // A null bgColor writes 0, so a color from an earlier decoration of the same view is not
        // kept.
        quoteTextProperties.bgColor?.let {
            mTextView.bgColor = it
        } ?: kotlin.run {
            mTextView.bgColor = 0
        }
        mTextView.setFont(quoteTextProperties, language)
        // The font's extra spacing is in dp and becomes pixels, added with a multiplier of 1.0.
        // Example: 4 dp at density 2 adds 8 px per line.
        val extraSpacing =
            FontsProvider.getLineSpacing(mTextView.context, quoteTextProperties.fontName, language)
        mTextView.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                extraSpacing,
                mTextView.getContext().resources.displayMetrics
            ), 1.0f
        )
        mTextView.setTextSize(quoteTextProperties, resizeTextToWidthRatio)
        mTextView.setTextColor(quoteTextProperties.textColor)
        // Called without invalidate, because the single invalidate after padding redraws
        // everything set here.
        mTextView.setBorder(quoteTextProperties)
        mTextView.borderColor = quoteTextProperties.borderColor
        // Border sizes and the inner gap are converted from dp; the colors pass through as they
        // are.
        mTextView.borderSize = displayConfig.getDensityValue(quoteTextProperties.borderSize)
        mTextView.borderInnerColor = quoteTextProperties.borderInnerColor
        mTextView.borderInnerSize = displayConfig.getDensityValue(quoteTextProperties.borderInnerSize)
        mTextView.borderInnerGap = displayConfig.getDensityValue(quoteTextProperties.borderInnerGap)
        // Density-scaled padding set here is set again by setBackground below with the same
        // scaled values when no background image exists.
        mTextView.setScaledPadding(quoteTextProperties)
        mTextView.invalidate()
        mTextView.resetTextGravity(quoteTextProperties)
        mTextView.setBackground(quoteTextProperties)
    }

}
