package com.cyterix.appbase.comments.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A follow link of the given type between useID and followerUserID.
 */
@Entity(tableName = "tb_followers", primaryKeys = ["user_id", "follower_user_id", "type"])
class FollowersDBObject(
    @ColumnInfo(name = "user_id") var useID: String,
    @ColumnInfo(name = "follower_user_id") var followerUserID: String,
    @ColumnInfo(name = "type") var type: String,
    @ColumnInfo(name = "time") var time: String?
)
