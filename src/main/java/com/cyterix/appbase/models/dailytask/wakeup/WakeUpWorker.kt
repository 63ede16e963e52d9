/*
 * Runs on the periodic schedule from WakeUpWorkScheduler and asks AlarmSchedulerFactory to set
 * every alarm again.
 */
package com.cyterix.appbase.models.dailytask.wakeup

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.cyterix.appbase.models.AlarmSchedulerFactory
import com.cyterix.common.logging.Logger

/**
 * Periodic worker that reschedules all alarms through AlarmSchedulerFactory.
 */
class WakeUpWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    private val TAG = "WakeUpWorker"

    override suspend fun doWork(): Result {
        try {
            Logger.d(TAG, "WakeUpWorker executing")
            AlarmSchedulerFactory.scheduleAll(applicationContext)
            return Result.success()
        } catch (e: Exception) {
            Logger.d(TAG, "Exception in doWork ${e.message}")
            // For periodic work, failure ends only this run. The next 24-hour period still runs.
            return Result.failure()
        }
    }
}
