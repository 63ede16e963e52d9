// Stand-in for FirebaseRemoteConfig of Firebase Remote Config (not served). Defaults come from the
// app's XML resource (<defaultsMap><entry><key/><value/></entry>...); a fetch reads the JSON object
// in the file that the system property "stubs.firebase.remoteconfig.json" names (unset: the
// service has no values) and activates its values. Work is done at once; the answers are the
// served play-services-tasks Tasks.
package com.google.firebase.remoteconfig

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.annotation.XmlRes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var minimumFetchIntervalInSeconds = DEFAULT_FETCH_INTERVAL_SECONDS
    private var lastFetchTime = 0L

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds
        return Tasks.forResult(null)
    }

    @Synchronized
    fun setDefaultsAsync(@XmlRes resourceId: Int): Task<Void> {
        return try {
            defaults.putAll(readDefaults(applicationContext(), resourceId))
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    /**
     * Reads the values file and makes its values the active ones. Within the minimum fetch
     * interval of the last fetch nothing is read. The task's result tells whether the active
     * values changed; a file that can't be read fails the task.
     */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        if (lastFetchTime != 0L && now - lastFetchTime < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(false)
        }
        return try {
            val fetched = readValues()
            lastFetchTime = now
            val changed = fetched != active
            active.clear()
            active.putAll(fetched)
            Tasks.forResult(changed)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    /** The active value, else the default, else "". */
    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    /** The active value as a number, else the default as a number, else 0. */
    @Synchronized
    fun getLong(key: String): Long =
        active[key]?.trim()?.toLongOrNull() ?: defaults[key]?.trim()?.toLongOrNull() ?: 0L

    private fun readValues(): Map<String, String> {
        val path = System.getProperty(SETTING_JSON_FILE)
        if (path.isNullOrEmpty()) return emptyMap()
        val json = JSONObject(File(path).readText())
        val values = HashMap<String, String>()
        json.keys().forEach { key -> values[key] = json.get(key).toString() }
        return values
    }

    private fun readDefaults(context: Context, resourceId: Int): Map<String, String> {
        val values = HashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        if (tag == "entry") {
                            key = null
                            value = null
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry" && !key.isNullOrEmpty()) values[key] = value ?: ""
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        return values
    }

    companion object {
        /** Path of the JSON file whose values a fetch activates. */
        const val SETTING_JSON_FILE = "stubs.firebase.remoteconfig.json"

        private const val DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L

        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig =
            instance ?: FirebaseRemoteConfig().also { instance = it }

        /** Drops defaults and active values, so the next getInstance() starts empty. */
        @VisibleForTesting
        @JvmStatic
        @Synchronized
        fun resetInstance() {
            instance = null
        }

        /** getInstance() takes no context, so the running application is asked for. */
        private fun applicationContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
                ?: throw IllegalStateException("No application is running")
    }
}
