package com.cyterix.appbase.repositories.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyterix.appbase.data.NotificationConst
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MFireBaseReceiver : FirebaseMessagingService() {
    private val TAG = "MFireBaseReceiver"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Logger.d(TAG,"From: ${remoteMessage.from}")
        Logger.d(TAG,"Message data payload: ${remoteMessage.data}")

        var payLoadJsonString: String ?= null

        // Check if message contains a notification payload. A KEY_PAYLOAD entry is shown below
        // instead, so a message is shown once.
        if (remoteMessage.notification != null && remoteMessage.data[NotificationConst.KEY_PAYLOAD].isNullOrEmpty()) {
            val notification  = remoteMessage.notification!!
            Logger.d(TAG,"Notification: ${notification.body}")
            // Data entries are copied first, so a notification title, body or image replaces any
            // data entry stored under the same key.
            payLoadJsonString = formPayLoadFromNotification(notification,remoteMessage.data)
            GlobalScope.launch(Dispatchers.IO) {
                showNotification(payLoadJsonString)
            }
            return
        }

        // This path runs only when no notification payload was handled above. Only the
        // KEY_PAYLOAD entry is shown, and a missing key ends in the "empty payload" log.
        val dataPayLoad = remoteMessage.data
        if (dataPayLoad.isNullOrEmpty()) {
            return
        }
        // Work leaves the callback thread, so the notification is shown after onMessageReceived
        // returns.
        GlobalScope.launch(Dispatchers.IO) {
            showNotification(dataPayLoad[NotificationConst.KEY_PAYLOAD])
        }
    }

    // Merges the data payload with the notification's title, body and image into one JSON string
    private fun formPayLoadFromNotification(
        notification: RemoteMessage.Notification,
        extraPayLoad: Map<String, String>?
    ): String {
        val title = notification.title
        val msg = notification.body
        val imgUrl = notification.imageUrl

        val jsonObject = JSONObject()

        if (!extraPayLoad.isNullOrEmpty()) {
            for ( (key, value) in extraPayLoad) {
                jsonObject.put(key, value)
            }
        }

        // An empty title or body is left out rather than written as an empty string.
        if (!title.isNullOrEmpty()) {
            jsonObject.put(NotificationConst.KEY_NOTIFICATION_TITLE, title)
        }
        if (!msg.isNullOrEmpty()) {
            jsonObject.put(NotificationConst.KEY_NOTIFICATION_MSG, msg)
        }

        imgUrl?.let {
            jsonObject.put(NotificationConst.KEY_NOTIFICATION_IMG, imgUrl)
        }

        return jsonObject.toString()
    }

    override fun onNewToken(token: String) {
        Logger.d(TAG,"Refreshed token: $token")
        // Re-subscribe to all topics with the new token
        FirebaseHelper.subscribeAllTopics(applicationContext)

        // Send the new token to the server
        GlobalScope.launch(Dispatchers.IO) {
            UserInfoClient(applicationContext).updatePushToken(token)
        }
    }

    private fun showNotification(jsonPayLoadString : String?) {
        // Null and "" are both rejected here, before JSON parsing.
        if(jsonPayLoadString.isNullOrEmpty()) {
            Logger.e(TAG,"empty payload")
            return
        }

        // Malformed JSON or a failure while showing is logged and dropped, so one bad message
        // never crashes the service.
        try {
            val payload = JSONObject(jsonPayLoadString)
            NotificationHandler(applicationContext,payload).showNotification()
        } catch (e: Exception) {
            Logger.e(TAG, "json exception ${e.message}")
        }
    }
}
