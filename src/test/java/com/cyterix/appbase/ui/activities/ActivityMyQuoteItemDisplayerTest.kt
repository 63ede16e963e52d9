/*
 * Robolectric tests of ActivityMyQuoteItemDisplayer opened on one of the user's own quotes.
 * openMyQuote inserts the rows, starts the screen with the quote id and waits until its
 * QuotesProvider has loaded the text. The tests then check that one tap shows the tools, and that
 * Edit starts the editor and passes its result on through ActivityMyQuotes.IS_QUOTE_EDITED.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.cyterix.appbase.R
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityMyQuoteItemDisplayerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** One of my quotes, opened and loaded. */
    private fun openMyQuote(): ActivityMyQuoteItemDisplayer {
        // owner_id is OWNER_ID_MY_QUOTES and hidden is 0, so the screen treats the quote as the
        // user's own and shows it.
        app.insert("tb_quotes", "q_id" to "mine7", "content" to "{}", "hidden" to 0,
            "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES)
        app.insert("tb_quotes_text", "q_id" to "mine7", "text" to "Seven", "language" to "english")
        val intent = Intent(app, ActivityMyQuoteItemDisplayer::class.java).putExtra("quote.id", "mine7")
        val item = Robolectric.buildActivity(ActivityMyQuoteItemDisplayer::class.java, intent).setup().get()
        // A ViewModelProvider on the activity returns the same QuotesProvider the screen uses, so
        // its live data shows when loading has finished.
        val provider = ViewModelProvider(item)[QuotesProvider::class.java]
        waitUntil { provider.liveQuoteData.value?.quoteText == "Seven" }
        return item
    }

    @Test
    fun oneTapShowsTheToolsWithEditAndDelete() {
        val item = openMyQuote()
        item.findViewById<View>(R.id.quoteView).performClick()
        // The test keeps waiting until the tools panel and both buttons are visible together.
        waitUntil { listOf(R.id.quoteTools, R.id.btnQuoteEdit, R.id.btnDeleteQuote).all { item.findViewById<View>(it).visibility == View.VISIBLE } }
    }

    @Test
    fun editOpensTheEditorOnThisQuoteAndASavedEditMarksTheList() {
        val item = openMyQuote()
        item.findViewById<View>(R.id.btnQuoteEdit).performClick()
        // The editor is started for a result, so its request code and extras can be checked here.
        val editor = shadowOf(item).nextStartedActivityForResult
        assertEquals(ActivityQuoteEditor.REQ_CODE_ACTIVITY_QUOTE_EDIT, editor.requestCode)
        assertEquals("mine7", editor.intent.getStringExtra("quote.id"))
        // The default value passed here is false, so this passes only if the intent explicitly
        // asks to edit the existing quote.
        assertTrue(editor.intent.getBooleanExtra("quote.edit", false))

        // The static flag is cleared first, so the assertion proves that this result set it.
        ActivityMyQuotes.IS_QUOTE_EDITED = false
        // Feeds the editor's RESULT_OK with is.quote.edited true back into the item screen.
        shadowOf(item).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("is.quote.edited", true))
        assertTrue(ActivityMyQuotes.IS_QUOTE_EDITED)
    }
}
