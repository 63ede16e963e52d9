package com.cyterix.appbase.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.data.NotificationConst
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.QuoteNotificationHandler
import com.cyterix.appbase.repositories.QuotesLibraryJsonHandler
import com.cyterix.appbase.repositories.QuotesRepository
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.baseui.notification.NotificationUtils
import com.cyterix.common.HardWareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.IOException
import java.util.Random
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles all kinds of notification in app including image and quote download.
 */
class NotificationHandler(private val context: Context, private val payLoadJson: JSONObject) {

    private val TAG = this::class.java.simpleName

    companion object {
        var notificationChannelID: String = "notification_channel"
        var notificationChannelName: String = "App Notification"
    }

    // Default notification icon
    var notificationSmallIcon: Int = R.drawable.ic_notification_icon

    /*
    NOTIFICATION_TYPE types : 1. OPEN 2. DOWNLOAD QUOTE

    If the type is download, read the quote ids and the quotes library location from the type params and download them.
    If the type is open, show the notification (which will open the app) and pass the quote id and the type params
    to the launched activity as extras.
     */
    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    fun showNotification() {
        // A missing type falls back to "open", so every type other than DOWNLOAD_QUOTE goes to the
        // display branch.
        val notificationType = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_TYPE, "open")
        // The null fallback makes a missing id or topic skip the matching check below rather than
        // compare against an empty string.
        val notificationID = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_ID, null)
        val notificationTopic = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_TOPIC, null)
        val packageOwner = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_PACKAGE_OWNER, "")

        Logger.d(
            TAG,
            "Notification type " + notificationType + ", package owner = " + packageOwner + ", notificationID = " + notificationID + ", notificationTopic = " + notificationTopic
        )

        // Duplicates are only detected when the payload carries an id, so an id-less payload can
        // be shown again each time it arrives.
        if (!notificationID.isNullOrEmpty() && SharedPrefStorage.isNotificationHandled(
                context, notificationID
            )
        ) {
            Logger.e(TAG, "Notification already handled")
            return
        } else if ((!notificationTopic.isNullOrEmpty() && !SharedPrefStorage.isSubscribedTopic(
                context, notificationTopic
            ))
        ) {
            Logger.e(TAG, "Not subscribed to topic")
            return
        }
        // Show the notification only if the package owner matches this app's package name.
        // Else ignore.
        if (!packageOwner.isNullOrEmpty() && packageOwner == context.packageName) {
            val strTypeParams = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_TYPE_PARAMS, "{}")
            // Json Param may contain following key and value pair
            //            "qId":"96",
            //            "download":true
            var jsonNotificationParams = JSONObject()
            // If the params string is not valid JSON, the object stays empty: no
            // "is_from_notification" flag, and qId and quotes_library read as empty.
            try {
                jsonNotificationParams = JSONObject(strTypeParams)
                // Stored as the string "true", which matches the way every param is later copied
                // to the intent as a string.
                jsonNotificationParams.put("is_from_notification", "true")
            } catch (e: Exception) {
                Logger.e(TAG, e.message.toString())
            }

            val strQuoteID = jsonNotificationParams.optString("qId")
            val strQuoteLibraryJsonUrl = jsonNotificationParams.optString("quotes_library")

            // This branch only downloads. It shows no notification and never marks the id as
            // handled.
            if (notificationType == NotificationConst.NOTIFICATION_TYPE.DOWNLOAD_QUOTE) {
                if (!strQuoteID.isNullOrEmpty()) {
                    // The pieces are not trimmed, so "1, 2" yields "1" and " 2", and "1,,2" yields
                    // an empty id.
                    val quoteIds = strQuoteID.split(",")
                    for (qId in quoteIds) {
                        // Each runBlocking waits for that quote's onComplete before the next id
                        // starts, so the downloads run one at a time and block the calling thread.
                        runBlocking {
                            downloadQuote(qId)
                        }
                    }
                }
                if (!strQuoteLibraryJsonUrl.isNullOrEmpty()) {
                    QuotesLibraryJsonHandler(context).downloadAndExecPatchFile(strQuoteLibraryJsonUrl)
                }
            } else {
                // If download is required, download the quotes library or the quote before showing the notification
                val downloadQuote = jsonNotificationParams.optBoolean("download", false)
                Logger.d(TAG, "should download $downloadQuote")
                // A library URL takes precedence. The single quote is downloaded only when no URL
                // is given, and its id may be empty.
                if (downloadQuote) {
                    if (!strQuoteLibraryJsonUrl.isNullOrEmpty()) {
                        QuotesLibraryJsonHandler(context).downloadAndExecPatchFile(strQuoteLibraryJsonUrl)
                    } else {
                        runBlocking {
                            downloadQuote(strQuoteID)
                        }
                    }
                }

                val overrideDisplay = jsonNotificationParams.optBoolean("override_display", false)
                val notificationTitle = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_TITLE)
                val smallIconURL = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_THUMB_ICON)
                val message = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_MSG)
                val bigIconURL = payLoadJson.optString(NotificationConst.KEY_NOTIFICATION_IMG)
                val downloadedQuoteTag = jsonNotificationParams.optString("tag")
                // Show the notification with default display format
                Logger.d(TAG, "override_display $overrideDisplay, tag to open :$downloadedQuoteTag")
                if (overrideDisplay) {
                    val forceTitleInOverrideDisplay =
                        jsonNotificationParams.optBoolean("force_title_in_override", false)
                    val forceMsgInOverrideDisplay =
                        jsonNotificationParams.optBoolean("force_notif_msg_in_override", false)
                    // The small icon is gated by the title flag, not by a flag of its own.
                    val overrideNotifTitle = if (forceTitleInOverrideDisplay) notificationTitle else null
                    val overrideNotifMsg = if (forceMsgInOverrideDisplay) message else null
                    val overrideNotifSmallIconURL =
                        if (forceTitleInOverrideDisplay) smallIconURL else null
                    QuoteNotificationHandler(
                        context,
                        overrideNotifTitle,
                        overrideNotifMsg,
                        overrideNotifSmallIconURL,
                        jsonNotificationParams
                    ).showNotification(strQuoteID, downloadedQuoteTag)
                } else {
                    createNotification(
                        notificationTitle,
                        message,
                        bigIconURL,
                        smallIconURL,
                        strQuoteID,
                        downloadedQuoteTag,
                        jsonNotificationParams
                    )
                }
                // Only the display branch reaches this point, so only shown notifications are
                // recorded as handled.
                updateNotificationHandled(notificationID)
            }
        } else {
            Logger.e(TAG, "Package name not matching..")
        }
    }


    /**
     * Update notification handled flag in preferences (only if the notification id is set from API)
     * Notification ID is not required for updating the quote from notification, so we can choose to not mark
     * the notification as handled if there is no entry for the notification id in json payLoad of notification.
     */
    private fun updateNotificationHandled(notificationID: String?) {
        if (!notificationID.isNullOrEmpty()) {
            SharedPrefStorage.setNotificationHandled(context, notificationID)
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun createNotification(
        title: String?,
        msg: String?,
        imgURL: String?,
        imgIconUrl: String?,
        quoteID: String?,
        tagToOpen: String?,
        jsonNotificationParams: JSONObject
    ) {
        // A small icon URL alone does not count as content.
        if (title.isNullOrEmpty() && msg.isNullOrEmpty() && imgURL.isNullOrEmpty()) {
            Logger.e(TAG, "all null")
            return
        }

        // Create channel id. In this case, only one channel id will be used
        // which should be referenced when creating a new notification
        NotificationUtils.createNotificationChannel(
            context, notificationChannelID, notificationChannelName
        )

        // If no big picture is shown and this flag is true, the message is shown in big text style
        val isLarge = payLoadJson.optBoolean(NotificationConst.KEY_NOTIFICATION_IS_LARGE, true)

        val action = payLoadJson.optString(NotificationConst.KEY_ACTION_TARGET)
        Logger.d(TAG, "action = $action")

        // Launch action is activity
        // The part after the activity prefix is the class name of the activity to launch
        var targetIntent: Intent? = null
        // The prefix test ignores case, and getActivityFromName strips the prefix by its length.
        if (action.startsWith(NotificationConst.ACTION_PREFIX.ACTION_PREFIX_ACTIVITY, true)) {
            val targetClass = getActivityFromName(action)
            Logger.d(TAG, "targetClass = $targetClass")
            // If we do not have a matching target class, set the main activity as target class
            targetIntent = Intent(context, targetClass ?: ActivityMain::class.java)
        } else if (action.isNotEmpty()) {
            try {
                targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(action))
            } catch (e: Exception) {
                // If the uri parsing fails, then that means, we need to launch the activity
                // ActivityMain as main entry point.
            }
        }
        // If we still do not have a targetIntent, then set a new one with ActivityMain class which is the default
        // entry point for application
        if (targetIntent == null) targetIntent = Intent(context, ActivityMain::class.java)

        // Start the target in a new task, clearing any existing one
        targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Add the quote id to extra key by default
        // This will be used to display the quote in main activity
        targetIntent.putExtra("extra.q.id", quoteID)
        // The quote id extra is always put, even when it is null or empty.
        if (!tagToOpen.isNullOrEmpty()) targetIntent.putExtra("extra.tag.open", tagToOpen)

        // Params are copied after the fixed extras, so a param named "extra.q.id" or
        // "extra.tag.open" replaces them. getString turns numbers and booleans into strings.
        val iterator = jsonNotificationParams.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            targetIntent.putExtra(key, jsonNotificationParams.getString(key))
        }

        // Intents that differ only in extras count as equal. A random request code keeps
        // FLAG_UPDATE_CURRENT from rewriting the extras of an earlier notification's
        // PendingIntent, unless two random codes collide.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                Random().nextInt(),
                targetIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        val notificationBuilder = NotificationCompat.Builder(
            context,
            notificationChannelID
        )
            .setSmallIcon(notificationSmallIcon)
            .setContentTitle(title)
            .setContentText(msg)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)


        // Set the big image if exists
        val bitmap = if (imgURL.isNullOrEmpty()) null
        else getBitmap(imgURL)
        // bigLargeIcon(null) hides the large icon while expanded, so the picture is not shown
        // twice.
        if (bitmap != null) {
            notificationBuilder
                .setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?))
        }

        // When set, this icon replaces the big picture as the collapsed large icon.
        if (!imgIconUrl.isNullOrEmpty()) {
            val bitmapIcon = getBitmap(imgIconUrl)
            if (bitmapIcon != null) {
                Logger.d(TAG, "Setting large icon")
                notificationBuilder.setLargeIcon(bitmapIcon)
            }
        }

        // Big text only applies when no picture style was set, because a builder holds a single
        // style.
        if (bitmap == null && isLarge) {
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Ids fall in 0..99, so a repeated id replaces a notification that is still showing.
        val randomNumber = Math.random() * 100
        notificationManager.notify(randomNumber.toInt(), notificationBuilder.build())
        HardWareUtils.vibrate(context, 500)
    }

    /**
     * Resumes with the requested id whether or not the download succeeded. The caller waits until
     * onComplete fires, and a second onComplete would make resume throw.
     */
    private suspend fun downloadQuote(quoteID: String): String = suspendCoroutine { cont ->
        val quotesRepository = QuotesRepository(context)
        Logger.d(TAG, "quote download $quoteID")
        // The callback is registered before the download starts, so a completion reported at once
        // is not missed.
        quotesRepository.setQuoteRepositoryCallBack(object : QuotesRepository.QuoteRepositoryCallBack {
            override fun onComplete(quoteId: String, isSuccess: Boolean, errorMsg: String?) {
                Logger.d(TAG, "quote download complete id = $quoteID, msg:$errorMsg")
                cont.resume(quoteID)
            }

        })
        quotesRepository.downloadQuote(quoteID)
    }

    /**
     * Get class from name and return the target activity
     * The activity action prefix is stripped and the remaining text is loaded as a class name;
     * returns null if the class is not found.
     */
    private fun getActivityFromName(activityClass: String?): Class<*>? {
        if (activityClass.isNullOrEmpty()) return null
        // The remainder must be a fully qualified class name for Class.forName to find it.
        val strHandler = activityClass.substring(NotificationConst.ACTION_PREFIX.ACTION_PREFIX_ACTIVITY.length)
        try {
            // Any lookup failure yields null, and the caller then falls back to ActivityMain.
            return Class.forName(strHandler)

        } catch (e: Exception) {
        }
        return null
    }


    /*
    Get bitmap from its URL. Uses picasso library.
    If error occurs, show only text in notification.
     */
    @Throws(IOException::class)
    private fun getBitmap(strURL: String?): Bitmap? {
        Logger.d(TAG, "Image load $strURL")
        if (strURL.isNullOrEmpty()) return null
        // fetch() only warms the cache asynchronously, so the offline read below may still miss.
        if (strURL.startsWith("http", true)) Picasso.get().load(strURL).fetch()
        try {
            // Try the cached image first
            val cachedBM = Picasso.get().load(strURL).networkPolicy(NetworkPolicy.OFFLINE).get()
            Logger.d(TAG, "Is Cached $cachedBM")
            if (cachedBM != null) return cachedBM
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            // If the error says offline, and we have network, then fetch the image from server
            // If not network, just return null
            if (!NetworkUtils.isNetworkAvailable(context))
                // Without network the notification falls back to text only.
                return null
        }
        return try {
            // A synchronous load, which Picasso refuses on the main thread.
            Picasso.get().load(strURL).get()
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            null
        }
    }
}
