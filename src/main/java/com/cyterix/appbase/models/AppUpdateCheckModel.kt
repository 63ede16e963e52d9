/*
 * Checks whether remote config publishes a newer version code than the installed one and, if so,
 * posts it to a LiveData for observers. checkForUpdate skips the check when the last saved check
 * time is under twelve hours old unless forced. It then compares the remote value with the
 * installed version code.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.remoteconfig.RemoteConfigFetcher

class AppUpdateCheckModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000.
     */
    private val REFRESH_INTERVAL = 12 * 60 * 60 * 1000

    val updateCheckLiveData: MutableLiveData<Long> = MutableLiveData()

    /**
     * This will fetch the lastest version of the app from remote config and compare with current;
     * if higher, it posts it to updateCheckLiveData
     */
    fun checkForUpdate(forceFetch: Boolean = false) {

        // Example: a last refresh 5 hours ago gives an 18,000,000 ms gap, below the interval, so
        // the call returns early.
        if (!forceFetch && (System.currentTimeMillis() - SharedPrefStorage.getAppVersionCheckLastRefreshTime(getApplication<Application>()) < REFRESH_INTERVAL)) {
            Logger.d("TAGR", "Not doing check")
            return
        }

        RemoteConfigFetcher.getInstance(RemoteConfigFetcher.RemoteConfigInitData(getApplication<Application>(), R.xml.remote_config_defaults)).also {
            val latestVersion = it.getLong(getApplication<Application>().getString(R.string.remote_config_app_version_key))

            val currentVersionCode = getVersionCode(getApplication<Application>())

            Logger.d("TAGR", "Config params default latestVersion=${latestVersion}, curr $currentVersionCode")

            // A zero on either side is treated as unknown (getVersionCode returns 0 when the
            // package is not found), so no update is reported.
            if ((currentVersionCode != 0L) && (latestVersion != 0L) && (latestVersion > currentVersionCode)) {
                Logger.d("TAGR", "update available")

                updateCheckLiveData.postValue(latestVersion)

                // The time is saved only when an update is posted, so a check that finds nothing
                // runs again on the next call.
                SharedPrefStorage.setAppVersionCheckLastRefreshTime(getApplication<Application>())
            }
        }

    }

    private fun getVersionCode(context: Context): Long {

        try {
            context.packageManager.getPackageInfo(context.packageName, 0).let {
                // longVersionCode exists from API 28; older releases only offer the int
                // versionCode.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it.longVersionCode
                } else {
                    it.versionCode.toLong()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // package not found, version code is reported as 0
        }
        return 0
    }
}
