/*
 * Mirrors the comments of a content item between the Firebase Realtime Database and Room.
 * fetchComments reads a content's node once and rebuilds the local comments and comment likes from
 * it. addComment, deleteComment and likeComment each write one node on the server and leave Room
 * alone. getUserDetails turns a callback-based user lookup into a suspending call and stores the
 * result in Room. Times written to the server are filled in by the database through
 * ServerValue.TIMESTAMP.
 */
package com.cyterix.appbase.comments.network

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.repositories.callback.IUserDetailFetchListener
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.common.logging.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Comments on the server, one node per content:
 * Comments/<contentID>/<commentID> = {user_id, parent_id, comment, time, likes/<userID>/time}.
 * A top-level comment has parent_id "-1"; a reply holds its parent's comment id.
 */
class RealTimeComments(val context: Context) : RealTimeHelperBase(context) {
    private val TAG = "RealTimeComments"

    private object COMMENTS {
        const val TB_NAME = "Comments"
        const val KEY_USER_ID = "user_id"
        const val KEY_PARENT_ID = "parent_id"
        const val KEY_COMMENT = "comment"
        const val KEY_TIME = "time"
        const val KEY_LIKES = "likes"
    }

    /**
     * The root of all comment nodes; each content id is a child of it.
     */
    private val dbRefComments = reference.child(COMMENTS.TB_NAME)

    /**
     * Replaces the stored comments and comment likes of the content with the server's. False when
     * the read was cancelled; the stored rows are then kept. The rows are written on the caller's
     * thread, after the read.
     */
    suspend fun fetchComments(contentID: String): Boolean {
        // suspendCoroutine turns the one-shot listener into a suspending value. A content with no
        // comments yields an empty map, so only a cancelled read gives null and returns false.
        val snapshotValue = suspendCoroutine<Any?> { cont ->
            dbRefComments.child(contentID).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    cont.resume(snapshot.value ?: HashMap<String, Any?>())
                }

                override fun onCancelled(error: DatabaseError) {
                    Logger.e(TAG, "Error getting comments ${error.message}")
                    cont.resume(null)
                }
            })
        } ?: return false
        val db = AppRoomDatabase.getDatabase(context)
        val commentsDAO = db?.commentsDAO()
        val likesDAO = db?.likesDAO()
        // All of the content's comments are deleted before the loop, so comments removed on the
        // server disappear locally too.
        commentsDAO?.deleteComments(contentID)
        val map = snapshotValue as? HashMap<String, Any?> ?: HashMap()
        for ((commentID, value) in map) {
            // Children that are not maps are skipped and leave no row.
            val node = value as? HashMap<String, Any?> ?: continue
            commentsDAO?.addComment(
                CommentsDBObject(
                    commentID,
                    node[COMMENTS.KEY_USER_ID]?.toString(),
                    contentID,
                    node[COMMENTS.KEY_PARENT_ID]?.toString() ?: "-1",
                    node[COMMENTS.KEY_COMMENT]?.toString(),
                    node[COMMENTS.KEY_TIME]?.toString()
                )
            )
            // Old likes of this comment are cleared before the server's are written, so likes
            // withdrawn elsewhere disappear. A comment without a likes node keeps none.
            likesDAO?.deleteCommentLike(commentID)
            val likes = node[COMMENTS.KEY_LIKES] as? HashMap<String, Any?> ?: continue
            for ((userID, like) in likes) {
                // A like node without a time is stored with an empty time string.
                val time = (like as? HashMap<String, Any?>)?.get(COMMENTS.KEY_TIME)?.toString() ?: ""
                likesDAO?.saveLike(LikesDBObject(commentID, contentID, userID, time))
            }
        }
        return true
    }

    fun addComment(commentsDBObject: CommentsDBObject) {
        val contentID = commentsDBObject.quoteID ?: return
        val map = HashMap<String, Any?>()
        map[COMMENTS.KEY_USER_ID] = commentsDBObject.commentUserID
        map[COMMENTS.KEY_PARENT_ID] = commentsDBObject.parentCommentID ?: "-1"
        map[COMMENTS.KEY_COMMENT] = commentsDBObject.commentText
        // The database sets its own time on write, so the server time can differ from the local
        // time set by the caller.
        map[COMMENTS.KEY_TIME] = ServerValue.TIMESTAMP
        dbRefComments.child(contentID).child(commentsDBObject.commentID).setValue(map)
    }

    fun deleteComment(contentID: String, commentID: String) {
        // Writing null removes the node and all its children, including its likes.
        dbRefComments.child(contentID).child(commentID).setValue(null)
    }

    fun likeComment(isLike: Boolean, contentID: String, commentID: String, userID: String) {
        val child = dbRefComments.child(contentID).child(commentID).child(COMMENTS.KEY_LIKES).child(userID)
        if (isLike) {
            // A like is one child per user holding a server time; unliking writes null to that
            // child.
            child.setValue(hashMapOf<String, Any>(COMMENTS.KEY_TIME to ServerValue.TIMESTAMP))
        } else {
            child.setValue(null)
        }
    }

    /**
     * The user's record from the server, also stored in Room; null when it is missing.
     */
    suspend fun getUserDetails(userID: String): UsersDBObject? = suspendCoroutine { cont ->
        RealTimeHelper(context, null).getUserDetails(userID, object : IUserDetailFetchListener {
            // The user is saved to Room before resuming, so a later local lookup finds it without
            // another fetch.
            override fun onUserDetailFetchComplete(userID: String, user: UsersDBObject?) {
                if (user != null) AppRoomDatabase.getDatabase(context)?.usersDAO()?.saveUser(user)
                cont.resume(user)
            }
        })
    }
}
