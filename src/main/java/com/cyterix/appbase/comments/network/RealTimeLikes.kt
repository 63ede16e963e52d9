/*
 * Stores and reads likes in the Firebase Realtime Database under
 * Likes_Content/<contentID>/<userID>. likeContent either writes a server timestamp at that node or
 * deletes it, then records a user activity. getContentLikes reads every like of one content once.
 * On an IO coroutine it replaces the Room rows whose first field is "-" with the fetched set, then
 * reports through the listener.
 */
package com.cyterix.appbase.comments.network

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RealTimeLikes(val context: Context): RealTimeHelperBase(context) {

    internal val TAG = "RealTimeLikes"

    private object LIKES_CONTENT{
        const val TB_NAME = "Likes_Content"
        const val KEY_TIME = "time"
    }

    private val dbRefCommentLikes: DatabaseReference = reference.child(LIKES_CONTENT.TB_NAME)
    private val realTimeUserActivities = RealTimeUserActivities(context)

    fun likeContent(isLike: Boolean,
                    contentID: String,
                    userID: String){
        // Keying by user means each user holds at most one like per content, and liking again only
        // overwrites the time.
        val child = dbRefCommentLikes.child(contentID).child(userID)
        if (isLike) {
            val map = HashMap<String,Any>()
            // The Firebase server replaces this placeholder with its own millisecond time when the
            // write is applied.
            map.put(LIKES_CONTENT.KEY_TIME,ServerValue.TIMESTAMP)
            child.setValue(map)
        } else {
            child.setValue(null)
        }
        // setValue is not awaited, so the activity is recorded whether or not the like write
        // succeeds.
        realTimeUserActivities.addContentLikeUserActivity(isLike,userID,contentID)
    }

    fun getContentLikes(contentID: String, completeListener: RealTimeHelperBase.CompleteListener) {

        val ref = dbRefCommentLikes.child(contentID)
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {

                Logger.d(TAG,"On likes got ")

                // Room work runs on the IO dispatcher, so the listener is called from a background
                // thread here.
                GlobalScope.launch(Dispatchers.IO) {

                    val roomDatabase = AppRoomDatabase.getDatabase(context)
                    val likesDAO = roomDatabase?.likesDAO()
                    // Cached rows are cleared before the snapshot is checked, so a content with no
                    // likes ends with none cached.
                    likesDAO?.deleteContentLike(contentID, "-")

                    if (p0.value == null) {
                        Logger.e(TAG, "Values null")
                        // Having no likes is reported the same way as a cancelled read.
                        completeListener.onComplete(false, null)
                    } else {
                        // Keys are user IDs and values are the maps likeContent wrote, e.g. {"u1":
                        // {"time": 1234}} becomes LikesDBObject("-", contentID, "u1", "1234").
                        val values = p0.value as HashMap<String, Any>
                            values.forEach { (key, value) ->
                                val valuesHash = value as HashMap<String,Any>
                                // If a like node has no time entry, this stores the text "null".
                                val time = valuesHash["time"].toString()
                                val dbObj =
                                    LikesDBObject("-", contentID, key, time)
                                       likesDAO?.saveLike(dbObj)
                            }
                        completeListener.onComplete(true)
                    }
                }


            }

            override fun onCancelled(p0: DatabaseError) {
                Logger.e(TAG,"Error getting likes ${p0.message}")
                // Unlike the success path, this runs on the Firebase callback thread.
                completeListener.onComplete(false,null)
            }
        })
    }




}
