/*
 * Builds the item lists for the editor's frame and text-background pickers from the app config.
 * Each list starts with an entry named res_img_qt_edit_no_image, followed by the config entries in
 * their order. Every frame entry carries the selected overlay's image URL, so each cell can show
 * that image inside its frame.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.content.Context
import android.graphics.Color
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteFrameData

object EditToolsAdapterArrayGenerator {
    fun getFrameAdapterArray(
        context: Context,
        selectedOverlayViewData: OverlayViewData
    ): ArrayList<EditToolDetailItemData> {
        val arrFrames = MApplication.getAppConfig(context.applicationContext).arrFrames

        val arrFrameData = ArrayList<EditToolDetailItemData>()
        // A null frame list from the config leaves only the no-image entry, inserted below.
        arrFrames?.forEach {
            // formatVariables is called on the config's own frame objects every time this list is
            // built.
            it.formatVariables()
            arrFrameData.add(
                EditToolDetailItemDataFrame(
                    selectedOverlayViewData.imgURL,
                    it
                )
            )
        }
        //Add "No Image" as first ie at position 0
        arrFrameData.add(
            0,
            EditToolDetailItemDataFrame(
                selectedOverlayViewData.imgURL,
                QuoteFrameData("res_img_qt_edit_no_image", null, null)
            )
        )
        return arrFrameData
    }

    fun getTextBackgroundImageList(context: Context): ArrayList<EditToolDetailItemData> {
        val list = ArrayList<EditToolDetailItemData>()
        val arrTextBackgrounds =
            MApplication.getAppConfig(context.applicationContext).arrTextBackgrounds

        //No image is added to the list by default
        list.add(EditToolDetailItemDataTextBackground("res_img_qt_edit_no_image", Color.WHITE, true))

        arrTextBackgrounds.forEach {
            // Only the leading no-image entry passes true as the third argument; config entries
            // take their text colour from getTextColor.
            list.add(EditToolDetailItemDataTextBackground(it.imgName, it.getTextColor()))
        }

        return list
    }
}
