/*
 * Does the daily work when the alarm's worker runs. It first re-arms the next day's alarm, then
 * refreshes notification history, marks remote config as stale and fetches the quotes library meta
 * info.
 */
package com.cyterix.appbase.models.dailytask

import android.content.Context

import androidx.work.WorkerParameters

import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.repositories.QuotesRepository
import com.cyterix.appbase.repositories.notifcationhistory.NotificationHistoryFetcher
import com.cyterix.common.logging.Logger

class DailyTaskExecutionService(
    context: Context,
    params: WorkerParameters,
) : BaseTaskExecutionService(context, params) {
    private val TAG = this::class.simpleName!!

    override fun execute() {
        Logger.d(TAG, "Executing DailyTaskExecutionService")
        // Any exception is only logged. The steps after the failing one are skipped, and the
        // worker still returns success.
        try {
            // This comes first so that tomorrow's alarm is set even if a later step throws.
            AlarmDailyTaskRunner(applicationContext).schedule()
            NotificationHistoryFetcher(applicationContext).fetch()

            AppSharedPref.isRemoteConfigStale.set(applicationContext, true)

            QuotesRepository(applicationContext).fetchQuotesLibraryMetaInfo()
        } catch (e: Exception) {
            Logger.e(TAG, "Exception in DailyTaskExecutionService ${e.message}")
        }
    }
}
