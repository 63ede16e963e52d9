/*
 * Models one notification history entry deserialized by Gson from the snake_case JSON keys, and
 * offers an expiry check against the current time and a decoded payload path built from params.
 */
package com.cyterix.appbase.repositories.notifcationhistory

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.utils.StringUtils
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit

class NotificationHistoryData(
    @SerializedName("notification_id")
    var notificationID: String,

    @SerializedName("expiry_seconds")
    private var expiry: String,

    @SerializedName("params")
    private var params: String,
) {
    /**
     * Expired when the expiry read via StringsHelper.toLong is strictly below the current epoch
     * seconds; for example, expiry 100 with now 150 is expired.
     */
    fun isExpired(): Boolean {
        val un = StringsHelper.toLong(expiry, 0L)
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        return un < now
    }

    @Throws(UnsupportedEncodingException::class)
    fun getURL(): String {
        return StringUtils.decode(params)
    }
}
