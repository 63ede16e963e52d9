/*
 * Binding contract for chapter view holders: each call passes the row data, its layout type and
 * the shared screen config.
 */
package com.cyterix.appbase.ui.chapter

import com.cyterix.appbase.data.ChapterRecyclerViewData

interface ChapterViewHolderItem {
    fun display(
        chapterRecyclerViewData: ChapterRecyclerViewData,
        chapterViewType: ChapterViewConfig.ChapterViewType,
        chapterViewConfig: ChapterViewConfig
    )
}
