/*
 * Turns a WorkManager CoroutineWorker into a service-like base for daily tasks. Each run creates
 * the notification channel, runs the subclass's execute() on the worker's own thread, and then
 * reports success. It reports success even when execute() handles its own errors.
 */
package com.cyterix.appbase.models.dailytask

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.cyterix.appbase.R
import com.cyterix.common.logging.Logger

abstract class BaseTaskExecutionService(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val TAG = "BaseTaskExecutionService"

    /**
     * The notification channel and the foreground notification share this id. The channel must
     * exist before any notification is posted to it on API 26 and later.
     */
    private val CHANNEL_ID = "QuoteNotificationService"
    private val NOTIFICATION_ID = 306

    abstract fun execute()

    fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override suspend fun doWork(): Result {
        val notification =
            NotificationCompat
                .Builder(applicationContext, CHANNEL_ID)
                .setContentTitle(applicationContext.getString(R.string.notf_service_title))
                .build()
        val info = ForegroundInfo(NOTIFICATION_ID, notification)
        onStartCommand()
        return Result.success()
    }

    private fun onStartCommand(): Int {
        Logger.d(TAG, "Service on start")
        // This runs before execute() so that any notification that execute() posts already has its
        // channel.
        createNotificationChannel()
        execute()
        return Service.START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel =
                NotificationChannel(CHANNEL_ID, "QuotesDaily", NotificationManager.IMPORTANCE_LOW)
            serviceChannel.description = "Daily Quotes"
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
    }

    /**
     * WorkManager calls this for expedited work on API levels below 31. There it needs a
     * notification with a small icon in order to run the work in the foreground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification =
            NotificationCompat
                .Builder(applicationContext, CHANNEL_ID)
                .setContentTitle(applicationContext.getString(R.string.notf_service_title))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }
}
