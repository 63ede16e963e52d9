/*
 * Checks which library quotes QuotesProvider lists for a tag and which text it picks for each
 * quote. addQuote writes one quote row and one text row per language pair, and is run inside
 * background. The provider is created after the rows are written, and it delivers its result on
 * liveQuotesTagsList once a tag is set. The preferred quotes language is tamil, so English text is
 * the fallback.
 */
package com.cyterix.appbase.models

import android.app.Application
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuotesProviderTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    /**
     * hidden goes in as the eighth QuoteDBObject argument and the tags as the last. Each pair is
     * language to text.
     */
    private fun addQuote(id: String, content: String, tags: String, vararg texts: Pair<String, String>, hidden: Boolean = false) {
        val db = AppRoomDatabase.getDatabase(app)!!
        db.quotesDAO().addQuote(QuoteDBObject(id, content, null, true, 0, "-1", false, hidden, null, tags))
        texts.forEach { (language, text) ->
            db.quotesTextDAO().addQuoteContent(QuoteTextDBObject(id, null, text, null, language, "1", null))
        }
    }

    @Test
    fun tagAndLanguageSelectTheLibraryQuotes() {
        background {
            // tg2's "ztagged" only contains ztag, tg3 has Hindi text alone, and tg5 is hidden, so
            // those three are left out. tg1 lists ztag first and tg6 lists it second.
            addQuote("tg1", """{"bg_image":"http://img/1.png"}""", "ztag,life", "english" to "One")
            addQuote("tg2", "{}", "ztagged", "english" to "Two")
            addQuote("tg3", "{}", "ztag", "hindi" to "Teen")
            addQuote("tg4", "{}", "ztag", "english" to "Four", "tamil" to "Naangu")
            addQuote("tg5", "{}", "ztag", "english" to "Five", hidden = true)
            addQuote("tg6", "id_tg1", "life,ztag", "english" to "Six")
        }
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        val provider = QuotesProvider(app)

        provider.setSelectedTag("ztag")
        // associateBy keys the result by q_id, so the key set shows exactly which quotes were
        // selected.
        val quotes = provider.liveQuotesTagsList.await().associateBy { it.q_id }

        // Exact tag only, not hidden, and with text in the quotes language or in English.
        assertEquals(setOf("tg1", "tg4", "tg6"), quotes.keys)
        // tg4 has both Tamil and English text and the Tamil text is shown; tg1 has only English
        // and shows that.
        assertEquals("Naangu", quotes.getValue("tg4").quoteText)
        assertEquals("One", quotes.getValue("tg1").quoteText)
        // The tags come back split on the comma, in the order they were stored.
        assertEquals(listOf("ztag", "life"), quotes.getValue("tg1").arrTags!!.map { it.tag })
        // "id_" content stands for the referenced quote's layout, with the quote's own text.
        assertEquals("http://img/1.png", quotes.getValue("tg6").bgImage)
        assertEquals("Six", quotes.getValue("tg6").quoteText)
        // A quote asked for by id shows whatever text it has.
        assertNotNull(background { QuotesProvider.getQuoteDataFromID(app, "tg3") })
    }
}
