/*
 * One scheduled notification: a UTC time in milliseconds plus an optional quote ID.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class NotificationScheduleData(
    @SerializedName("time_utc_ms")
    var timeUTCMillis: Long,
    @SerializedName("q_id")
    var quoteID: String?
)
