package com.cyterix.appbase.comments.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A user's public details as last fetched; the follower lists are filled on fetch and not stored.
 */
@Entity(tableName = "tb_users")
class UsersDBObject(
    @PrimaryKey @ColumnInfo(name = "user_id") var useID: String,
    @ColumnInfo(name = "user_name") var userName: String?,
    @ColumnInfo(name = "profile_image") var profileImage: String?,
    @ColumnInfo(name = "push_token") var pushToken: String?,
    @ColumnInfo(name = "last_fetched_time") var lastFetchedTime: String?
) {
    /**
     * Not stored: a user read from Room has both lists null until they are filled.
     */
    @Ignore
    var arrFollowers: ArrayList<FollowersDBObject>? = null

    @Ignore
    var arrFollowingUsers: ArrayList<FollowersDBObject>? = null
}
