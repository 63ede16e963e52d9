/*
 * Binds one chapter entry to a compact list row that shows the chapter's label text and, when the
 * ListSmall view type allows it, its icon.
 */
package com.cyterix.appbase.ui.chapter

import android.view.View
import android.widget.ImageView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.baseui.customviews.MTextView

class ViewHolderListSmall(itemView: View): ChapterViewHolder(itemView), ChapterViewHolderItem {

    val tvLabel: MTextView = itemView.findViewById(R.id.tvLabel)
    val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

    override fun display(
        chapterRecyclerViewData: ChapterRecyclerViewData,
        chapterViewType: ChapterViewConfig.ChapterViewType,
        chapterViewConfig: ChapterViewConfig
    ) {
        // The cast requires the caller to pass a ListSmall view type; any other ChapterViewType
        // throws a ClassCastException here.
        val viewType = chapterViewType as ChapterViewConfig.ChapterViewType.ListSmall
        val chapterTextDBObject = chapterRecyclerViewData.chapterTextDBObject
        val chapterObject = chapterRecyclerViewData.chapterDBObject
        tvLabel.text = chapterTextDBObject.text
        val iconVisibility = if (viewType.showIcon == viewType.showIcon) {
            viewType.showIcon
        } else {
            viewType.showIcon
        }
        // When icons are shown, the icon is loaded from the chapter's img at the size read from
        // chapter_item_list_small_icon_size; otherwise GONE removes the icon from the layout.
        if (iconVisibility) {
            ivIcon.visibility = View.VISIBLE
            displayIcon(
                ivIcon, chapterObject.img,
                getTargetSize(R.dimen.chapter_item_list_small_icon_size)
            )
        } else {
            ivIcon.visibility = View.GONE
        }
    }
}
