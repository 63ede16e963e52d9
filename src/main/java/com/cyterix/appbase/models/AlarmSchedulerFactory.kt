/*
 * Schedules three recurring jobs in turn: the quote reminder alarm, the daily task runner alarm
 * and the wake-up work.
 */
package com.cyterix.appbase.models

import android.content.Context

import com.cyterix.appbase.models.dailytask.AlarmDailyTaskRunner
import com.cyterix.appbase.models.dailytask.wakeup.WakeUpWorkScheduler

object AlarmSchedulerFactory {

    fun scheduleAll(context: Context) {
        AlarmQuoteReminder(context).schedule()
        AlarmDailyTaskRunner(context).schedule()
        WakeUpWorkScheduler.schedule(context)
    }
}
