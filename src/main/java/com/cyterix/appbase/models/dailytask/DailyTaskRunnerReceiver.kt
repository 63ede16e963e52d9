package com.cyterix.appbase.models.dailytask

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager

import com.cyterix.common.logging.Logger

/**
 * Receives the daily alarm and enqueues the daily task worker, which reschedules the alarm
 * and runs the daily background tasks (notification history, remote config refresh,
 * quotes library meta info).
 */
class DailyTaskRunnerReceiver : BroadcastReceiver() {
    private val TAG = this::class.simpleName!!

    override fun onReceive(
        context: Context,
        intent: Intent?,
    ) {
        Logger.d(TAG, "On Receive quote reminder alarm")
        startService(context)
    }

    private fun startService(context: Context) {
        val work =
            OneTimeWorkRequest
                .Builder(DailyTaskExecutionService::class.java)
                .apply {
                    // Asks for expedited execution, falling back to normal work when the expedited
                    // quota is used up instead of failing.
                    setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }.build()
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork("daily_task_service", ExistingWorkPolicy.REPLACE, work)
    }
}
