/*
 * Looks up chapters in tb_chapters by quote id, by chapter id or by parent. It runs raw SQL
 * strings through the same log-and-continue loop as ChapterTextDAO.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface ChaptersDAO {

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    fun executeTransaction(arrQueries: ArrayList<String>) {
        arrQueries.forEach { query ->
            try {
                execQuery(SimpleSQLiteQuery(query))
            } catch (e: java.lang.Exception) {
                Logger.e(
                    "Fatal",
                    "query ${e.message}"
                )
            }
        }
    }

    /**
     * Returns the first match only. Rows that existed before the quote_id column was added carry
     * '-1' there.
     */
    @Query("SELECT * FROM tb_chapters WHERE quote_id=:quoteID limit 1")
    fun getChapterDataForQuoteID(quoteID:String): ChapterDBObject?

    @Query("SELECT * FROM tb_chapters WHERE parent_chapter_id=:parentChapterID")
    fun getChaptersChildren(parentChapterID:String): List<ChapterDBObject>

    /**
     * Filters on chapter_id alone, so when the id exists in several languages the single row
     * returned may be any of them.
     */
    @Query("SELECT * FROM tb_chapters WHERE chapter_id=:chapterID limit 1")
    fun getChapterDataForChapterID(chapterID:String): ChapterDBObject?

    @Query("SELECT DISTINCT quote_id FROM tb_chapters WHERE parent_chapter_id=:parentChapterID")
    fun getQuoteIDs(parentChapterID: String):List<String>
}
