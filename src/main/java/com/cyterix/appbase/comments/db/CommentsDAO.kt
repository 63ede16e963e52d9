/*
 * Room access to the stored comments of content items: rows are written one at a time, read by
 * content and parent, counted as replies, and removed per content or per single comment.
 * executeTransaction runs raw SQL strings through execQuery inside one Room transaction.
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
interface CommentsDAO {

    /**
     * REPLACE makes a comment with an existing comment_id overwrite the old row, so storing a
     * refetched comment does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addComment(commentsDBObject: CommentsDBObject)

    @Query("DELETE FROM tb_comments WHERE content_id=:contentID")
    fun deleteComments(contentID: String)

    @Query("DELETE FROM tb_comments WHERE content_id=:contentID AND comment_id=:commentID")
    fun deleteComment(commentID: String, contentID: String)

    /**
     * Passing a comment id as parentCommentID returns its replies.
     */
    @Query("SELECT * FROM tb_comments WHERE content_id=:contentID AND parent_comment_id = :parentCommentID ")
    fun getComments(contentID: String, parentCommentID: String): List<CommentsDBObject>

    /**
     * Only the parent id is matched, so replies are counted across every content id.
     */
    @Query("SELECT COUNT(comment_id) FROM tb_comments WHERE parent_comment_id=:parentCommentID")
    fun getRepliesCount(parentCommentID: String): Int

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
