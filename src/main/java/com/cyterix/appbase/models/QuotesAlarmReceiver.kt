package com.cyterix.appbase.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Receives the daily quote reminder alarm (set by AlarmQuoteReminder), sets it again for the next
 * day, and shows a quote of the day notification unless the user has turned notifications off.
 */
class QuotesAlarmReceiver : BroadcastReceiver() {
    private val TAG = this::class.simpleName!!

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d(TAG, "On Receive quote reminder alarm")
        // The alarm is one-shot: set the next day's before anything else
        AlarmQuoteReminder(context).schedule()
        // Turning notifications off does not stop the daily alarm; only the notification is
        // skipped.
        if (!SharedPrefStorage.getIsNotificationEnabled(context)) return
        // goAsync keeps the broadcast alive during the Room read; finish sits in finally so it
        // always runs, even when the read throws.
        val pendingResult = goAsync()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Without a quote for the notification, nothing is shown.
                val quote = AppRoomDatabase.getDatabase(context)?.quotesDAO()?.getNotificationData()
                if (quote != null) {
                    // Null overrides: the quote's own text, title and the app icon.
                    QuoteNotificationHandler(context, null, null, null, null).showNotification(quote.qID, null)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
