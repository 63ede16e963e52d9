/*
 * Reads the text for one chapter in one language and runs raw SQL strings one at a time against
 * the database.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface ChapterTextDAO {

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Each statement runs on its own and is not wrapped in a single transaction here. A statement
     * that throws is logged with its message and the loop moves on, so statements before and after
     * it stay applied.
     */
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
     * Because of the composite key, at most one row matches; the result is null when the chapter
     * has no text in that language.
     */
    @Query("SELECT * FROM tb_chapter_text WHERE chapter_id=:chapterID AND language= :language limit 1")
    fun getChapterData(chapterID:String, language: String): ChapterTextDBObject?
}
