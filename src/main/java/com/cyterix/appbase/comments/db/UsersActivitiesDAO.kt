/*
 * Room access to tb_user_activities, one row per user, content, action type and comment.
 * Activities are added with REPLACE, read per user or per content and action type, and removed
 * singly, per comment or for a whole user. executeTransaction runs raw SQL strings in one
 * transaction.
 */
package com.cyterix.appbase.comments.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.common.logging.Logger

@Dao
interface UsersActivitiesDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addUserActivity(userActivitiesDBObject: UserActivitiesDBObject)

    /**
     * Room deletes by primary key, so all four key fields of the passed object must match the
     * stored row.
     */
    @Delete
    fun deleteUserActivity(userActivitiesDBObject: UserActivitiesDBObject)

    /**
     * Clears every activity of the user, whatever its content or type.
     */
    @Query("DELETE FROM tb_user_activities WHERE user_id=:userID")
    fun deleteUserActivity(userID: String)

    @Query("DELETE FROM tb_user_activities WHERE user_id=:userID AND comment_id=:commentID AND content_id=:contentID")
    fun deleteCommentUserActivity(userID: String, commentID: String, contentID: String)

    @Query("SELECT * FROM tb_user_activities WHERE user_id=:userID")
    fun getUserActivities(userID: String): List<UserActivitiesDBObject>

    /**
     * Returns the rows of every user with that action type on the content.
     */
    @Query("SELECT * FROM tb_user_activities WHERE content_id=:contentID AND action_type = :actionType")
    fun getContentLikeDetails(contentID: String, actionType: String): List<UserActivitiesDBObject>

    /**
     * Returns the user's activity of that type on the content, or null when there is none.
     */
    @Query("SELECT * FROM tb_user_activities WHERE content_id=:contentID AND action_type = :actionType AND user_id=:userID")
    fun isContentLikedByUser(userID: String, contentID: String, actionType: String): UserActivitiesDBObject?

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Runs the queries in one transaction; a query that fails is logged and the rest still run.
     */
    @Transaction
    fun executeTransaction(arrQueries: ArrayList<String>) {
        arrQueries.forEach { query ->
            try {
                // The string is wrapped without bind arguments, so it must be complete SQL.
                execQuery(SimpleSQLiteQuery(query))
            } catch (e: Exception) {
                Logger.e("Fatal", "query ${e.message}")
            }
        }
    }
}
