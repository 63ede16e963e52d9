/*
 * Robolectric test linking ActivityMyQuotes and ActivityMyQuoteItemDisplayer. The list opens a
 * quote in the item screen for a result. The item screen, built from that same intent, deletes the
 * quote through its confirm dialog. Once the result is delivered, the list must show only the
 * remaining quote.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.adapters.MyQuotesAdapter
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivityMyQuotesTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun openedQuoteDeletedInItsScreenLeavesTheList() {
        // views is set to the index (mine1 0, mine2 1), and the test expects mine1 in row 0.
        listOf("mine1", "mine2").forEachIndexed { i, id ->
            app.insert("tb_quotes", "q_id" to id, "content" to "{}", "views" to i, "hidden" to 0,
                "owner_id" to QuotesProvider.OWNER_ID_MY_QUOTES)
            app.insert("tb_quotes_text", "q_id" to id, "text" to "Quote $i", "language" to "english")
        }
        val list = Robolectric.buildActivity(ActivityMyQuotes::class.java, Intent(app, ActivityMyQuotes::class.java))
            .setup().get()
        val quotes = list.findViewById<RecyclerView>(R.id.recyclerQuotes)
        waitUntil { quotes.adapter?.itemCount == 2 }

        // Tapping the first row's quote view must start the item screen for a result, carrying the
        // quote id.
        quotes.rowAt(0).itemView.findViewById<View>(R.id.quoteView).performClick()
        val opened = shadowOf(list).nextStartedActivityForResult
        assertEquals(ActivityMyQuoteItemDisplayer.REQ_CODE_QUOTE_VIEWER, opened.requestCode)
        assertEquals("mine1", opened.intent.getStringExtra("quote.id"))

        // Robolectric does not launch started activities, so the item screen is built from the
        // very intent the list sent.
        val item = Robolectric.buildActivity(ActivityMyQuoteItemDisplayer::class.java, opened.intent).setup().get()
        val provider = ViewModelProvider(item)[QuotesProvider::class.java]
        // The delete button acts on the loaded quote, so the test waits until mine1 has loaded.
        waitUntil { provider.liveQuoteData.value?.q_id == "mine1" }
        // Delete opens an AlertDialog, and the quote is removed only after its positive button is
        // clicked.
        item.findViewById<View>(R.id.btnDeleteQuote).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { item.isFinishing }

        // The result comes back as RESULT_CANCELED with no data, yet the list must still drop
        // mine1.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null)
        waitUntil { quotes.adapter?.itemCount == 1 }
        // The adapter's backing list must now hold mine2 and nothing else.
        assertEquals("mine2", (quotes.adapter as MyQuotesAdapter).arrQuoteData.single().quoteData.q_id)
    }
}
