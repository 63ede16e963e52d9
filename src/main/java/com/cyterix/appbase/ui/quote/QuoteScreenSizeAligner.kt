/*
 * Limits a view's height to the width-to-height ratio named in the app config, measured against
 * the device's current display from DisplayConfig. The editor's screen type is used when asked for
 * the editor and one is set, otherwise the general one; an empty type or the full-screen type
 * changes nothing.
 */
package com.cyterix.appbase.ui.quote

import android.view.View
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.logging.Logger

object QuoteScreenSizeAligner {

    private val TAG = QuoteScreenSizeAligner::class.java.simpleName
    private const val DELIMITER = "*"
    private const val INDEX_WIDTH = 0
    private const val INDEX_HEIGHT = 1


    fun alignScreenType(view: View, appConfigData: AppConfigData, isEditorScreen:Boolean = false) {
        var screenType = appConfigData.quoteScreenType

        if(isEditorScreen && appConfigData.quoteEditorScreenType.isNullOrEmpty().not()) {
            screenType = appConfigData.quoteEditorScreenType
        }

        Logger.d(TAG, "Quote screen type = $screenType")

        if (screenType.isNullOrEmpty()) return

        if(screenType == QuoteConstants.QuoteScreenType.FULL_SCREEN) return

        // screen type is "width*height"
        val widthFromConfig = StringsHelper.toInt(
                IQuoteBase.getPropertyValue(screenType, INDEX_WIDTH, "0", DELIMITER), 0
        )
        val heightFromConfig = StringsHelper.toInt(
                IQuoteBase.getPropertyValue(screenType, INDEX_HEIGHT, "0", DELIMITER), 0
        )

        Logger.d(TAG, "Quote target widthFromConfig = $widthFromConfig, heightFromConfig = $heightFromConfig")


            // A part that yields no positive number skips resizing. For "9*16" on a 1080 by 2340
            // display, targetHeight is 1080 / 0.5625 = 1920, below 2340, so the height becomes
            // 1920; a ratio needing more than the display height leaves the view unchanged.
            if (widthFromConfig > 0 && heightFromConfig > 0) {

                val screenWidth = DisplayConfig.getInstance(view.context).currentDisplayWidth
                val screenHeight = DisplayConfig.getInstance(view.context).currentDisplayHieght
                Logger.d(TAG, "Device screen width = $screenWidth, screen height = $screenHeight")

                val targetHeight = screenWidth / (widthFromConfig.toFloat() / heightFromConfig)
                Logger.d(TAG, "Screen target height = $targetHeight")
                if(targetHeight < screenHeight) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = targetHeight.toInt()
                    view.layoutParams = layoutParams
                }

            }
    }

}
