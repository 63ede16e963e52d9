/*
 * Checks that NotificationHistoryFetcher reads history entries from a Firebase database loaded
 * from a local JSON file and skips expired and already-handled ones. It downloads only the live
 * entry's payload from a mock server and posts that payload as a notification. System properties
 * point the app's API base and Firebase at test values. tearDown clears them, resets the Firebase
 * instance and stops the server, so no test inherits another's setup.
 */
package com.cyterix.appbase.repositories

import android.app.Application
import android.app.Notification
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport.awaitUntil
import com.cyterix.appbase.models.BackgroundTestSupport.jsonFile
import com.cyterix.appbase.models.BackgroundTestSupport.notifications
import com.cyterix.appbase.models.BackgroundTestSupport.serve
import com.cyterix.appbase.repositories.notifcationhistory.NotificationHistoryFetcher
import com.cyterix.common.concurrent.AppCoroutineHelper
import com.google.firebase.database.FirebaseDatabase
import java.net.URLEncoder
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationHistoryFetcherTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own server, which tearDown shuts down.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(FirebaseDatabase.SETTING_JSON_FILE)
        System.clearProperty(AppContext.PROPERTY_API_BASE)
        // Without this reset, a later test would reuse a database built from this test's JSON
        // file.
        FirebaseDatabase.resetInstance()
        server.shutdown()
    }

    /**
     * Builds one history record: expiry_seconds is an epoch time in seconds written as a string,
     * and params holds the URL-encoded address of that entry's payload. For example,
     * entry("h-live", now + 3600) points at /history/h-live.json and expires in an hour.
     */
    private fun entry(id: String, expirySeconds: Long) =
        """{"notification_id":"$id","expiry_seconds":"$expirySeconds","params":"${URLEncoder.encode(server.url("/history/$id.json").toString(), "UTF-8")}"}"""

    @Test
    fun onlyLiveUnhandledEntriesAreFetchedAndShown() {
        // pkg_owner is this app's package, so the payload passes the owner check that
        // NotificationHandler applies.
        val payload = """{"notif_id":"h-live","pkg_owner":"${app.packageName}","title":"Missed quote","msg":"Here"}"""
        serve(server, mapOf("/history/h-live.json" to payload))
        System.setProperty(AppContext.PROPERTY_API_BASE, server.url("/").toString())
        // Seconds, to match expiry_seconds: now - 60 has already passed, while now + 3600 is still
        // an hour away.
        val now = System.currentTimeMillis() / 1000
        System.setProperty(FirebaseDatabase.SETTING_JSON_FILE, jsonFile(
            """{"quotes_app":{"Notification_History":{
              "a":${entry("h-expired", now - 60)},
              "b":${entry("h-handled", now + 3600)},
              "c":${entry("h-live", now + 3600)}}}}"""
        ))
        // The reset comes after the property is set, so the fetcher's database loads this JSON.
        FirebaseDatabase.resetInstance()
        // h-handled is live but already marked handled, so it must be skipped without a request.
        SharedPrefStorage.setNotificationHandled(app, "h-handled")

        // Downloads and posting continue off the calling thread, so the test waits below before it
        // asserts anything.
        NotificationHistoryFetcher(app).fetch()

        awaitUntil("the missed notification") { notifications(app).isNotEmpty() }
        // The downloads queue behind the fetch on the same single thread: wait for them all.
        repeat(2) { runBlocking { AppCoroutineHelper.singleThreadScope.launch { }.join() } }
        // requestCount is read only after the waits, so this list holds every request that was
        // made; only the live entry's payload may appear.
        assertEquals(listOf("/history/h-live.json"), List(server.requestCount) { server.takeRequest().path })
        // single() also fails if the live entry was posted more than once.
        assertEquals("Missed quote", notifications(app).single().extras.getString(Notification.EXTRA_TITLE))
    }
}
