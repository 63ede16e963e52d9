/*
 * Fetches one tb_common_text row by key and language, and executes raw SQL strings one at a time,
 * logging and skipping any that throw.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface CommonTextDAO {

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
     * Key and language form the primary key, so this returns that one row or null.
     */
    @Query("SELECT * FROM tb_common_text WHERE text_key=:key AND language= :language limit 1")
    fun getText(key:String, language: String): CommonTextDBObject?
}
