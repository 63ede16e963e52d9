/*
 * Drives the app's alarm receivers and WorkManager workers under Robolectric and checks what they
 * post, store and schedule next. setUp resets the Firebase database and remote config instances.
 * tearDown clears the system properties, the WorkManager delegate and the mock server, so each
 * test starts from its own settings. Alarms are found by their receiver class and fired through
 * the shadow AlarmManager. useWorkManager runs work on the calling thread, and awaitUntil polls
 * for each result while running the main looper.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.app.Notification
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport.alarms
import com.cyterix.appbase.models.BackgroundTestSupport.alarmsFor
import com.cyterix.appbase.models.BackgroundTestSupport.awaitUntil
import com.cyterix.appbase.models.BackgroundTestSupport.background
import com.cyterix.appbase.models.BackgroundTestSupport.jsonFile
import com.cyterix.appbase.models.BackgroundTestSupport.notifications
import com.cyterix.appbase.models.BackgroundTestSupport.serve
import com.cyterix.appbase.models.BackgroundTestSupport.useWorkManager
import com.cyterix.appbase.models.dailytask.AlarmDailyTaskRunner
import com.cyterix.appbase.models.dailytask.DailyTaskRunnerReceiver
import com.cyterix.appbase.models.dailytask.wakeup.WakeUpWorkScheduler
import com.cyterix.appbase.ui.activities.ActivityMain
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.URLEncoder
import java.util.Calendar
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduledTasksTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A fresh MockWebServer for each test instance; only the patch test gives it a dispatcher.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Cleared before the reset, so the instance made after the reset has no JSON file set.
        System.clearProperty(FirebaseDatabase.SETTING_JSON_FILE)
        FirebaseDatabase.resetInstance()
        FirebaseRemoteConfig.resetInstance()
    }

    @After
    fun tearDown() {
        System.clearProperty(AppContext.PROPERTY_API_BASE)
        System.clearProperty(FirebaseRemoteConfig.SETTING_JSON_FILE)
        FirebaseRemoteConfig.resetInstance()
        // Drops this test's WorkManager, so that the next test's useWorkManager installs a new
        // one.
        WorkManagerImpl.setDelegate(null)
        server.shutdown()
    }

    /** The one-shot alarm of the receiver, at the given minutes of the day, in the next 24 hours. */
    private fun assertNextAlarm(receiver: Class<*>, minutesOfDay: Int) {
        // single() fails if the receiver has no alarm or more than one.
        val alarm = alarmsFor(app, receiver).single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        // The trigger's local time is turned into minutes of the day: 8:30 gives 8*60+30 = 510.
        assertEquals(minutesOfDay, at[Calendar.HOUR_OF_DAY] * 60 + at[Calendar.MINUTE])
        val fromNow = alarm.triggerAtTime - System.currentTimeMillis()
        // The trigger must lie in the future and at most 24 h (86,400,000 ms) away, so it is the
        // next occurrence of that time.
        assertTrue("alarm in $fromNow ms", fromNow > 0 && fromNow <= 24 * 3600 * 1000L)
    }

    private fun fireReminder() {
        // The reminder time is stored as 510 minutes before schedule runs.
        SharedPrefStorage.setDailyReminderTime(app, 8 * 60 + 30)
        AlarmQuoteReminder(app).schedule()
        // Firing sends the alarm's broadcast; idle then runs the main looper so that the receiver
        // handles it.
        alarms(app).fireAlarm(alarmsFor(app, QuotesAlarmReceiver::class.java).single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reminderAlarmPostsAQuoteNotificationAndIsSetAgain() {
        background {
            val db = AppRoomDatabase.getDatabase(app)!!
            // qrm1 makes sure at least one quote with English text is stored; the test then reads
            // back whichever quote id the notification carries.
            db.quotesDAO().addQuote(QuoteDBObject("qrm1", "{}", null, true, 0, "-1", false, false, "daily", null))
            db.quotesTextDAO().addQuoteContent(QuoteTextDBObject("qrm1", "Today", "Reminder words", "", "english", "1", null))
        }

        fireReminder()

        awaitUntil("the quote notification") { notifications(app).isNotEmpty() }
        val notification = notifications(app).single()
        // The tap intent opens ActivityMain and names the quote in its "extra.q.id" extra.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ActivityMain::class.java.name, tap.component!!.className)
        // The quote is any stored quote meant for notifications: its own text is shown.
        val quoteID = tap.getStringExtra("extra.q.id")!!
        val text = background { AppRoomDatabase.getDatabase(app)!!.quotesTextDAO().getQuotesText(quoteID) }!!
        // Only the start of the body is compared with the stored text, so more text may follow it.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(text.contentText!!))
        // Handling the alarm set it again for 8:30, its next occurrence.
        assertNextAlarm(QuotesAlarmReceiver::class.java, 8 * 60 + 30)
    }

    @Test
    fun reminderPostsNothingWhenNotificationsAreOff() {
        SharedPrefStorage.setIsNotificationEnabled(app, false)

        fireReminder()

        // There is nothing to wait for, so the test sleeps 200 ms and runs the looper before
        // checking that no notification was posted. The alarm is still renewed.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications(app).isEmpty())
        assertNextAlarm(QuotesAlarmReceiver::class.java, 8 * 60 + 30)
    }

    @Test
    fun dailyTaskReschedulesItselfAndAppliesTheServedPatch() {
        // The patch maps a table name to URL-encoded SQL statements; this one inserts the quote
        // qpatch1.
        val insert = "INSERT INTO tb_quotes (q_id, content, owner_id) VALUES ('qpatch1', '{}', '-1')"
        serve(server, mapOf("/library/patch1.json" to """{"tb_quotes":["${URLEncoder.encode(insert, "UTF-8")}"]}"""))
        System.setProperty(AppContext.PROPERTY_API_BASE, server.url("/").toString())
        // Remote config is read from a temporary JSON file. It lists the library item
        // daily_patch1, with the mock server's URL as its path and version 1.
        System.setProperty(FirebaseRemoteConfig.SETTING_JSON_FILE, jsonFile(
            """{"quotes_library":[{"item_name":"daily_patch1","path":"${server.url("/library/patch1.json")}","version":1}]}"""
        ))
        val workManager = useWorkManager(app)
        // Scheduling first creates the single DailyTaskRunnerReceiver alarm that the next line
        // fires.
        AlarmDailyTaskRunner(app).schedule()

        alarms(app).fireAlarm(alarmsFor(app, DailyTaskRunnerReceiver::class.java).single())

        val quotesDAO = AppRoomDatabase.getDatabase(app)!!.quotesDAO()
        // The insert has to land in Room, and the unique work daily_task_service has to reach
        // SUCCEEDED.
        awaitUntil("the patched quote") { background { quotesDAO.getQuoteForId("qpatch1") } != null }
        awaitUntil("the finished task") {
            workManager.getWorkInfosForUniqueWork("daily_task_service").get().single().state == WorkInfo.State.SUCCEEDED
        }
        // After the run the next daily alarm is at 11:00, and the library item is recorded as
        // processed so it is not applied again.
        assertNextAlarm(DailyTaskRunnerReceiver::class.java, 11 * 60)
        assertTrue(SharedPrefStorage.isQuotesLibraryItemProcessed(app, "daily_patch1"))
    }

    @Test
    fun wakeUpWorkerSetsBothAlarmsAgain() {
        val workManager = useWorkManager(app)
        // Enqueues the unique work wakeup_worker; at this point no reminder alarm exists yet.
        WakeUpWorkScheduler.schedule(app)
        val work = workManager.getWorkInfosForUniqueWork("wakeup_worker").get().single()
        // Held back until 15:14 and a network
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(alarmsFor(app, QuotesAlarmReceiver::class.java).isEmpty())

        // startWork starts the enqueued work directly instead of waiting for it to become due.
        workManager.startWork(work.id.toString())

        awaitUntil("both alarms") {
            alarmsFor(app, QuotesAlarmReceiver::class.java).isNotEmpty() &&
                alarmsFor(app, DailyTaskRunnerReceiver::class.java).isNotEmpty()
        }
        // The worker sets the reminder for 9:00 and the daily task for 11:00.
        assertNextAlarm(QuotesAlarmReceiver::class.java, 9 * 60)
        assertNextAlarm(DailyTaskRunnerReceiver::class.java, 11 * 60)
        // The last wakeup_worker entry is ENQUEUED again, so the worker is set to run once more.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("wakeup_worker").get().last().state)
    }
}
