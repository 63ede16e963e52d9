/*
 * Room access to user records in tb_users. A full record is saved with REPLACE, and single columns
 * such as push token, name and last fetch time are updated by user id. An update for a user id
 * with no row changes nothing.
 */
package com.cyterix.appbase.comments.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface UsersDAO {

    /**
     * REPLACE overwrites the whole row, so saving a fetched record replaces the stored push token
     * and fetch time with whatever the object holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveUser(usersDBObject: UsersDBObject)

    @Query("UPDATE tb_users SET push_token=:pushToken WHERE user_id = :userID")
    fun updatePushToken(pushToken: String, userID: String)

    @Query("UPDATE tb_users SET last_fetched_time=:time WHERE user_id = :userID")
    fun updateLastFetchedTime(time: String, userID: String)

    @Query("UPDATE tb_users SET user_name=:userName WHERE user_id = :userID")
    fun updateUserName(userName: String, userID: String)

    /**
     * Null when no row has that id; CommentsModel then falls back to the server.
     */
    @Query("SELECT * FROM tb_users WHERE user_id=:userID")
    fun getUser(userID: String): UsersDBObject?

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Runs the queries in one transaction; a query that fails is logged and the rest still run.
     */
    @Transaction
    fun executeTransaction(arrQueries: ArrayList<String>) {
        arrQueries.forEach { query ->
            try {
                execQuery(SimpleSQLiteQuery(query))
            } catch (e: Exception) {
                Logger.e("Fatal", "query ${e.message}")
            }
        }
    }
}
