/*
 * Keeps a user's like and comment actions in two stores: a Firebase Realtime Database tree under
 * User_Activities, keyed by user, then content, then comment, and a local Room table reached
 * through the user activities DAO. Each add or remove writes the cloud node first, with a server
 * timestamp, then updates the local row with the device clock's time. getUserActivities goes the
 * other way: it reads the user's whole cloud subtree once, wipes that user's local rows and
 * rebuilds them on an IO coroutine before calling back. When the Room database or its DAO is null,
 * only the cloud side changes.
 */
package com.cyterix.appbase.comments.network

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.repositories.UserActivityBroadcaster
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RealTimeUserActivities(context: Context) : RealTimeHelperBase(context) {
    val TAG = "RealTimeUserActivities"

    /**
     * Cloud paths are userID/contentID/commentID/like or comment for comment actions, and
     * userID/contentID/like_content for content likes; each leaf holds a type and a time.
     */
    private object USER_ACTIVITIES {
        const val TB_NAME = "User_Activities"
        const val GROUP_LIKE = "like"
        const val GROUP_COMMENT = "comment"
        const val KEY_COMMENT_TYPE = "type"
        const val KEY_ACTIVITY_TIME = "time"
    }

    private val dbRefUserActivities = reference.child(USER_ACTIVITIES.TB_NAME)
    /**
     * Nullable, so every local write below is skipped silently when it is null.
     */
    val usersActivitiesDAO = AppRoomDatabase.getDatabase(context)?.userActivitiesDAO()
    val context = context

    /**
     * The local row is built before the branch with type like and the device time, even for
     * replies, and that same object goes to add or delete; only the cloud node carries like_reply.
     */
    fun addCommentLikeUserActivity(isLike: Boolean, userID: String, commentID: String, contentID: String, isReply: Boolean, commentsDBObject: CommentsDBObject){
        Logger.d(TAG,"Adding user like activity commentID=$commentID,contenID=$contentID")
        val commentLikeReference = dbRefUserActivities.child(userID).child(contentID).child(commentID).child(USER_ACTIVITIES.GROUP_LIKE)

        val activity = UserActivitiesDBObject(userID,contentID,USER_ACTIVITIES.GROUP_LIKE,System.currentTimeMillis().toString(),commentID)
        if(isLike){
            var type =  USER_ACTIVITIES.GROUP_LIKE
            if(isReply) type = "like_reply"
            // A placeholder that the Firebase server replaces with its own epoch milliseconds, so
            // the cloud time can differ from the local row's time.
            val time = ServerValue.TIMESTAMP
            val userActivitydata = HashMap<String, Any>()

            userActivitydata[USER_ACTIVITIES.KEY_COMMENT_TYPE] = type
            userActivitydata[USER_ACTIVITIES.KEY_ACTIVITY_TIME] = time

            // The write is asynchronous and its outcome is not checked, so the local row is added
            // whether or not the cloud write succeeds.
            commentLikeReference.setValue(userActivitydata)
            usersActivitiesDAO?.addUserActivity(activity)
        }else{
            // Writing null removes the like node, and the comment node beside it under the same
            // commentID is untouched.
            commentLikeReference.setValue(null)
            usersActivitiesDAO?.deleteUserActivity(activity)
        }
    }

    /**
     * Content likes sit directly under contentID and are stored locally with "-" as the comment
     * ID.
     */
    fun addContentLikeUserActivity(isLike: Boolean, userID: String,contentID: String){
        Logger.d(TAG,"Adding content user like activity contenID=$contentID")
        val contentLikeReference = dbRefUserActivities.child(userID).child(contentID).child(USER_ACTIVITIES.GROUP_LIKE+"_content")
        val activity = UserActivitiesDBObject(userID,contentID,USER_ACTIVITIES.GROUP_LIKE,System.currentTimeMillis().toString(),"-")
        if(isLike){
            var type =  USER_ACTIVITIES.GROUP_LIKE
            val time = ServerValue.TIMESTAMP
            val userActivitydata = HashMap<String, Any>()

            userActivitydata[USER_ACTIVITIES.KEY_COMMENT_TYPE] = type
            userActivitydata[USER_ACTIVITIES.KEY_ACTIVITY_TIME] = time

            contentLikeReference.setValue(userActivitydata)
            // Only a new like is broadcast; removing a like sends nothing.
            UserActivityBroadcaster(context).sendContentLikeMessage(contentID)
            usersActivitiesDAO?.addUserActivity(activity)
        }else{
            contentLikeReference.setValue(null)
            usersActivitiesDAO?.deleteUserActivity(activity)
        }
    }

    fun deleteCommentUserActivity(userID: String, commentID:String, contentID: String){
        Logger.d(TAG,"Deleting user comment activity commentID=$commentID,contenID=$contentID")
        val userActivityReference = dbRefUserActivities.child(userID).child(contentID).child(commentID).child(USER_ACTIVITIES.GROUP_COMMENT)
        userActivityReference.setValue(null)
        // Local removal matches on user, comment and content rather than on a built row, so it
        // does not depend on the stored time.
        usersActivitiesDAO?.deleteCommentUserActivity(userID, commentID, contentID)
    }

    fun addCommentUserActivity(userID: String, commentID:String, contentID: String, isReply: Boolean){
        Logger.d(TAG,"Adding user comment activity commentID=$commentID,contenID=$contentID")
        val userActivityReference = dbRefUserActivities.child(userID).child(contentID).child(commentID).child(USER_ACTIVITIES.GROUP_COMMENT)

        val time = ServerValue.TIMESTAMP
        // Unlike the like path, the local row gets the same reply or comment type as the cloud
        // node.
        var type =USER_ACTIVITIES.GROUP_COMMENT
        if(isReply) type = "reply"
        val userActivitydata = HashMap<String, Any>()
        userActivitydata[USER_ACTIVITIES.KEY_COMMENT_TYPE] = type
        userActivitydata[USER_ACTIVITIES.KEY_ACTIVITY_TIME] = time
        userActivityReference.setValue(userActivitydata)

        val activity = UserActivitiesDBObject(userID,contentID,type,System.currentTimeMillis().toString(),commentID)
        usersActivitiesDAO?.addUserActivity(activity)
    }

    fun getUserActivities(userID: String, completeListener: CompleteListener?) {
        Logger.d(TAG, "Fetching useractivities for id " + userID)
        dbRefUserActivities.child(userID).addListenerForSingleValueEvent(object:
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Logger.d(TAG, "On user details fetch complete for user id "+ userID + ",data =" +dataSnapshot.value )
                // Room work is moved off the listener's thread, so completeListener runs on an IO
                // thread here but on the callback thread in onCancelled.
                GlobalScope.launch(Dispatchers.IO){
                    // The wipe comes first so the rebuild mirrors the cloud exactly; an empty
                    // snapshot leaves the user with no local rows and reports false.
                    usersActivitiesDAO?.deleteUserActivity(userID)
                    if(dataSnapshot.value == null ){
                        Logger.e(TAG, "Returning.No value")
                        completeListener?.onComplete(false,null)
                        return@launch
                    }
                    // Layout: contentID -> (commentID -> (group -> {type, time})) or contentID -> like_content -> {type, time}
                    val map= dataSnapshot.value as HashMap<String, Any>
                    val userId = userID
                    // Example: {c1: {like_content: {type: like, time: 5}, k9: {like: {type:
                    // like_reply, time: 8}}}} yields the rows (c1, like_content, 5, "-") and (c1,
                    // like_reply, 8, k9).
                    for ((content,value) in map){
                        if(map.values == null){
                            continue
                        }
                        val activitiesMap = value as HashMap<String, Any>
                        for ((key,value) in activitiesMap){
                            // The local type here is the literal like_content, not the type field
                            // stored inside the node.
                            if(key == "like_content"){
                                if(value == null)continue
                                val map1 = value as HashMap<*, Any>
                                val time = map1!!.get("time").toString()
                                val activity = UserActivitiesDBObject(userId,content,"like_content",time,"-")
                                usersActivitiesDAO?.addUserActivity(activity)


                            }else{
                                if(value == null)continue
                                // Each child is a group node such as like or comment; the group
                                // name is dropped, and the outer key becomes the comment ID.
                                for (i in (value as HashMap<*, Any>).values){
                                    if(i == null)continue
                                    val m = i as HashMap<*, Any>
                                    val userActivityType = m.get("type").toString()
                                    // A missing field turns into the text "null" rather than being
                                    // skipped.
                                    val time = m.get("time").toString()
                                    val activity = UserActivitiesDBObject(userId,content,userActivityType,time,key)
                                    Logger.d(TAG,"User Activity From cloud userID=$userId,contentID=$content" +
                                            ",actionType=$userActivityType,actionTime=$time,commentID=$key")
                                    usersActivitiesDAO?.addUserActivity(activity)
                                }
                            }

                        }
                    }
                    // True is reported only after every row has been queued to the DAO.
                    completeListener?.onComplete(true,null)
                }
            }
            // No local rows have been wiped yet on this path, so a failed read leaves the earlier
            // local data in place.
            override fun onCancelled(error: DatabaseError) {
                Logger.e(TAG, "onCancelled")
                completeListener?.onComplete(false, null)
            }
        })
    }

}
