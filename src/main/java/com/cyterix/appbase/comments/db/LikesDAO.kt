/*
 * Room access to likes in tb_likes, where each row is keyed by user, content and comment. Likes of
 * comments are matched by comment_id alone, while content-level likes are matched by content_id
 * together with comment_id. executeTransaction runs raw SQL strings through execQuery in one
 * transaction.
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
interface LikesDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveLike(likesDBObject: LikesDBObject)

    @Query("DELETE FROM tb_likes WHERE user_id = :userID AND comment_id=:commentID")
    fun deleteCommentLike(userID: String, commentID: String)

    /**
     * Removes every user's like of the comment; RealTimeComments calls it before reloading a
     * comment's likes, and CommentsModel calls it when a comment is deleted.
     */
    @Query("DELETE FROM tb_likes WHERE comment_id=:commentID")
    fun deleteCommentLike(commentID: String)

    @Query("DELETE FROM tb_likes WHERE user_id = :userID AND content_id=:contentID AND comment_id=:commentID")
    fun deleteContentLike(userID: String, contentID: String, commentID: String)

    @Query("DELETE FROM tb_likes WHERE content_id=:contentID AND comment_id=:commentID")
    fun deleteContentLike(contentID: String, commentID: String)

    /**
     * comment_id is not filtered, so every row for the content is counted, including likes of its
     * comments.
     */
    @Query("SELECT COUNT(content_id) FROM tb_likes WHERE content_id=:contentID")
    fun getContentLikesCount(contentID: String): Int

    @Query("SELECT COUNT(comment_id) FROM tb_likes WHERE comment_id=:commentID")
    fun getCommentLikesCount(commentID: String): Int

    @Query("SELECT * FROM tb_likes WHERE comment_id=:commentID")
    fun getCommentLikedUsers(commentID: String): List<LikesDBObject>

    @Query("SELECT * FROM tb_likes WHERE content_id=:contentID AND comment_id=:commentID")
    fun getContentLikedUsers(contentID: String, commentID: String): List<LikesDBObject>

    /**
     * Null when the user has no row for that content and comment pair.
     */
    @Query("SELECT * FROM tb_likes WHERE content_id=:contentID AND comment_id=:commentID AND user_id=:userID")
    fun getLikeDetail(userID: String, contentID: String, commentID: String): LikesDBObject?

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Runs the queries in one transaction; a query that fails is logged and the rest still run.
     */
    @Transaction
    fun executeTransaction(arrQueries: ArrayList<String>) {
        // Each query is caught on its own, so a failure is logged and the loop goes on to the next
        // string.
        arrQueries.forEach { query ->
            try {
                execQuery(SimpleSQLiteQuery(query))
            } catch (e: Exception) {
                Logger.e("Fatal", "query ${e.message}")
            }
        }
    }
}
