package com.cyterix.appbase.models

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** Shared waits and look-ups for the tests of the receivers, workers and notifications. */
object BackgroundTestSupport {

    /** Waits up to 10 s for the condition, running the main looper's due tasks meanwhile. */
    fun awaitUntil(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time; idle() runs only the main looper's tasks already due.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The pause lets other threads make progress between checks.
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what")
    }

    /** Room refuses the main thread. */
    fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    fun notifications(context: Context): List<Notification> =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    fun alarms(context: Context): ShadowAlarmManager =
        shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    fun alarmsFor(context: Context, receiver: Class<*>): List<ShadowAlarmManager.ScheduledAlarm> =
        alarms(context).scheduledAlarms.filter {
            // Alarms without a PendingIntent are skipped, and a match needs the saved intent's
            // component to be the receiver class, so intents without a component never match.
            it.operation != null && shadowOf(it.operation).savedIntent.component?.className == receiver.name
        }

    /**
     * The app's manifest has no WorkManager start-up provider: each test gets its own WorkManager
     * with an in-memory database, running its tasks on the calling thread.
     */
    fun useWorkManager(context: Context): WorkManagerImpl {
        // Each task runs at once on the thread that submits it.
        val direct = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        val workManager = WorkManagerImpl(context, config, WorkManagerTaskExecutor(direct), true)
        // The delegate makes this manager the one the app's code gets; ScheduledTasksTest clears
        // it again with setDelegate(null).
        WorkManagerImpl.setDelegate(workManager)
        return workManager
    }

    /** Serves each body at its path; any other path gets 404. */
    fun serve(server: MockWebServer, bodies: Map<String, String>) {
        // A dispatcher answers any number of requests in any order; the path includes the query,
        // so "/a.json?x=1" would get 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                bodies[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
    }

    /**
     * Returns the path of a temporary file that is deleted when the JVM exits.
     */
    fun jsonFile(json: String): String =
        File.createTempFile("background", ".json").apply { writeText(json); deleteOnExit() }.path
}
