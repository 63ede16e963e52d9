/*
 * Shows one color choice in the editor's tool detail list as a circle: either a fixed palette icon
 * for the color-picker entry, or a fixed drawable over a circle background colored from the item's
 * color string.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.packing.CircleImageView

class ViewHolderTextColor(itemView: View) : EditToolsDetailViewHolder(itemView), EditToolsDetailViewItem {

    private val ivColorView: CircleImageView = itemView.findViewById(R.id.ivColorView)

    override fun display(editToolDetailItemData: EditToolDetailItemData) {
        val editToolDetailItemDataColor = editToolDetailItemData as EditToolDetailItemDataColor

        // Picker entries skip the color fill, so their colorStr is never read.
        if (editToolDetailItemDataColor.isColorPickerItem) {
            ivColorView.setImageResource(R.drawable.ic_color_palatte)
        } else {
            ivColorView.setImageResource(R.drawable.quote_bg_t_top)
            // The -1 second argument, as an Android color int, is opaque white.
            ivColorView.setCircleBackgroundColor(
                StringsHelper.toColor(
                    editToolDetailItemDataColor.colorStr,
                    -1
                )
            )

        }

    }

    companion object {
        val LAYOUT_ID = R.layout.item_view_qt_editor_detail_color
    }
}
