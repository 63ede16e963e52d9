/*
 * Room access to follow links in tb_followers, each keyed by user, follower and type; every read
 * and delete filters by user and type.
 */
package com.cyterix.appbase.comments.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FollowersDAO {

    /**
     * REPLACE overwrites a link with the same key, so only its time changes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(followersDBObject: FollowersDBObject)

    @Query("DELETE FROM tb_followers WHERE user_id=:userID AND follower_user_id=:followerUserID AND type=:type")
    fun deleteFollower(userID: String, followerUserID: String, type: String)

    @Query("DELETE FROM tb_followers WHERE user_id=:userID AND type=:type")
    fun deleteFollowers(userID: String, type: String)

    @Query("SELECT * FROM tb_followers WHERE user_id=:userID AND type=:type")
    fun getUsers(userID: String, type: String): List<FollowersDBObject>
}
