/*
 * Binds one chapter into the grid item layout: the label comes from the chapter's text record and
 * the icon from the chapter record's image. When that image is a GIF, a touch listener lets the
 * user start or stop its animation.
 */
package com.cyterix.appbase.ui.chapter

import android.graphics.drawable.Animatable
import android.widget.ImageView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.db.ChapterDBObject
import com.cyterix.appbase.db.ChapterTextDBObject
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.MTextView
import android.view.View

class ViewHolderListGrid(itemView: View): ChapterViewHolder(itemView) {

    /**
     * The views are looked up once, when the holder is created, and reused on every bind.
     */
    val tvLabel: MTextView = itemView.findViewById(R.id.tvLabel)
    val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

    override fun display(
        chapterRecyclerViewData: ChapterRecyclerViewData,
        chapterViewType: ChapterViewConfig.ChapterViewType, chapterViewConfig: ChapterViewConfig
    ) {
        val grid: ChapterViewConfig.ChapterViewType.Grid = chapterViewType as ChapterViewConfig.ChapterViewType.Grid
        val chapterDBObject: ChapterTextDBObject = chapterRecyclerViewData.chapterTextDBObject
        val chapterObject: ChapterDBObject = chapterRecyclerViewData.chapterDBObject

        tvLabel.text = chapterDBObject.text

        // The touch listener is set or cleared on every bind, because a recycled holder may have
        // shown a GIF before.
        hoverPlayGif(ivIcon, chapterObject.img)

        displayIcon(ivIcon, chapterObject.img, getTargetSize(R.dimen.chapter_item_list_grid_icon_height))
    }

    // For GIF images, a touch toggles the animation on and off
    private fun hoverPlayGif(iv: ImageView, imgURL: String?): Boolean {
        if (FileUtils.isGif(imgURL)) {
            iv.setOnTouchListener { v, event ->
                val imageView = v as ImageView
                // Touches only toggle the animation once the loaded drawable is Animatable, and
                // until then they do nothing.
                if (imageView.drawable != null && imageView.drawable is Animatable) {
                    val animatable = imageView.drawable as Animatable
                    if (animatable.isRunning) animatable.stop() else animatable.start()
                }
                // Returning false leaves the touch unconsumed, so other handlers on the item still
                // receive it.
                false
            }
            return true
        } else {
            iv.setOnTouchListener(null)
        }
        return false
    }

}
