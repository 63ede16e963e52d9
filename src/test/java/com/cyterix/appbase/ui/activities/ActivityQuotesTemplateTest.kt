/*
 * Robolectric tests of ActivityQuotesTemplate. addTemplate inserts a quote, its english text and a
 * free template row. When several templates exist, picking one starts ActivityQuoteEditor for a
 * result in create mode and finishes the picker. When only the shipped template exists, the picker
 * starts the editor and finishes without any tap.
 */
package com.cyterix.appbase.ui.activities

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityQuotesTemplateTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The template's item_id is the given id, and its quote_id is "q_" plus that id; price 0 makes
     * it free.
     */
    private fun addTemplate(id: String) {
        app.insert("tb_quotes", "q_id" to "q_$id", "content" to "{}", "hidden" to 0, "owner_id" to "-1")
        app.insert("tb_quotes_text", "q_id" to "q_$id", "text" to "Text $id", "language" to "english")
        app.insert("tb_quote_templates", "item_id" to id, "quote_id" to "q_$id", "price" to 0)
    }

    private fun start() = Robolectric.buildActivity(
        ActivityQuotesTemplate::class.java, Intent(app, ActivityQuotesTemplate::class.java)
    ).setup().get()

    @Test
    fun pickedTemplateOpensTheEditorToCreateFromIt() {
        // The template the app ships, then this one.
        addTemplate("t2")
        val activity = start()
        val pages = activity.findViewById<RecyclerView>(R.id.recyclerQuotesTemplate)
        // Two pages: the shipped template and t2.
        waitUntil { pages.adapter?.itemCount == 2 }

        // Row 1 is t2, so the editor must be opened on q_t2.
        pages.rowAt(1).itemView.findViewById<View>(R.id.quoteView).performClick()
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityQuoteEditor.REQ_CODE_ACTIVITY_QUOTE_EDIT, editor.requestCode)
        assertEquals("q_t2", editor.intent.getStringExtra("quote.id"))
        // The default value here is true, so the intent must explicitly set quote.edit to false: a
        // new quote is created from the template.
        assertFalse(editor.intent.getBooleanExtra("quote.edit", true))
        // The picker finishes as soon as the editor is started.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theShippedTemplateAloneOpensTheEditorAtOnce() {
        val activity = start()
        // No click is made; with a single template the screen finishes by itself.
        waitUntil { activity.isFinishing }
        // The editor is opened on the shipped template's quote id, template_plain.
        assertEquals("template_plain", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("quote.id"))
    }
}
