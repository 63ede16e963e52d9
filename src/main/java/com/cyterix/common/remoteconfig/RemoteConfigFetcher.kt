/*
 * Wraps the process-wide FirebaseRemoteConfig instance in a singleton built from
 * RemoteConfigInitData, which fetches on construction unless skipDefaultFetch is set. fetchConfig
 * sets a minimum fetch interval and optional XML defaults. Only when the network is available does
 * it then fetch and activate, after the settings are applied, and report to both the init listener
 * and a per-call callback. The getters read active values from the same shared instance, so they
 * return defaults or earlier values until a fetch activates.
 */
package com.cyterix.common.remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import com.cyterix.common.utils.SingletonHolder
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class RemoteConfigFetcher private constructor(private val remoteConfigInitData: RemoteConfigInitData) {
    private val instance = this

    /**
     * Default throttle: a fetch within this window of the last successful one is served from
     * Firebase's cache instead of the backend.
     */
    private val REMOTE_CONFIG_FETCH_DELAY_MINS = 30L

    init {
        if (!remoteConfigInitData.skipDefaultFetch) {
            fetchConfig(remoteConfigInitData.defaultXMLRes)
        }
    }

    /**
     * Method to fetch and activate config settings.
     */
    fun fetchConfig(defaultXMLRes: Int?, completeListener: ((success: Boolean) -> Unit)? = null, forceFetch: Boolean = false) {
        // Shadows the field so forceFetch can drop the interval to zero and always reach the
        // backend. Without it, 30 minutes becomes 1800 seconds below.
        val REMOTE_CONFIG_FETCH_DELAY_MINS = if (forceFetch) 0L else REMOTE_CONFIG_FETCH_DELAY_MINS

        Logger.d("TAGR", "Fetch interval mins = $REMOTE_CONFIG_FETCH_DELAY_MINS")

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigSettings =
                FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(REMOTE_CONFIG_FETCH_DELAY_MINS))
                        .build()
        // Settings and defaults are applied asynchronously; the fetch below starts on the thread
        // that applied the settings, once they are applied, while defaults are not awaited.
        val settingsTask = firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        defaultXMLRes?.let {
            firebaseRemoteConfig.setDefaultsAsync(it)
        }


        if (NetworkUtils.isNetworkAvailable(remoteConfigInitData.context.applicationContext)) {
            settingsTask.continueWithTask(Executor(Runnable::run)) { firebaseRemoteConfig.fetchAndActivate() }
                .addOnCompleteListener { task ->
                    try {
                        // Reading the result of a failed task throws, so a failed fetch goes to
                        // the catch block. There the init listener is not told and the callback
                        // receives false.
                        val isRemoteConfigUpdated = task.result
                        remoteConfigInitData.remoteConfigFetcherListener?.onFetchComplete(instance)
                        completeListener?.invoke(task.isSuccessful)

                        if (task.isSuccessful) {
                            Logger.d("TAGR", "Config params updated: " + task.result + " ")
                        } else {
                            Logger.d("TAGR", "Config params updated: $isRemoteConfigUpdated")
                        }
                    } catch (e: Exception) {
                        Logger.e("TAGS", "****Exception " + e.message)
                        completeListener?.invoke(false)
                    }
                }

        } else {
            // Offline, no fetch is started and the init listener is not notified, though settings
            // and defaults above were still applied.
            completeListener?.invoke(false)
        }
    }

    fun getLong(key: String): Long {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        return firebaseRemoteConfig.getLong(key)
    }

    fun getString(key: String): String {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        return firebaseRemoteConfig.getString(key)
    }

    /**
     * Reads the JSON value stored under [mainKey] and returns its [jsonItemKey] entry, or null.
     */
    fun getValueFromJson(mainKey: String, jsonItemKey: String): String? {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val mainKeyString = firebaseRemoteConfig.getString(mainKey)
        // An empty value, which is what a missing key yields, is skipped without parsing.
        if (mainKeyString.isNotEmpty()) {
            try {
                val mainKeyObject = JSONObject(mainKeyString)
                if (mainKeyObject.has(jsonItemKey)) {
                    // Non-string entries are converted with toString; for example, {"a":5} with
                    // jsonItemKey "a" returns "5".
                    return mainKeyObject.get(jsonItemKey).toString()
                }
            } catch (e: Exception) {
                // Malformed JSON is logged and falls through to return null.
                Logger.e("TAGR", e.message)
            }
        }
        return null
    }

    /**
     * context is used only for the network check, through its applicationContext.
     */
    data class RemoteConfigInitData(val context: Context,
                                    val defaultXMLRes: Int? = null,
                                    val remoteConfigFetcherListener: RemoteConfigFetcherListener? = null,
                                    val skipDefaultFetch: Boolean = false)

    /**
     * Receives the singleton after a networked fetch whose result could be read.
     */
    interface RemoteConfigFetcherListener {
        fun onFetchComplete(remoteConfigFetcher: RemoteConfigFetcher)
    }

    /**
     * standard singleton implementation with support of constructor arguments
     */
    companion object : SingletonHolder<RemoteConfigFetcher, RemoteConfigInitData>(::RemoteConfigFetcher)
}
