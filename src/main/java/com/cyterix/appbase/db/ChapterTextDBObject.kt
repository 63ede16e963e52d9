/*
 * Maps tb_chapter_text, which holds one text and an optional intro for each pair of chapter id and
 * language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "tb_chapter_text", primaryKeys = ["chapter_id","language"])
class ChapterTextDBObject(@ColumnInfo(name = "chapter_id") var chapterID: String,
                          @ColumnInfo(name = "chapter_text") val text: String?,
                          @ColumnInfo(name = "language") val language: String,
                          @ColumnInfo(name = "intro") val intro: String?)
