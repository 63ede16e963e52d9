package com.cyterix.appbase.comments.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A user's like of a content item, or of one of its comments; commentID is "-" for the content.
 */
@Entity(tableName = "tb_likes", primaryKeys = ["user_id", "content_id", "comment_id"])
class LikesDBObject(
    @ColumnInfo(name = "comment_id") var commentID: String,
    @ColumnInfo(name = "content_id") var contentID: String,
    @ColumnInfo(name = "user_id") var userID: String,
    @ColumnInfo(name = "time") var time: String
)
