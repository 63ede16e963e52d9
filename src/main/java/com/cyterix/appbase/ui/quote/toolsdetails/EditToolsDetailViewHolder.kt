/*
 * Base holder for one editor tool cell, whose display does nothing until a subclass overrides it.
 * The companion maps each item-data subclass to both its holder class and its layout resource. The
 * adapter inflates the layout from getLayoutID and hands that view to getViewHolder, so the two
 * when blocks must give the same answer for the same data. Any unmatched type falls back to the
 * font holder and font layout in both.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EditToolsDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    EditToolsDetailViewItem {

    /**
     * Subclasses cast the argument to their own data type, so they rely on getViewHolder having
     * picked them for that type.
     */
    open override fun display(editToolDetailItemData: EditToolDetailItemData) {}

    companion object {
        fun getViewHolder(
            editToolDetailItemData: EditToolDetailItemData,
            itemView: View
        ): EditToolsDetailViewHolder {
            return when (editToolDetailItemData) {
                is EditToolDetailItemDataFont -> {
                    ViewHolderTextFont(itemView)
                }
                is EditToolDetailItemDataColor   -> {
                    ViewHolderTextColor(itemView)
                }
                is EditToolDetailItemDataTextBackground -> {
                    ViewHolderTextBackgroundImage(itemView)
                }
                is EditToolDetailItemDataColorImage -> {
                    ViewHolderImageColor(itemView)
                }
                is EditToolDetailItemDataFrame -> {
                    ViewHolderImageFrame(itemView)
                }

                else -> ViewHolderTextFont(itemView)
            }
        }

        /**
         * Must agree case by case with getViewHolder, because each holder looks up its child views
         * by id in the layout returned here.
         */
        fun getLayoutID(editToolDetailItemData: EditToolDetailItemData): Int {
            return when (editToolDetailItemData) {
                is EditToolDetailItemDataFont -> {
                    ViewHolderTextFont.LAYOUT_ID
                }
                is EditToolDetailItemDataColor -> {
                    ViewHolderTextColor.LAYOUT_ID
                }
                is EditToolDetailItemDataTextBackground -> {
                    ViewHolderTextBackgroundImage.LAYOUT_ID
                }
                is EditToolDetailItemDataColorImage -> {
                    ViewHolderImageColor.LAYOUT_ID
                }
                is EditToolDetailItemDataFrame -> {
                    ViewHolderImageFrame.LAYOUT_ID
                }
                else -> {
                    // Mirrors the font fallback in getViewHolder, keeping holder and layout in
                    // step for unknown types.
                    ViewHolderTextFont.LAYOUT_ID
                }
            }

        }
    }
}
