/*
 * Arms the daily task alarm through AlarmSchedulerBase at the minute of day from app config,
 * falling back to 660 (11:00) when that value is zero or negative, targeting
 * DailyTaskRunnerReceiver.
 */
package com.cyterix.appbase.models.dailytask

import android.content.Context

import com.cyterix.appbase.MApplication

class AlarmDailyTaskRunner(
    _context: Context,
) : AlarmSchedulerBase(_context) {

    private val REQ_ID_DAILY_TASK = 4398

    override fun schedule() {
        super.schedule(getDefaultQuoteReminderTime(context), DailyTaskRunnerReceiver::class.java, REQ_ID_DAILY_TASK)
    }

    private fun getDefaultQuoteReminderTime(context: Context): Int {
        // 11 am
        val config = MApplication.getAppConfig(context.applicationContext).quoteDailyTaskTimeMinutes
        return if (config <= 0) 11*60 else config
    }
}
