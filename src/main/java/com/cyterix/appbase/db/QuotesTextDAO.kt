/*
 * Room access to per-language quote texts. addQuoteContent writes a row keyed by qID and language,
 * the getQuotesText overloads read one back, and deleteQuoteText removes every language of a
 * quote. executeTransaction runs raw SQL one statement at a time and logs failures.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface QuotesTextDAO {

    /**
     * Replaces an existing row with the same qID and language and returns the rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addQuoteContent(quoteTextDBObject: QuoteTextDBObject): Long

    /**
     * With no ORDER BY, a quote stored in several languages yields whichever row SQLite returns
     * first.
     */
    @Query("SELECT * FROM QuoteTexts WHERE qID=:qID")
    fun getQuotesText(qID: String): QuoteTextDBObject?

    // Prefers the requested language, then English, then any other
    @Query("SELECT * FROM QuoteTexts WHERE qID=:qID ORDER BY CASE WHEN language=:language THEN 0 WHEN language=='en' THEN 1 ELSE 2 END  LIMIT 1")
    fun getQuotesText(qID: String, language: String): QuoteTextDBObject?

    @Query("DELETE FROM QuoteTexts WHERE qID=:quoteID")
    fun deleteQuoteText(quoteID: String)

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Each string runs as its own statement in order; a failure is logged and the loop moves on.
     */
    fun executeTransaction(arrQueries: ArrayList<String>) {
        for (sql in arrQueries) {
            try {
                execQuery(SimpleSQLiteQuery(sql))
            } catch (ex: Exception) {
                Logger.e("Fatal", "query " + ex.message)
            }
        }
    }

}
