/*
 * Previews one font choice in the editor's tool detail list by drawing a fixed sample text in the
 * font asset that the item points to.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import com.cyterix.appbase.R
import com.cyterix.baseui.customviews.MTextView

class ViewHolderTextFont(itemView: View) : EditToolsDetailViewHolder(itemView), EditToolsDetailViewItem {

    private val tvFontItem : MTextView = itemView.findViewById(R.id.tvFontItem)

    override fun display(editToolDetailItemData: EditToolDetailItemData) {
        val editToolsDetailItemDataFont = editToolDetailItemData as EditToolDetailItemDataFont
        tvFontItem.setFontAssetPath(editToolsDetailItemDataFont.fontPath)
        // Every font row shows the same sample, so rows differ only by typeface.
        tvFontItem.setText("Abc")
    }

companion object{
    val LAYOUT_ID = R.layout.item_view_qt_editor_detail_font
}
}
