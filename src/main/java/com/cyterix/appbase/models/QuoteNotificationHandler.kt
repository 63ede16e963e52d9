/*
 * Builds and posts a notification for one stored quote. The text is read from Room with a language
 * fallback, and the override values given to the constructor win over the stored title and message
 * when they are non-empty. The tap target carries the quote id, the optional tag and every entry
 * of jsonNotificationParams. After posting, the quote id and the time are saved as the last shown
 * notification.
 */
package com.cyterix.appbase.models

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.baseui.notification.NotificationUtils
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Picasso

import org.json.JSONObject

/**
 * Shows a quote stored in Room as a notification: its text in the user's quotes language, unless
 * the sender overrides the title, the message or the icon. A tap opens the quote in ActivityMain.
 * Runs off the main thread (Room and the icon download block).
 */
class QuoteNotificationHandler(
    private val context: Context,
    private val overrideTitle: String?,
    private val overrideMsg: String?,
    private val overrideSmallIconURL: String?,
    private val jsonNotificationParams: JSONObject?
) {
    private val TAG = this::class.java.simpleName

    fun showNotification(quoteID: String, tag: String?) {
        // The quotes language first, else the text the quote has
        val quotesTextDAO = AppRoomDatabase.getDatabase(context)?.quotesTextDAO()
        val quoteText = quotesTextDAO?.getQuotesText(quoteID, SharedPrefStorage.getQuotesLanguage(context))
            ?: quotesTextDAO?.getQuotesText(quoteID)
        // Missing texts are stored as empty strings
        val quoteMsg = listOfNotNull(
            quoteText?.contentText.takeUnless { it.isNullOrEmpty() },
            quoteText?.authorText.takeUnless { it.isNullOrEmpty() }?.let { "- $it" }
        ).joinToString("\n")
        // Example: content "Be kind" with author "Unknown" gives "Be kind\n- Unknown"; an empty
        // author gives just "Be kind".
        val msg = overrideMsg.takeUnless { it.isNullOrEmpty() } ?: quoteMsg
        // With no text at all, nothing is posted, and the last shown id and time stay as they
        // were.
        if (msg.isEmpty()) {
            Logger.e(TAG, "No quote text for $quoteID")
            return
        }
        // The order is the override title, then the stored title, then the app name.
        val title = overrideTitle.takeUnless { it.isNullOrEmpty() }
            ?: quoteText?.titleText.takeUnless { it.isNullOrEmpty() }
            ?: context.getString(R.string.app_name)

        val targetIntent = Intent(context, ActivityMain::class.java)
        targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        targetIntent.putExtra(Constants.NOTIFICATION_EXTRA_Q_ID, quoteID)
        if (!tag.isNullOrEmpty()) targetIntent.putExtra(Constants.NOTIFICATION_EXTRA_TAG_TO_OPEN, tag)
        // These are put after the quote id and the tag, so a key with the same name replaces them.
        jsonNotificationParams?.keys()?.forEach { key ->
            targetIntent.putExtra(key, jsonNotificationParams.getString(key))
        }
        // Using the hash of the quote id as the request code keeps one PendingIntent per quote;
        // FLAG_UPDATE_CURRENT swaps in this call's extras when the same quote is shown again.
        val pendingIntent = PendingIntent.getActivity(
            context, quoteID.hashCode(), targetIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        NotificationUtils.createNotificationChannel(
            context, NotificationHandler.notificationChannelID, NotificationHandler.notificationChannelName
        )
        val builder = NotificationCompat.Builder(context, NotificationHandler.notificationChannelID)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(msg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        // The URL is loaded as the large icon, and the call blocks; if the load fails, the
        // notification is still posted without it.
        if (!overrideSmallIconURL.isNullOrEmpty()) {
            try {
                builder.setLargeIcon(Picasso.get().load(overrideSmallIconURL).get())
            } catch (e: Exception) {
                Logger.e(TAG, e.message)
            }
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using the same hash as the id means a quote shown again replaces its earlier
        // notification instead of adding a second one.
        notificationManager.notify(quoteID.hashCode(), builder.build())
        SharedPrefStorage.setLastShownNotificationID(context, quoteID)
        SharedPrefStorage.setLastShownNotificationTime(context)
    }
}
