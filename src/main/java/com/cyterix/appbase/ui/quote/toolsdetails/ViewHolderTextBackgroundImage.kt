/*
 * Shows a text-background choice in the editor's tool detail list by loading the drawable named by
 * the item's resource ID string into the row's image view, via AppImageUtils.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import android.widget.ImageView
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.AppImageUtils

class ViewHolderTextBackgroundImage(itemView: View) : EditToolsDetailViewHolder(itemView), EditToolsDetailViewItem {
    private val iv: ImageView = itemView.findViewById(R.id.ivBGView)

    override fun display(editToolDetailItemData: EditToolDetailItemData) {

        // The cast throws ClassCastException unless the adapter pairs this holder only with
        // EditToolDetailItemDataTextBackground items.
        val editToolsDetailItemDataBGImage = editToolDetailItemData as EditToolDetailItemDataTextBackground
        val context = itemView.context

        val draw = AppImageUtils.getDrawableImage(
            context,
            editToolsDetailItemDataBGImage.textBackGroundResIDString
        )
        iv.setImageDrawable(draw)
    }

    companion object {
        val LAYOUT_ID = R.layout.item_view_qt_editor_detail_text_bg
    }

}
