/*
 * Reads every bgTemplates row. This interface has no insert, so rows arrive as raw SQL strings
 * passed to executeTransaction, which runs each one separately and logs and skips any that fail.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface QuotesTemplateDAO {

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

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
     * With no filter or ORDER BY, rows come back in whatever order SQLite yields.
     */
    @Query("SELECT * FROM bgTemplates")
    fun getQuotes(): List<QuoteTemplateDBObject>



}
