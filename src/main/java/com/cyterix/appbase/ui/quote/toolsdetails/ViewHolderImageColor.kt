/*
 * Shows one colour choice as a bordered circle. The data item's colour string is converted through
 * StringsHelper and drawn with a CircleDrawable, using border colour, border width and radius read
 * from resources.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.customviews.CircleDrawable

class ViewHolderImageColor(itemView: View) : EditToolsDetailViewHolder(itemView),
    EditToolsDetailViewItem {
    private val ivColorView: ImageView = itemView.findViewById(R.id.ivColorView)

    override fun display(editToolDetailItemData: EditToolDetailItemData) {
        // Throws ClassCastException for any other data type; the adapter catches and logs it.
        val colorData = editToolDetailItemData as EditToolDetailItemDataColorImage
        val borderColor =
            ContextCompat.getColor(itemView.context, R.color.qt_edit_tool_img_border_color)
        val imageBorderSize = itemView.resources.getDimension(R.dimen.qt_edit_tool_image_border_size)
        // Radius is half of the image width minus the medium spacing; for example, a width of 48
        // and a spacing of 8 give (48 - 8) / 2 = 20.
        val imageRadius =
            (itemView.resources.getDimension(R.dimen.qt_edit_tool_image_width)
                    - itemView.resources.getDimension(R.dimen.medium)) / 2

        ivColorView.setImageDrawable(
            CircleDrawable(
                StringsHelper.toColor(colorData.colorStr, -1),
                borderColor,
                imageBorderSize,
                imageRadius
            )
        )
    }

    companion object {
        /**
         * Layout that must contain ivColorView, which the holder looks up on construction.
         */
        val LAYOUT_ID: Int = R.layout.item_view_qt_editor_detail_color
    }
}
