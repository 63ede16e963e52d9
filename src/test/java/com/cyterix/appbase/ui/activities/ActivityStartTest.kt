/*
 * Drives the launcher flow end to end under Robolectric: a first launch asks for a language, a
 * later launch goes straight home, and an empty store fills from the realtime database. The
 * top-level helpers are shared by the tests: seedQuote writes rows, launch starts ActivityStart
 * and captures its next intent, and startHome opens that intent and waits for a quote. Each test
 * restores the intro quote list in the shared app config and clears the WorkManager delegate
 * afterwards.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.SocialTestData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.BackgroundTestSupport
import com.cyterix.appbase.ui.adapters.LanguageAdapter
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.views.QuoteToolListenerImpl
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.appbase.ui.waitUntil
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Seeds a library quote with its texts by language; tags as a comma list; fewer views come first. */
fun Application.seedQuote(id: String, tags: String?, vararg texts: Pair<String, String>, views: Int = 0) {
    insert("tb_quotes", "q_id" to id, "content" to "{}", "is_ready" to 1, "views" to views, "hidden" to 0,
        "owner_id" to "-1", "tags" to tags)
    // Each pair becomes its own text row under the same q_id. For example, "kind" in the first
    // test gets one english row and one tamil row.
    texts.forEach { (language, text) -> insert("tb_quotes_text", "q_id" to id, "text" to text, "language" to language) }
}

/** Starts ActivityStart as the launcher does; returns it and the intent it starts next. */
fun Application.launch(): Pair<ActivityController<ActivityStart>, Intent> {
    // setup() runs the activity through create, start and resume, so whatever ActivityStart
    // launches on startup is already queued on its shadow.
    val start = Robolectric.buildActivity(ActivityStart::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(this, ActivityStart::class.java)).setup()
    // nextStartedActivity takes the oldest queued intent off the shadow's list. A later call on
    // the same activity therefore returns the intent started after this one.
    return start to shadowOf(start.get()).nextStartedActivity
}

/** The home screen of the started intent, once its first quote is selected. */
fun startHome(intent: Intent): ActivityMain {
    val main = Robolectric.buildActivity(ActivityMain::class.java, intent).setup().get()
    // The first quote is selected asynchronously, so the page is only ready once shownQuoteText
    // stops returning null.
    waitUntil { shownQuoteText(main) != null }
    return main
}

/** The text of the quote on the selected page. */
fun shownQuoteText(main: ActivityMain): String? {
    val tools = main.findViewById<QuoteToolsView>(R.id.quoteTools).quoteToolsListener as QuoteToolListenerImpl
    // A previous-selected position below zero means no page has been selected yet, and that is
    // reported as null.
    return if (tools.getPrevSelectedItemPos() < 0) null else tools.getCurrentData()?.quoteText
}

@RunWith(RobolectricTestRunner::class)
class ActivityStartTest {

    /**
     * A fresh instance is built for each test, so introQuotes holds the config's list as it was
     * before that test changed it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = MApplication.getAppConfig(app)
    private val introQuotes = config.arrIntroQuotes

    @Before
    fun useWorkManager() {
        BackgroundTestSupport.useWorkManager(app)
    }

    @After
    fun restore() {
        // The second test replaces arrIntroQuotes on the shared config, so the saved list is put
        // back here.
        config.arrIntroQuotes = introQuotes
        // This clears the delegate that useWorkManager installed, so the next test does not
        // inherit it.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun firstLaunchAsksTheLanguageAndShowsItsQuotes() {
        app.seedQuote("kind", null, "english" to "Be kind", "tamil" to "அன்பாக இரு")
        val (start, next) = app.launch()
        // No language is stored yet, so ActivityStart sends the user to the language screen
        // instead of home.
        assertEquals(ActivityLanguage::class.java.name, next.component!!.className)

        val language = Robolectric.buildActivity(ActivityLanguage::class.java, next).setup().get()
        val grid = language.findViewById<RecyclerView>(R.id.recyclerLanguage)
        // On a first launch there is nothing to go back to, so the back button is hidden.
        assertEquals(View.INVISIBLE, language.findViewById<View>(R.id.btnBackLanguage).visibility)
        grid.rowAt(1).itemView.performClick()
        // The click on the second row is handled asynchronously, so the test waits until the
        // adapter records "tamil" as selected.
        waitUntil { (grid.adapter as LanguageAdapter).selectedLanguage == "tamil" }
        language.findViewById<View>(R.id.btnLanguageSelect).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(language).resultCode)
        assertEquals("tamil", SharedPrefStorage.getQuotesLanguage(app))

        // Back on the launcher screen, it goes on to the home screen.
        start.pause().stop().restart().resume()
        // After the restart, the next intent ActivityStart queues is the home screen.
        val main = startHome(shadowOf(start.get()).nextStartedActivity)
        // The quote seeded in both languages is shown in the language that was just chosen.
        waitUntil { shownQuoteText(main) == "அன்பாக இரு" }
    }

    @Test
    fun laterLaunchGoesHomeWithTheIntroQuoteFirst() {
        // A stored language makes this a later launch, so the language screen is skipped.
        SharedPrefStorage.setQuotesLanguage(app, "english")
        config.arrIntroQuotes = arrayListOf("intro1")
        app.seedQuote("lib1", null, "english" to "Library quote")
        // Both quotes have zero views. Only the intro list puts "intro1" ahead of the library
        // quote.
        app.seedQuote("intro1", null, "english" to "Welcome")

        val (start, next) = app.launch()
        assertEquals(ActivityMain::class.java.name, next.component!!.className)
        // ActivityStart finishes once it has handed off to the home screen.
        assertEquals(true, start.get().isFinishing)
        assertEquals("Welcome", shownQuoteText(startHome(next)))
    }

    @Test
    fun withNothingStoredTheHomeScreenShowsAllTheDownloadedQuotes() {
        SharedPrefStorage.setQuotesLanguage(app, "english")
        val ids = (1..8).map { "dl$it" }
        val database = FirebaseDatabase.getInstance()
        // Fewer views come first.
        ids.forEachIndexed { views, id ->
            SocialTestData.server(app).child("app_ids/$id").setValue(true)
            database.getReference(app.getString(R.string.realtime_database_quote_content_group)).child(id).setValue(mapOf(
                "json_content" to mapOf("bg_color" to "#000000"), "owner_id" to "-1", "views" to views, "label" to mapOf("english" to "Downloaded $id")))
        }

        val main = startHome(app.launch().second)
        // dl1 has the fewest views, 0, so it is the first page.
        assertEquals("Downloaded dl1", shownQuoteText(main))
        // All eight downloads are listed, in ascending view order, which is the same order as ids.
        assertEquals(ids, main.getArrData().map { it.q_id })
    }
}
