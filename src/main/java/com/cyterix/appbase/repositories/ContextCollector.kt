/*
 * Gathers device and app details into a flat string map and passes the Firebase messaging token to
 * UserInfoClient. getAttributes combines the package, SDK level, current and stored previous app
 * version, manufacturer, time zone, store resource and a UTC timestamp from getTime. sendPushToken
 * requests the token asynchronously. Only when that succeeds does it start an IO coroutine to
 * store the token.
 */
package com.cyterix.appbase.repositories

import android.content.Context
import android.os.Build

import com.google.firebase.messaging.FirebaseMessaging
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.StringUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ContextCollector {

    private const val TAG = "ContextCollector"
    fun getAttributes(context: Context): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()

        map["pkg"] = context.packageName
        map["os"] = Build.VERSION.SDK_INT.toString()
        map["app_version"] = StringUtils.getAppVersion(context)
        // The stored app version is read as a long and converted to text, so the map holds only
        // strings.
        map["prev_version"] = SharedPrefStorage.getAppVersionLong(context).toString()
        map["manufacturer"] = Build.MANUFACTURER
        map["time_zone"] = getTimeZone()
        map["store"] = context.resources.getString(R.string.store)
        map["time"] = getTime()

        return map

    }

    private fun getTimeZone(): String {
        val timeZone = TimeZone.getDefault()
        return timeZone.id
    }

    fun getTime(): String {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        // Formatting in UTC makes the literal Z appended below a correct UTC marker, giving text
        // shaped like yyyy-MM-ddTHH:mm:ss.SSSZ.
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date(System.currentTimeMillis())) + "Z"
    }

    fun sendPushToken(context: Context) {
        FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Logger.e(TAG,"Fetching FCM registration token failed ${task.exception}")
                        return@addOnCompleteListener
                    }

                    val token: String? = task.result
                    Logger.d(TAG,"token received")
                    // A null token is skipped. The update runs in an IO coroutine rather than on
                    // the listener's thread.
                    token?.let {
                        GlobalScope.launch(Dispatchers.IO) {
                            UserInfoClient(context).updatePushToken(it)
                        }
                    }
                }

    }
}
