/*
 * Pulls the notification history map from RealTimeHelper inside a coroutine launched on
 * AppCoroutineHelper.getSingleThreadScope() and parses each entry value into
 * NotificationHistoryData with Gson. Each entry that is not expired and not marked handled in
 * SharedPrefStorage gets its decoded params path downloaded through appApiService. The downloaded
 * text is turned into a JSONObject and shown via NotificationHandler. Every entry and every
 * download has its own try/catch, so one failing item is logged and the rest still run.
 */
package com.cyterix.appbase.repositories.notifcationhistory

import android.content.Context
import com.google.gson.Gson
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.common.concurrent.AppCoroutineHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.StringUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

class NotificationHistoryFetcher(val context: Context) {
    private val TAG = "NotificationHistoryFetcher"

    /**
     * Returns at once; all network and storage work happens in the launched coroutine.
     */
    fun fetch() {
        val realTimeHelper = RealTimeHelper(context, null)
        AppCoroutineHelper.getSingleThreadScope().launch {
            val notificationHistoryDetails = realTimeHelper.getNotificationHistory()
            Logger.d(TAG, "notificationHistoryDetails = $notificationHistoryDetails")

            if (notificationHistoryDetails != null) {
                for (item in notificationHistoryDetails.entries) {
                    val value = item.value
                    try {
                        val gson = Gson()
                        // The map value is stringified and trimmed before parsing, so each value
                        // must print as a JSON object with the serialized field names.
                        val notificationHistoryData = gson.fromJson(
                            value.toString().trim(),
                            NotificationHistoryData::class.java
                        )
                        val isNotificationHandled =
                            SharedPrefStorage.isNotificationHandled(
                                context,
                                notificationHistoryData.notificationID
                            )
                        Logger.d(
                            TAG,
                            "Notif id: ${notificationHistoryData.notificationID}, expired = ${notificationHistoryData.isExpired()}, " +
                                    "is handled = $isNotificationHandled"
                        )
                        if (!notificationHistoryData.isExpired()) {
                            // Comparing with false means only an explicit false result triggers a
                            // download; an UnsupportedEncodingException from getURL lands in the
                            // catch below.
                            if (isNotificationHandled == false) {
                                // fetching and showing notification
                                downloadAndShowNotification(notificationHistoryData.getURL())
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "Exception in parsing ${e.stackTraceToString()}")
                    }
                }
            }
        }

    }

    /**
     * Launches a separate coroutine per payload and calls the blocking execute() inside it; a null
     * body or empty text shows nothing.
     */
    private fun downloadAndShowNotification(payloadPath: String) {
        AppCoroutineHelper.getSingleThreadScope().launch {
            try {
                val body = AppContext.getInstance(context).appApiService.download(payloadPath)
                    .execute().body()
                if (body != null) {
                    val data = StringUtils.getStringFromStream(body.byteStream())
                    if (!data.isNullOrEmpty()) {
                        // Invalid JSON throws here and is caught and logged, so no notification
                        // appears.
                        val json = JSONObject(data)
                        NotificationHandler(context, json).showNotification()
                    }
                }

            } catch (e: Exception) {
                Logger.e(TAG, "Exception in downloading ${e.message}")
            }

        }
    }

}
