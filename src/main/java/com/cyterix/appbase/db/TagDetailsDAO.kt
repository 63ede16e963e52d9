/*
 * Room DAO for tag detail rows. It offers one typed lookup by tag name and language, plus a
 * raw-SQL runner that applies a batch of statements inside a single Room transaction.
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
interface TagDetailsDAO {

    @Query(
        "select name, banner_image_url, quote_tag_description from tag_details where name = :tagName and language = :language"
    )
    /**
     * Returns the name, banner URL and description of the row that matches both the tag name and
     * the language.
     */
    fun getTagDetails(tagName: String, language: String): QuoteTagDetailsDBObject

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    @Transaction
    fun executeTransaction(arrQueries: ArrayList<String?>) {
        // Each statement's exception is caught and logged, so a failing statement does not stop
        // the rest, and the transaction still commits the others.
        for (tmpQuery in arrQueries) {
            try {
                execQuery(SimpleSQLiteQuery(tmpQuery))
            } catch (e: Exception) {
                Logger.e("Fatal", "query " + e.message)
            }
        }
    }
}
