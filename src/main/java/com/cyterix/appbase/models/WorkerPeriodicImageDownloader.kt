package com.cyterix.appbase.models

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyterix.common.logging.Logger
import java.util.concurrent.TimeUnit

/**
 * Once a day, on a network, fetches the images of quotes that are not ready yet.
 */
class WorkerPeriodicImageDownloader(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    private val TAG = "WorkerPeriodicImageDownloader"

    override suspend fun doWork(): Result {
        return try {
            ImageDownloaderTask(applicationContext).fetchImages()
            Result.success()
        } catch (e: Exception) {
            Logger.e(TAG, "Exception in doWork ${e.message}")
            Result.failure()
        }
    }

    companion object {
        private const val WORK_NAME = "periodic_image_downloader"

        /**
         * Keeps an already scheduled work, so calling it on every start does not delay the run.
         */
        fun schedule(context: Context) {
            // Without a connection WorkManager holds the run until a network is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // The run may fall anywhere within each 24-hour period, not at a fixed time of day.
            val work = PeriodicWorkRequest
                .Builder(WorkerPeriodicImageDownloader::class.java, 24, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()
            // One periodic work per name: KEEP leaves an existing schedule and drops the new
            // request.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, work)
        }
    }
}
