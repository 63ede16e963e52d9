package com.cyterix.appbase.repositories

import android.content.Context
import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.common.logging.Logger
import com.cyterix.common.remoteconfig.RemoteConfigFetcher
import org.json.JSONObject

/**
 * The app's remote settings, read through RemoteConfigFetcher. A fetch runs only while the values
 * are marked stale (the daily task marks them); nested values already read are cached until the
 * next successful fetch.
 */
object RemoteAppInfoFetcher {
    private const val TAG = "RemoteAppInfoFetcher"

    private fun getFetcher(context: Context): RemoteConfigFetcher =
        RemoteConfigFetcher.getInstance(
            RemoteConfigFetcher.RemoteConfigInitData(
                context.applicationContext,
                R.xml.remote_config_defaults,
                skipDefaultFetch = true
            )
        )

    fun fetchConfig(context: Context, onComplete: () -> Unit) {
        // Not stale: the callback runs at once with the values fetched before.
        if (!AppSharedPref.isRemoteConfigStale.get(context)) {
            onComplete()
            return
        }
        // Forced, since this point is reached only when the values are marked stale.
        getFetcher(context).fetchConfig(R.xml.remote_config_defaults, { success ->
            Logger.d(TAG, "Remote config fetched, success = $success")
            if (success) {
                // Only a successful fetch clears the stale mark and empties the nested cache; a
                // failed one is tried again next time.
                AppSharedPref.isRemoteConfigStale.set(context, false)
                AppSharedPref.remoteAppInfoCache.set(context, "{}")
            }
            // Called after success and failure alike.
            onComplete()
        }, forceFetch = true)
    }

    /**
     * An unset or empty value gives the default.
     */
    fun getConfigValue(context: Context, key: String, default: String): String {
        val value = getFetcher(context).getString(key)
        // An empty remote value and an unset one both give the default.
        return if (value.isEmpty()) default else value
    }

    /**
     * The value under innerKey of the JSON object stored under outerKey, or null.
     */
    fun getNestedInnerValue(context: Context, outerKey: String, innerKey: String): String? {
        // An unreadable cache starts over as an empty object.
        val cache = try {
            JSONObject(AppSharedPref.remoteAppInfoCache.get(context))
        } catch (e: Exception) {
            JSONObject()
        }
        // The outer value is read once and cached as its raw string; later calls parse the cached
        // copy.
        if (!cache.has(outerKey)) {
            cache.put(outerKey, getFetcher(context).getString(outerKey))
            AppSharedPref.remoteAppInfoCache.set(context, cache.toString())
        }
        return try {
            // Example: outerKey "a" holding {"b":1} gives "1" for innerKey "b"; an outer value
            // that is not a JSON object gives null.
            val inner = JSONObject(cache.getString(outerKey))
            if (inner.has(innerKey)) inner.get(innerKey).toString() else null
        } catch (e: Exception) {
            null
        }
    }
}
