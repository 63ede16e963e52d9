/*
 * Checks that ActivityQuoteTextEdit round-trips text. start() launches it for a result with the
 * current text, the field opens prefilled, and the done button returns the edited text, which
 * getTextFromResult reads back out of the result intent.
 */
package com.cyterix.appbase.ui.quote

import android.app.Activity
import android.widget.EditText
import android.view.View
import com.cyterix.appbase.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityQuoteTextEditTest {

    @Test
    fun doneHandsTheEditedTextBackToTheCaller() {
        // A bare Activity is enough as the caller, because only its shadow's record of started
        // intents is used.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityQuoteTextEdit.start(host, "Old words")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityQuoteTextEdit.REQ_CODE_QUOTE_TEXT_EDIT, started.requestCode)

        // The editor is built from the exact intent that start() produced, so it receives the text
        // extra.
        val edit = Robolectric.buildActivity(ActivityQuoteTextEdit::class.java, started.intent).setup().get()
        val field = edit.findViewById<EditText>(R.id.etQuoteText)
        assertEquals("Old words", field.text.toString())
        field.setText("New words")
        edit.findViewById<View>(R.id.btnDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("New words", ActivityQuoteTextEdit.getTextFromResult(shadowOf(edit).resultIntent))
    }
}
