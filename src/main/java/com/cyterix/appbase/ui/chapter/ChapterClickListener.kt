/*
 * Callback through which chapter lists report a tapped chapter and position.
 */
package com.cyterix.appbase.ui.chapter

import com.cyterix.appbase.data.ChapterRecyclerViewData

interface ChapterClickListener {
    fun onChapterClick(chapterRecyclerViewData: ChapterRecyclerViewData, pos: Int)
}
