/*
 * Builds push-notification JSON bodies for follow, content-like and comment actions. The
 * constructor sets up a shared skeleton: a "data" object that wraps the payload, which in turn
 * holds a params object, plus a "registration_ids" array of push tokens. Each get…Content method
 * writes its target activity, title, message, icon and params into that skeleton, then serializes
 * the whole root. Because those fields are shared and never cleared, build one instance per
 * message, as MessageNotifier does.
 */
package com.cyterix.appbase.comments.models

import android.content.Context

import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.data.NotificationConst
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.appbase.ui.activities.ActivityProfileNew

import org.json.JSONArray
import org.json.JSONObject

class NotificationContentGenerator(private val context: Context, arrPushTokens: ArrayList<String>) {

    /**
     * Root object shape: {"data": {payload key: payload}, "registration_ids": [tokens]}.
     */
    private val jsonRoot = JSONObject()
    private val jsonPayLoad = JSONObject()
    private val jsonNotificationParams = JSONObject()

    init {
        val jsonData = JSONObject()
        jsonData.put(NotificationConst.KEY_PAYLOAD, jsonPayLoad)
        jsonRoot.put("data",jsonData)
        val jsonRegIds = JSONArray()

        // The array is stored as an object, so the tokens appended below still appear when the
        // root is serialized.
        jsonRoot.put("registration_ids",jsonRegIds)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_TYPE_PARAMS, jsonNotificationParams)
        // The receiving app shows only pushes that name it as their owner
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_PACKAGE_OWNER, context.packageName)

        arrPushTokens.forEach() {
            jsonRegIds.put(it)
        }
    }

    /**
     * The title names the user being followed, while the message names the current user.
     */
    fun getFollowMessageContent(userFollowing: UsersDBObject, currentUserData: UsersDBObject): String{

        val targetActivity = NotificationConst.ACTION_PREFIX.ACTION_PREFIX_ACTIVITY +
                    ActivityProfileNew::class.java.name

        jsonPayLoad.put(NotificationConst.KEY_ACTION_TARGET, targetActivity)

        val title = String.format(getString(R.string.user_action_ntf_following_title), userFollowing.userName)

        val msg = String.format(getString(R.string.user_action_ntf_following_msg), currentUserData.userName)

        // The receiver gets the signed-in user's ID under "user.id" in its params.
        jsonNotificationParams.put("user.id", AppSharedPref.signedInUserID.get(context))
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_TITLE, title)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_MSG, msg)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_THUMB_ICON, currentUserData.profileImage)

        return jsonRoot.toString()
    }

    /**
     * Only a title is set here; no message text is written to the payload.
     */
    fun getContentLikeMessageContent(signedInUserDetails: UsersDBObject, contentID: String):String {

        val targetActivity = NotificationConst.ACTION_PREFIX.ACTION_PREFIX_ACTIVITY +
                    ActivityMain::class.java.name

        jsonPayLoad.put(NotificationConst.KEY_ACTION_TARGET, targetActivity)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_THUMB_ICON, signedInUserDetails.profileImage)


        // The content ID goes under "qId" in the params, together with the display-override flags.
        jsonNotificationParams.put("qId", contentID)
        jsonNotificationParams.put("force_title_in_override", true)
        jsonNotificationParams.put("override_display", true)

        val title = String.format(getString(R.string.user_action_ntf_content_like_title), signedInUserDetails.userName)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_TITLE, title)

        return jsonRoot.toString()
    }

    /**
     * isLikeAction defaults to true, which makes this a like notification unless the caller passes
     * false.
     */
    fun getCommenstActionMessage(signedInUserDetails: UsersDBObject, commentsDBObject: CommentsDBObject,
                                 isReply: Boolean, isLikeAction : Boolean = true): String{

        val targetActivity = NotificationConst.ACTION_PREFIX.ACTION_PREFIX_ACTIVITY +
                ActivityMain::class.java.name

        jsonPayLoad.put(NotificationConst.KEY_ACTION_TARGET, targetActivity)
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_THUMB_ICON, signedInUserDetails.profileImage)


        jsonNotificationParams.put("qId", commentsDBObject.quoteID)
        jsonNotificationParams.put("force_title_in_override", true)
        jsonNotificationParams.put("force_notif_msg_in_override", true)
        jsonNotificationParams.put("open_comments", true)
        jsonNotificationParams.put("override_display", true)

        // Four title strings are possible. For example, isReply=true with isLikeAction=false
        // selects the "replied" title, and false with true selects the "comment like" title.
        var title = ""
        if (isLikeAction) {
            title = String.format(getString(if (isReply)
                            R.string.user_action_ntf_reply_like_title else R.string.user_action_ntf_comment_like_title),
                            signedInUserDetails.userName)
        } else {
            title = String.format(getString(if (isReply)
                R.string.user_action_ntf_replied_title else R.string.user_action_ntf_commented_title),
                signedInUserDetails.userName)
        }
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_TITLE, title)
        // The comment's own text becomes the notification message body.
        jsonPayLoad.put(NotificationConst.KEY_NOTIFICATION_MSG, commentsDBObject.commentText)

        return jsonRoot.toString()
    }

    /**
     * Resolves string resources through the context passed to the constructor.
     */
    private fun getString(resID: Int) = context.getString(resID)

}
