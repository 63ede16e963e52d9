/*
 * Base RecyclerView holder for chapter rows: the companion maps a ChapterViewType both to a layout
 * and to a holder subclass, and subclasses override display to bind data. Callers should pass the
 * same type to getLayoutID and getViewHolder, so that the inflated layout holds the views the
 * holder looks up.
 */
package com.cyterix.appbase.ui.chapter

import android.view.View
import android.widget.ImageView

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.utils.AppImageUtils
import com.squareup.picasso.Picasso

open class ChapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), ChapterViewHolderItem {
    companion object {
        private val mPicassoInstance = Picasso.get()

        /**
         * Only Grid gets the grid layout, while ListSmall, ListLarge and MultiLevelList all fall
         * back to the small list layout.
         */
        fun getLayoutID(chapterViewType: ChapterViewConfig.ChapterViewType): Int {
            return when(chapterViewType) {
                is ChapterViewConfig.ChapterViewType.Grid -> R.layout.item_view_chapter_grid
                is ChapterViewConfig.ChapterViewType.ListSmall -> R.layout.item_view_chapter_list_small
                else -> R.layout.item_view_chapter_list_small
            }
        }

        /**
         * Mirrors getLayoutID: Grid yields ViewHolderListGrid, and every other type yields
         * ViewHolderListSmall.
         */
        fun getViewHolder(chapterViewType: ChapterViewConfig.ChapterViewType, itemView: View): ChapterViewHolder {
            return when(chapterViewType) {
                is ChapterViewConfig.ChapterViewType.ListSmall -> ViewHolderListSmall(itemView)
                is ChapterViewConfig.ChapterViewType.Grid -> ViewHolderListGrid(itemView)
                else -> ViewHolderListSmall(itemView)
            }
        }
    }

    /**
     * Converts a dimension resource to whole pixels using this item's resources, so a 40dp value
     * on a density-2 screen gives 80.
     */
    fun getTargetSize(@DimenRes dimenID: Int): Int {
        return itemView.resources.getDimensionPixelSize(dimenID)
    }

    fun displayIcon(iv: ImageView, imgURL: String?, targetWidth: Int = 0) {
        AppImageUtils.displayImageInImageView(imgURL, iv)
    }

    override fun display(
        chapterRecyclerViewData: ChapterRecyclerViewData,
        chapterViewType: ChapterViewConfig.ChapterViewType, chapterViewConfig: ChapterViewConfig) {}
}
