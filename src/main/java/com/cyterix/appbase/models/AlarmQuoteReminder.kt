/*
 * Schedules the quote reminder alarm for the daily reminder time kept in SharedPrefStorage.
 */
package com.cyterix.appbase.models

import android.content.Context

import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.dailytask.AlarmSchedulerBase

class AlarmQuoteReminder(_context: Context) :
        AlarmSchedulerBase(_context) {
    /**
     * Request id passed to the base scheduler together with QuotesAlarmReceiver.
     */
    private val REQ_ID_ALARM = 298

    override fun schedule() {
        super.schedule(SharedPrefStorage.getDailyReminderTime(context), QuotesAlarmReceiver::class.java, REQ_ID_ALARM)
    }
}
