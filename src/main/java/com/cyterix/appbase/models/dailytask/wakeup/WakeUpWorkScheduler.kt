/*
 * Enqueues one unique periodic WakeUpWorker run every 24 hours. The first run is aligned to a
 * fixed minute of day, and each run needs a network connection.
 */
package com.cyterix.appbase.models.dailytask.wakeup

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.cyterix.common.logging.Logger

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Schedules WakeUpWorker to run every 24 hours, starting at the next occurrence of a fixed
 * time of day (15:14), with network connectivity required.
 */

object WakeUpWorkScheduler {
    private const val TAG = "WakeUpWorkScheduler"

    /**
     * 914 minutes, read as a time of day: 914 / 60 = 15 and 914 % 60 = 14.
     */
    private const val DELAY_IN_MINUTES = (15 * 60) + 14

    fun schedule(context: Context) {
        val currentTime = Calendar.getInstance()
        val fixedTimePoint = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, DELAY_IN_MINUTES / 60)
            set(Calendar.MINUTE, DELAY_IN_MINUTES % 60)
            set(Calendar.SECOND, 0)
            // move to next day if fixed time point is before current time
            if (this.before(currentTime)) add(Calendar.HOUR_OF_DAY, 24)
        }
        // Example: if now is 14:00, the delay is 74 minutes, which is 4,440,000 ms. If now is
        // 16:00, the target moves to tomorrow, giving 23 h 14 min.
        val initialDelay = fixedTimePoint.timeInMillis - currentTime.timeInMillis
        Logger.d(TAG, "time difference $initialDelay")

        val constraints =
            Constraints
                .Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        val work =
            PeriodicWorkRequest
                .Builder(WakeUpWorker::class.java, 24, TimeUnit.HOURS)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .addTag("wakeup_worker")
                .build()
        // With REPLACE, each call cancels the existing "wakeup_worker" chain and starts a new one.
        // Calling this again resets the initial delay.
        WorkManager
            .getInstance(context)
            .enqueueUniquePeriodicWork("wakeup_worker", ExistingPeriodicWorkPolicy.REPLACE, work)
    }
}
