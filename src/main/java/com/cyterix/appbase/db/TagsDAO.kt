/*
 * Room DAO over the tags table. It lists distinct tag names, filters them by prefix, and runs
 * batches of raw SQL in one transaction the same way as TagDetailsDAO.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.cyterix.common.logging.Logger

import java.util.ArrayList

@Dao
interface TagsDAO {

// Get Unique Tags

    @Query(value = "SELECT DISTINCT tag FROM tags ORDER BY tag ASC")
    fun getUniqueTags(): List<QuoteTagsDBObject>

// Filter Tags

    @Query(value = "SELECT DISTINCT tag FROM tags WHERE tag LIKE :filter || '%' ORDER BY LOWER(tag)")
    fun filterTags(filter: String): List<QuoteTagsDBObject>

    /**
     * Backs executeTransaction: Room runs the given SQL as written and maps the result to an Int.
     */
    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    @Transaction
    fun executeTransaction(arrQueries: ArrayList<String?>) {
        // Errors are logged per statement and skipped, so the batch continues and successful
        // statements stay in the committed transaction.
        for (tmpQuery in arrQueries) {
            try {
                execQuery(SimpleSQLiteQuery(tmpQuery))
            } catch (e: Exception) {
                Logger.e("Fatal", "query " + e.message)
            }
        }
    }
}
