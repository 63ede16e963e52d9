/*
 * Drives the home screen under Robolectric against a small seeded store: two English quotes, one
 * tag label, and English as the quotes language, all set before each test. Each test starts
 * ActivityMain, acts on its views (scrolling the list, tag chips, buttons, menu rows, dialogs) and
 * then checks what it shows, which activity it starts, or what it writes to preferences, Room, the
 * cache, MediaStore or the alarm schedule. Asynchronous outcomes are awaited with waitUntil
 * instead of being asserted at once. Results of started activities are fed back through the
 * shadow's receiveResult. The WorkManager delegate set in seed is cleared in reset.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.SocialTestData
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport
import com.cyterix.appbase.models.QuotesAlarmReceiver
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.waitUntil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivityMainTest {

    /**
     * The Robolectric application, used as the context for every preference, database and intent
     * call in these tests.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun seed() {
        // Set up before anything is seeded or started; reset clears the delegate it installs.
        BackgroundTestSupport.useWorkManager(app)
        // Quotes are loaded in the stored language, so it must match the "english" texts seeded
        // next; the language test later switches it to "tamil".
        SharedPrefStorage.setQuotesLanguage(app, "english")
        app.seedQuote("q1", "love", "english" to "First quote")
        // With these seeds the home list shows q1 first and q2 at position 1, which is the order
        // the swipe tests rely on.
        app.seedQuote("q2", "life", "english" to "Second quote", views = 1)
        // Only "love" gets a label row, so it becomes the single "Love" chip that
        // aTagChipNarrowsTheQuotes taps; q1 is the only quote seeded with that tag.
        app.insert("tb_tag_details", "tag" to "love", "tag_label" to "Love", "language" to "english")
    }

    @After
    fun reset() {
        // Undoes useWorkManager from seed.
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * Starts ActivityMain with a plain intent and no extras.
     */
    private fun home() = startHome(Intent(app, ActivityMain::class.java))

    @Test
    fun swipingShowsTheNextQuote() {
        val main = home()
        assertEquals("First quote", shownQuoteText(main))
        // Position 1 is q2; the scroll finishes asynchronously, so the new text is awaited rather
        // than asserted.
        main.findViewById<RecyclerView>(R.id.recyclerContent).smoothScrollToPosition(1)
        waitUntil { shownQuoteText(main) == "Second quote" }
    }

    @Test
    fun onceTheUserHasRatedTheRatePromptStaysAway() {
        // The done flag is set together with a rater count of 11, so the test shows that the flag
        // alone keeps the prompt away after a swipe.
        SharedPrefStorage.setAppRatingDone(app, true)
        SharedPrefStorage.setAppRaterCount(app, 11)
        val main = home()
        main.findViewById<RecyclerView>(R.id.recyclerContent).smoothScrollToPosition(1)
        waitUntil { shownQuoteText(main) == "Second quote" }
        // Advances the main looper 50 times by 20 ms (1 s of looper time), sleeping 10 ms each
        // time so background work can post back, giving any delayed prompt time to appear before
        // checking that no dialog was shown.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun openingFromACommentNotificationShowsTheQuotesWithoutACrash() {
        // The list observer runs in a coroutine, whose failures go to the uncaught handler, not to the test.
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects failures instead of letting them go unnoticed; the finally block puts the
        // previous handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // The open_comments extra is passed as the string "true".
            val main = startHome(Intent(app, ActivityMain::class.java).putExtra("open_comments", "true"))
            assertEquals("First quote", shownQuoteText(main))
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun aTagChipNarrowsTheQuotes() {
        val main = home()
        val chips = main.findViewById<LinearLayout>(R.id.tagsContainerHolder)
        // Chips appear only after the tags load, so the test waits for at least one.
        waitUntil { chips.childCount > 0 }
        val chip = chips.getChildAt(0) as TextView
        assertEquals("Love", chip.text.toString())
        chip.performClick()
        // Tapping "Love" leaves only q1, the one quote seeded with that tag.
        waitUntil { main.getArrData().map { it.q_id } == listOf("q1") }
        // The chosen chip, tapped again, brings back every quote.
        waitUntil { (chips.getChildAt(0) as TextView).background != null }
        // The wait above ensures the chip shows its chosen state before this second tap.
        chips.getChildAt(0).performClick()
        // Both q1 and q2 come back.
        waitUntil { main.getArrData().size == 2 }
    }

    @Test
    fun likingAsksToSignInFirstThenStoresAndCountsTheLike() {
        SocialTestData.seed(app)
        SharedPrefStorage.setProfileName(app, "Ann")
        val main = home()
        // No user is signed in yet, so the like button starts ActivitySignInHolder for a result
        // instead of recording a like.
        main.findViewById<View>(R.id.btnFavNormal).performClick()
        val signIn = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivitySignInHolder::class.java.name, signIn.intent.component!!.className)

        // The holder is built from the intent main started, so its result can later be routed back
        // to main with the same intent.
        val holder = Robolectric.buildActivity(ActivitySignInHolder::class.java, signIn.intent).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSignInToContinue).performClick()
        val ui = shadowOf(holder).nextStartedActivityForResult
        // Returns a successful sign-in for user "u1" to the holder, as the sign-in screen would.
        shadowOf(holder).receiveResult(ui.intent, Activity.RESULT_OK, SocialTestData.signInResult(ui.intent, "u1"))
        // Allows up to 20000 ms; the holder must both finish and have stored "u1" as the signed-in
        // user.
        waitUntil(20000) { holder.isFinishing && AppSharedPref.signedInUserID.get(app) == "u1" }
        assertEquals(Activity.RESULT_OK, shadowOf(holder).resultCode)
        // Tells main the sign-in succeeded, after which it shows the like count for the signed-in
        // user.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null)

        val count = main.findViewById<TextView>(R.id.tvLikesCount)
        // A visible count of "0" shows that the like state has loaded.
        waitUntil { count.text.toString() == "0" && count.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.btnFavNormal).performClick()
        // The count reads "1" right after the tap, before the like row is confirmed in the
        // database below.
        assertEquals("1", count.text.toString())
        waitUntil {
            // The Room query runs through SocialTestData.background, off the main thread.
            SocialTestData.background { AppRoomDatabase.getDatabase(app)!!.likesDAO().getContentLikedUsers("q1", "-") }
                .map { it.userID } == listOf("u1")
        }
    }

    @Test
    fun sharingWritesTheImageAndSendsIt() {
        val main = home()
        main.findViewById<View>(R.id.btnShare).performClick()
        // The image is written before the chooser starts, so the test waits for any started
        // activity.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The ACTION_SEND intent travels inside the chooser under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI's last path segment must name a non-empty file under cacheDir/images.
        assertTrue(File(File(app.cacheDir, "images"), image.lastPathSegment!!).length() > 0)
    }

    @Test
    fun downloadSavesThePictureToDownloadsAndSaysSo() {
        val main = home()
        main.findViewById<View>(R.id.btnQuoteDownload).performClick()
        waitUntil {
            // The completion snackbar text is the signal that the download finished.
            main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() ==
                app.getString(R.string.more_downloading_complete)
        }
        // A row in MediaStore Downloads whose display name starts with "quote_" shows that the
        // picture was stored there.
        app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
            null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertTrue(it.getString(0).startsWith("quote_"))
        }
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        val main = home()
        // Each button is clicked in map order and followed by one nextStartedActivity, which takes
        // that launch off the queue, so each check sees only its own button's screen.
        mapOf(
            R.id.btnQuoteEdit to ActivityQuoteEditor::class.java,
            R.id.btnQuoteCreateNew to ActivityQuotesTemplate::class.java,
            R.id.btnMyList to ActivityMyQuotes::class.java,
            R.id.ivProfile to ActivityProfileNew::class.java,
            R.id.btnCategories to ActivityCategories::class.java,
        ).forEach { (button, screen) ->
            main.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    /**
     * Opens the menu and clicks the first row whose tvLabel equals the given string resource;
     * first() throws if no row matches.
     */
    private fun openMenuItem(main: ActivityMain, label: Int) {
        main.findViewById<View>(R.id.btnMenu).performClick()
        val rows = main.findViewById<LinearLayout>(R.id.menuContainer)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvLabel).text.toString() == app.getString(label) }
            .performClick()
    }

    @Test
    fun anotherLanguageChosenFromTheMenuReloadsTheQuotesInIt() {
        // Only q1 gets a Tamil text, so after the switch the shown quote must be that text.
        app.insert("tb_quotes_text", "q_id" to "q1", "text" to "முதல் மேற்கோள்", "language" to "tamil")
        val main = home()
        openMenuItem(main, R.string.profile_menu_item_language)
        val language = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityLanguage::class.java.name, language.intent.component!!.className)
        // The language screen stores the choice.
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        // Returning RESULT_OK makes main reload its quotes in the language now stored.
        shadowOf(main).receiveResult(language.intent, Activity.RESULT_OK, null)
        waitUntil { shownQuoteText(main) == "முதல் மேற்கோள்" }
    }

    @Test
    fun menuReminderTimeIsStoredAndTheAlarmSet() {
        val main = home()
        openMenuItem(main, R.string.profile_menu_item_daily_quotes)
        // The time picker is added as a fragment tagged "Datepickerdialog".
        waitUntil { main.supportFragmentManager.findFragmentByTag("Datepickerdialog") != null }
        val picker = main.supportFragmentManager.findFragmentByTag("Datepickerdialog") as TimePickerDialog
        // Calls the picker's listener directly with 7:45 and 0 seconds, as a user's choice would.
        picker.onTimeSetListener.onTimeSet(picker, 7, 45, 0)

        // Stored as minutes since midnight: 7 * 60 + 45 = 465.
        assertEquals(7 * 60 + 45, SharedPrefStorage.getDailyReminderTime(app))
        // single() also asserts that exactly one alarm for QuotesAlarmReceiver is scheduled.
        val alarm = BackgroundTestSupport.alarmsFor(app, QuotesAlarmReceiver::class.java).single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at[Calendar.HOUR_OF_DAY])
        assertEquals(45, at[Calendar.MINUTE])
    }

    @Test
    fun aNewerVersionInRemoteConfigShowsTheUpdateDialog() {
        // The temp file gives latest_version_code 1000, well above the installed version of 1 set
        // below, so the update dialog is expected.
        val values = File.createTempFile("remote_config", ".json").apply { writeText("""{"latest_version_code": 1000}""") }
        System.setProperty(FirebaseRemoteConfig.SETTING_JSON_FILE, values.path)
        FirebaseRemoteConfig.resetInstance()
        try {
            // The installed version.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1
            home()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(app.getString(R.string.upgrade_d_title), dialog.findViewById<TextView>(R.id.cDialogTitle).text.toString())
        } finally {
            // Clears the property and resets the instance even if an assertion fails, so later
            // tests do not see the high version.
            System.clearProperty(FirebaseRemoteConfig.SETTING_JSON_FILE)
            FirebaseRemoteConfig.resetInstance()
        }
    }
}
