package com.cyterix.baseui.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationUtils {

    /**
     * Registers the notification channel (Android O and later); registering an existing id again
     * only updates its name.
     */
    fun createNotificationChannel(context: Context, channelID: String, channelName: String) {
        // Channels exist only from Android O; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance; registering the id again does not change the importance of an
            // existing channel.
            val channel = NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
