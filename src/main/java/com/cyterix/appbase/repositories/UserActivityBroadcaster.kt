package com.cyterix.appbase.repositories

import android.content.Context
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.models.NotificationContentGenerator
import com.cyterix.appbase.comments.network.FirebaseMessageSender
import com.cyterix.appbase.comments.network.RealTimeComments
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tells other users, by push, what the signed-in user did. Each send runs in the background and
 * is dropped when the user is not signed in or nobody has a push token.
 */
class UserActivityBroadcaster(private val context: Context) {
    private val TAG = "UserActivityBroadcaster"

    /**
     * To the signed-in user's followers.
     */
    fun sendContentLikeMessage(contentID: String) {
        // Followers are the users stored in Room with the follower type.
        send { realTimeComments, me ->
            // Reading the user's record also refreshes the stored followers.
            val followers = AppRoomDatabase.getDatabase(context)?.followersDAO()
                ?.getUsers(me.useID, FOLLOWER_TYPE) ?: emptyList()
            // One server read per follower; followers without a push token are left out.
            val tokens = getPushTokens(realTimeComments, followers.map { it.followerUserID })
            if (tokens.isEmpty()) null else NotificationContentGenerator(context, tokens).getContentLikeMessageContent(me, contentID)
        }
    }

    /**
     * To the author of the comment acted on: a like of it, or a reply to it.
     */
    fun sendCommentActionMessage(commentsDBObject: CommentsDBObject, receiverUserID: String, isReply: Boolean, isLikeAction: Boolean) {
        send { realTimeComments, me ->
            if (receiverUserID == me.useID) return@send null
            val tokens = getPushTokens(realTimeComments, listOf(receiverUserID))
            if (tokens.isEmpty()) null else NotificationContentGenerator(context, tokens)
                .getCommenstActionMessage(me, commentsDBObject, isReply, isLikeAction)
        }
    }

    private fun send(content: suspend (RealTimeComments, UsersDBObject) -> String?) {
        val signedInUserID = AppSharedPref.signedInUserID.get(context)
        // Checked before launching, so a signed-out user costs no server reads.
        if (signedInUserID.isEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val realTimeComments = RealTimeComments(context)
                // The sender's own record comes from the server; without it nothing is sent.
                val me = realTimeComments.getUserDetails(signedInUserID) ?: return@launch
                // Null content means there is nobody to tell.
                val message = content(realTimeComments, me) ?: return@launch
                FirebaseMessageSender(context).send(message)
            } catch (e: Exception) {
                Logger.e(TAG, "Sending user activity failed ${e.message}")
            }
        }
    }

    private suspend fun getPushTokens(realTimeComments: RealTimeComments, userIDs: List<String>): ArrayList<String> {
        val tokens = ArrayList<String>()
        for (userID in userIDs) {
            val token = realTimeComments.getUserDetails(userID)?.pushToken
            // Missing records and empty tokens are skipped, so the list may be shorter than the
            // ids.
            if (!token.isNullOrEmpty()) tokens.add(token)
        }
        return tokens
    }

    companion object {
        private const val FOLLOWER_TYPE = "follower"
    }
}
