package com.cyterix.appbase.comments.db

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.cyterix.appbase.comments.models.CommentsUtils

/**
 * A comment on a content item; a reply names its parent comment, a top-level comment has "-1".
 * The ignored fields are filled for display only and never stored.
 */
@Entity(tableName = "tb_comments")
class CommentsDBObject(
    @PrimaryKey @ColumnInfo(name = "comment_id") var commentID: String,
    @ColumnInfo(name = "comment_user_id") var commentUserID: String?,
    @ColumnInfo(name = "content_id") var quoteID: String?,
    @ColumnInfo(name = "parent_comment_id", defaultValue = "-1") var parentCommentID: String?,
    @ColumnInfo(name = "comment") var commentText: String?,
    @ColumnInfo(name = "comment_time") var time: String?
) {
    /**
     * Room builds rows through the constructor, so each ignored field needs a default and is reset
     * on every read.
     */
    @Ignore
    var likesUserDetails: ArrayList<LikesDBObject>? = null

    @Ignore
    var isLikedByMe: Boolean = false

    @Ignore
    var totalLikesCount: Int = 0

    @Ignore
    var totalReplies: Int = 0

    @Ignore
    var usersDBObject: UsersDBObject? = null

    /**
     * time holds epoch milliseconds as text, as written by CommentsModel and by the server fetch.
     */
    fun getTimeText(context: Context): String = CommentsUtils.getTimeText(context, time)
}
