/*
 * Tests how MFireBaseReceiver and NotificationHandler turn push payloads into notifications or
 * stored quotes. payload() builds each message as a JSON string. The message reaches the app
 * through a receiver service built by Robolectric, or goes straight to NotificationHandler.
 * Results are checked through posted notifications, the handled-id marks in SharedPrefStorage, and
 * Room. Tests that load Firebase from a JSON file reset the instance, and tearDown clears the
 * property and resets it again for the next test.
 */
package com.cyterix.appbase.repositories

import android.app.Application
import android.app.Notification
import android.os.Bundle
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport.awaitUntil
import com.cyterix.appbase.models.BackgroundTestSupport.background
import com.cyterix.appbase.models.BackgroundTestSupport.jsonFile
import com.cyterix.appbase.models.BackgroundTestSupport.notifications
import com.cyterix.appbase.repositories.firebase.MFireBaseReceiver
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.appbase.ui.activities.ActivityMain
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty(FirebaseDatabase.SETTING_JSON_FILE)
        // Resetting here stops the next test from reading a database built from this test's file.
        FirebaseDatabase.resetInstance()
    }

    /**
     * notif_params is nested as a JSON-quoted string, not as an object. extra is appended raw, so
     * it must start with a comma. For example, payload("open", "{\"qId\":\"q7\"}") yields
     * "notif_params":"{\"qId\":\"q7\"}".
     */
    private fun payload(type: String, params: String, extra: String = "") =
        """{"notif_type":"$type","pkg_owner":"${app.packageName}","notif_params":${JSONObject.quote(params)}$extra}"""

    /**
     * Builds the service through its Robolectric lifecycle and hands it a RemoteMessage whose data
     * map holds the JSON under the key "payload".
     */
    private fun receive(payload: String) {
        val service = Robolectric.setupService(MFireBaseReceiver::class.java)
        service.onMessageReceived(RemoteMessage.Builder("sender").addData("payload", payload).build())
    }

    /**
     * savedIntent is the intent that tapping the notification's content PendingIntent would start.
     */
    private fun tapIntent(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun openMessagePostsNotificationThatOpensTheQuote() {
        // A notif_id is included so the test can wait on that id's handled mark.
        receive(payload("open", """{"qId":"q7"}""", ""","notif_id":"n-open","title":"New quote","msg":"Read it""""))

        // Marked handled once shown
        awaitUntil("the notification") { SharedPrefStorage.isNotificationHandled(app, "n-open") }
        val notification = notifications(app).single()
        assertEquals("New quote", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent)
        val tap = tapIntent(notification)
        assertEquals(ActivityMain::class.java.name, tap.component!!.className)
        // The tapped intent carries the quote id from notif_params in "extra.q.id".
        assertEquals("q7", tap.getStringExtra("extra.q.id"))
    }

    @Test
    fun downloadQuoteMessageStoresTheQuoteInRoom() {
        // The Firebase JSON holds quotes_content entry qdl1 with an english label; download_quote
        // is expected to fetch it by the qId in its params.
        System.setProperty(
            FirebaseDatabase.SETTING_JSON_FILE,
            jsonFile("""{"quotes_content":{"qdl1":{"json_content":{"theme":"plain"},"owner_id":"-1","label":{"english":"Downloaded words"}}}}""")
        )
        FirebaseDatabase.resetInstance()

        receive(payload("download_quote", """{"qId":"qdl1"}"""))

        val db = AppRoomDatabase.getDatabase(app)!!
        // Room is queried inside background {}, which returns the block's value, and the test
        // polls until the quote row appears.
        awaitUntil("the quote in Room") { background { db.quotesDAO().getQuoteForId("qdl1") } != null }
        // The english label is stored as the quote's english text.
        assertEquals("Downloaded words", background { db.quotesTextDAO().getQuotesText("qdl1", "english") }!!.contentText)
        // A download_quote message stores data and posts no notification.
        assertTrue(notifications(app).isEmpty())
    }

    @Test
    fun messagesNotForThisAppPostNothing() {
        // n-done is marked handled before any message arrives.
        SharedPrefStorage.setNotificationHandled(app, "n-done")
        fun open(extra: String) = JSONObject(payload("open", """{"qId":"q1"}""", ""","title":"T","msg":"M"$extra"""))
        // Each message differs from a postable one in a single field: an id already handled, the
        // topic "not_subscribed", or a pkg_owner overwritten to another app. Each one must be
        // dropped on its own.
        listOf(
            open(""","notif_id":"n-done""""),
            open(""","notif_topic":"not_subscribed""""),
            open("").put("pkg_owner", "other.app"),
        ).forEach { NotificationHandler(app, it).showNotification() }
        assertTrue(notifications(app).isEmpty())

        // A shown message is marked handled, so the same id comes once.
        NotificationHandler(app, open(""","notif_id":"n-once"""")).showNotification()
        NotificationHandler(app, open(""","notif_id":"n-once"""")).showNotification()
        assertEquals(1, notifications(app).size)
    }

    @Test
    fun overrideDisplayShowsTheStoredQuoteText() {
        background {
            val db = AppRoomDatabase.getDatabase(app)!!
            // Stores quote qov1 with only an english text row, "Stored words" by "Someone".
            db.quotesDAO().addQuote(QuoteDBObject("qov1", "{}", null, true, 0, "-1", false, false, null, null))
            db.quotesTextDAO().addQuoteContent(QuoteTextDBObject("qov1", "", "Stored words", "Someone", "english", "1", null))
        }
        // The quotes language is tamil, for which qov1 has no text row, so the handler must fall
        // back to the stored text.
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        // override_display asks for the stored quote to be shown, and force_title_in_override
        // keeps the message's own title.
        val message = payload("open", """{"qId":"qov1","override_display":true,"force_title_in_override":true}""",
            ""","title":"Liked your quote"""")

        // Runs in background {} because the handler reads Room to build the notification text.
        background { NotificationHandler(app, JSONObject(message)).showNotification() }

        val notification = notifications(app).single()
        assertEquals("Liked your quote", notification.extras.getString(Notification.EXTRA_TITLE))
        // No text in the quotes language: the quote's own text and author
        assertEquals("Stored words\n- Someone", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("qov1", tapIntent(notification).getStringExtra("extra.q.id"))
    }

    @Test
    fun aMessageWithANotificationPartAndAPayloadIsShownOnce() {
        // The notification part's data carries pkg_owner too, so its merged copy would pass the owner check.
        val message = RemoteMessage(Bundle().apply {
            // The gcm.n.* keys give the message a notification part with title T and body B, while
            // pkg_owner and payload sit in its data.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "T")
            putString("gcm.n.body", "B")
            putString("pkg_owner", app.packageName)
            putString("payload", payload("open", """{"qId":"q1"}""", ""","title":"Once","msg":"M""""))
        })
        // The message is delivered directly rather than through receive(), because it is more than
        // a bare payload.
        Robolectric.setupService(MFireBaseReceiver::class.java).onMessageReceived(message)

        awaitUntil("the notification") { notifications(app).isNotEmpty() }
        Thread.sleep(500) // time for a second copy to arrive
        // Exactly one notification may exist, and it must carry the payload's title "Once", never
        // T.
        assertEquals(listOf("Once"), notifications(app).map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun anImageThatFailsToDownloadLeavesATextOnlyNotification() {
        // Nothing listens on port 1; the device reports a network, so the download is tried.
        receive(payload("open", """{"qId":"q2"}""",
            ""","notif_id":"n-img","title":"Picture","msg":"Words","img":"http://127.0.0.1:1/x.png""""))

        // The test waits on the handled mark, because the failed image download must still end in
        // a shown notification.
        awaitUntil("the notification") { SharedPrefStorage.isNotificationHandled(app, "n-img") }
        val notification = notifications(app).single()
        assertEquals("Picture", notification.extras.getString(Notification.EXTRA_TITLE))
        // The notification has no picture, only the title and text.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE))
    }
}
