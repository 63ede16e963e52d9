/*
 * A row view that inflates item_view_chapter_info into itself, shows a chapter entry's text with
 * an optional divider, and forwards clicks to a listener along with the parent chapter ID. Each
 * displayItemInfo call sets visibility, text, divider and click listener again, so a reused view
 * keeps nothing from its previous use.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.logging.Logger

open class ChapterInfoItemView(private val mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {

    private val TAG = "ChapterInfoItemView"

    init {
        LayoutInflater.from(mContext).inflate(R.layout.item_view_chapter_info, this, true)
    }

    /**
     * Each call replaces the previous click listener. With a null listener, a click only logs.
     */
    fun displayItemInfo(chapterRecyclerViewData: ChapterRecyclerViewData, chapterInfoListener: ChapterInfoView.ChapterInfoListener?, parentChapterID: String?, showDivider: Boolean) {
        visibility = VISIBLE
        val quoteDBObject = chapterRecyclerViewData.chapterTextDBObject

        val tvText = findViewById<MTextView>(R.id.tvLabel)
        tvText.text = quoteDBObject.text

        if (showDivider) {
            findViewById<View>(R.id.chapterItemDivider).visibility = VISIBLE
        } else {
            findViewById<View>(R.id.chapterItemDivider).visibility = GONE
        }

        setOnClickListener {
            Logger.d(TAG, "parent chapter id " + parentChapterID)
            chapterInfoListener?.onChapterItemClick(chapterRecyclerViewData, parentChapterID)
        }
    }
}
