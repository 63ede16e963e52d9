/*
 * Maps rows of tb_chapters, whose key is chapter id plus language, so one chapter id can appear
 * once for each language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * All columns besides the two key columns are nullable, matching the migrations that added them
 * with defaults. is_visible is stored as an INTEGER and read back as a Boolean.
 */
@Entity(tableName = "tb_chapters", primaryKeys = ["chapter_id","language"])
class ChapterDBObject(@ColumnInfo(name = "chapter_id") var chapterID: String,
                      @ColumnInfo(name = "chapter_text") val chapterText: String?,
                      @ColumnInfo(name = "parent_chapter_id") val parentChapterID: String?,
                      @ColumnInfo(name = "language") val language: String,
                      @ColumnInfo(name = "img") val img: String?,
                      @ColumnInfo(name = "read_completed") var completedCount:Int?,
                      @ColumnInfo(name = "display_order") var displayOrder:Int?,
                      @ColumnInfo(name = "quote_id") var quoteID: String?,
                      @ColumnInfo(name = "is_visible") var isVisible: Boolean?
                      )
