/*
 * Room access to the Quotes table. Quotes are added or replaced whole, flagged ready or favourite,
 * counted when viewed, paged by owner and deleted by qID. Raw SQL strings run one by one through
 * executeTransaction, which passes each to execQuery and logs failures instead of stopping.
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
interface QuotesDAO {

    /**
     * Returns the SQLite rowid; a row with the same qID is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addQuote(quoteDBObject : QuoteDBObject):Long

    @Query("DELETE FROM Quotes WHERE qID=:quoteID")
    fun deleteQuote(quoteID: String)

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Statements run in list order, each on its own; a failure is logged and later ones still run.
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

    /**
     * Rows whose isReady is NULL don't match, since NULL=0 is not true.
     */
    @Query("SELECT * FROM Quotes WHERE isReady=0 LIMIT :limit")
    fun getNotReadyItems(limit: Int): List<QuoteDBObject>

    /**
     * Null when no quote has this qID.
     */
    @Query("SELECT JSONContent FROM Quotes WHERE qID=:quoteID")
    fun getQuoteContentForId(quoteID: String): String?

    @Query("SELECT qID FROM Quotes")
    fun getAllQuoteIDs(): List<String>

    @Query("SELECT * FROM Quotes WHERE qID=:quoteID")
    fun getQuoteForId(quoteID: String): QuoteDBObject?

    @Query("UPDATE Quotes SET isReady=:isReady WHERE qID=:quoteID")
    fun setIsReady(isReady: Boolean , quoteID: String)

    /**
     * When no row has this qID, nothing changes.
     */
    @Query("UPDATE OR IGNORE Quotes SET isFav=:isFav WHERE qID=:quoteID")
    fun setFav(isFav: Boolean, quoteID: String)

    /**
     * A views value of NULL stays NULL, because NULL+1 is NULL in SQLite.
     */
    @Query("UPDATE OR IGNORE Quotes SET views=views+1 WHERE qID IN (:quoteIDs)")
    fun updateViewsCount(quoteIDs : List<String>)

    /**
     * The argument is compared with qID; with no argument this loads the row whose qID is "-1".
     */
    @Query("SELECT * FROM Quotes where qID=:ownerID")
    fun getNotificationData(ownerID: String = "-1"): QuoteDBObject?

    @Query("SELECT * FROM Quotes where isFav=1")
    fun getFavourites(): List<QuoteDBObject>

    /**
     * Pages visible quotes by qID descending, compared as text; for example, limit 20 and offset
     * 40 return the third page of 20.
     */
    @Query("SELECT * from Quotes where isHidden=0 AND ownerID=:ownerID ORDER By qID DESC LIMIT :limit OFFSET :offset")
    fun getQuotes(limit: Int, offset: Int, ownerID: String = "-1"): List<QuoteDBObject>


    @Query("SELECT * from Quotes where isHidden=0 AND ownerID=:ownerID AND EXISTS (SELECT * FROM quotesTexts WHERE tags like '%'||replace(:tag,'Festivals-','Festivals|')||'%' AND qID=Quotes.qID) ORDER By qID DESC LIMIT :limit OFFSET :offset")
    fun getQuotes(limit: Int, offset: Int, tag: String, ownerID: String = "-1"): List<QuoteDBObject>


}
