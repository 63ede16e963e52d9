/*
 * Shows one frame choice by drawing the frame, then the selected overlay image, in a
 * FrameImageView.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.quote.FrameImageView

class ViewHolderImageFrame(
    itemView: View
) : EditToolsDetailViewHolder(itemView), EditToolsDetailViewItem {
    private val iv: FrameImageView = itemView.findViewById(R.id.frameImg)

    override fun display(editToolDetailItemData: EditToolDetailItemData) {
        // Data built by getFrameAdapterArray carries the overlay image path and the frame.
        val frameData = editToolDetailItemData as EditToolDetailItemDataFrame
        iv.displayFrame(frameData.quoteFrameData)
        iv.displayImage(frameData.imagePath,0,false)
    }


    companion object {
        /**
         * Layout that must contain frameImg.
         */
        val LAYOUT_ID = R.layout.item_view_frame_selection
    }
}
