/*
 * Pairs a chapter record with its text as a RecyclerViewItem at a given nesting level, keeping a
 * link to its parent item, which is null at the root.
 */
package com.cyterix.appbase.data

import com.multilevelview.models.RecyclerViewItem
import com.cyterix.appbase.db.ChapterDBObject
import com.cyterix.appbase.db.ChapterTextDBObject

class ChapterRecyclerViewData(
    level: Int = 0,
    val chapterDBObject: ChapterDBObject,
    val chapterTextDBObject: ChapterTextDBObject,
    val parentChapterRecyclerViewData: ChapterRecyclerViewData?
) : RecyclerViewItem(level)
