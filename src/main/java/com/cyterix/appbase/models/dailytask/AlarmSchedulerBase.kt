/*
 * Sets a one-shot wake-up alarm that broadcasts to a given receiver class at the next occurrence
 * of a minute of day. The request code and intent identify the alarm, so calling again with the
 * same pair replaces the earlier one. Subclasses supply the time, receiver and code through
 * schedule().
 */
package com.cyterix.appbase.models.dailytask

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.cyterix.common.logging.Logger

import java.util.Calendar

abstract class AlarmSchedulerBase(
    val context: Context,
) {
    private val TAG = "AlarmSchedulerBase"

    abstract fun schedule()

    fun schedule(
        timeMinutesOfDay: Int,
        cls: Class<*>,
        reqID: Int,
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, cls)
        var pendingIntent: PendingIntent?
        pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code and intent.
                // FLAG_IMMUTABLE is required from API 31 onward.
                PendingIntent.getBroadcast(
                    context,
                    reqID,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            } else {
                PendingIntent.getBroadcast(context, reqID, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
        if (pendingIntent != null) {
            val currentTime = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            // Example: 660 gives hour 11, minute 0; 1439 gives 23:59.
            val hour = timeMinutesOfDay / 60
            val minute = timeMinutesOfDay % 60
            Logger.d(TAG, "Setting time to Hour:$hour, Minutes:$minute")
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = 0
            // If today's slot has passed, it moves to tomorrow, so the alarm never fires in the
            // past.
            if (calendar.before(currentTime)) {
                calendar.add(Calendar.HOUR_OF_DAY, 24)
            }
            val timeMillis = calendar.timeInMillis
            alarmManager.cancel(pendingIntent)
            // This is a single alarm, not a repeating one, so it must be set again after each
            // firing.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent)
        }
    }
}
