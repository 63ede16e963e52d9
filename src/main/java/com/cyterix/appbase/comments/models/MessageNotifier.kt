/*
 * Sends a push notification to a user when the signed-in user follows them. Work runs on a
 * background coroutine. The code looks up both users' details, then passes a follow payload from
 * NotificationContentGenerator to FirebaseMessageSender.
 */
package com.cyterix.appbase.comments.models

import android.content.Context

import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.network.FirebaseMessageSender
import com.cyterix.appbase.comments.network.RealTimeComments
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.common.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageNotifier(private val context: Context) {

    private  val TAG  = "MessageNotifier"

    fun notifyUserFollowed(userIDFollowing: String){

        // GlobalScope is not tied to any screen's lifecycle, so the send continues after the
        // caller returns or goes away.
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG,"notifying user $userIDFollowing")
            val destDetails = getUserDetail(userIDFollowing)
            Logger.d(TAG,"Push token =${destDetails?.pushToken}")
            // If the followed user has no record or no push token, the method stops without
            // notifying and without looking up the current user.
            val pushToken = destDetails?.pushToken?: return@launch
            val currentUserData = getUserDetail(AppSharedPref.signedInUserID.get(context)) ?: return@launch
            // A new generator is built for each message, holding the single destination token.
            FirebaseMessageSender(context).send(NotificationContentGenerator(context, arrayListOf(pushToken))
                .getFollowMessageContent(destDetails, currentUserData))
        }
    }

    /**
     * Each lookup creates its own RealTimeComments instance with the stored context.
     */
    suspend private fun getUserDetail(userID: String): UsersDBObject?{
        return RealTimeComments(context).getUserDetails(userID)
    }
}
