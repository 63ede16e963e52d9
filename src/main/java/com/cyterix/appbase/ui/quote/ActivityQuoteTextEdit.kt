/*
 * Screen for editing a quote's text, opened for a result through start(), which passes the current
 * text in an extra. onCreate puts that text into the edit field, and the Done button sends the
 * edited text back under EXTRA_RES_TEXT with RESULT_OK. The caller reads it in onActivityResult
 * through getTextFromResult. Leaving any other way sets no result, so the caller gets Android's
 * default RESULT_CANCELED and no data.
 */
package com.cyterix.appbase.ui.quote

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.cyterix.appbase.R
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.customviews.MEditText

class ActivityQuoteTextEdit : BaseActivity() {

    private val TAG = "ActivityQuoteTextEdit"
    private var quoteText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setSharedElementsUseOverlay exists only from API 21 (Lollipop), so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen's decor bounds.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_quote_edit_text)
        // getStringExtra returns null when the extra is absent, for example when the screen is not
        // opened through start().
        quoteText = intent.getStringExtra(KEY_QUOTE_TEXT)
        findViewById<MEditText>(R.id.etQuoteText).setText(quoteText)
        init()
        supportActionBar?.hide()
    }

    private fun init() {
        findViewById<MButton>(R.id.btnDone).setOnClickListener {
            // This reads the field's current contents, not the text that was passed in, so
            // whatever the user typed is returned.
            val quoteText = findViewById<MEditText>(R.id.etQuoteText).text.toString()
            val data = Intent()
            data.putExtra(EXTRA_RES_TEXT, quoteText)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {

        /**
         * The key is private, so only start() can supply the initial text.
         */
        private const val KEY_QUOTE_TEXT = "quote.text"
        const val EXTRA_RES_TEXT = "extra.text"
        const val REQ_CODE_QUOTE_TEXT_EDIT = 397
        /**
         * The caller must check the same reqCode in onActivityResult; it defaults to 397 when none
         * is given.
         */
        fun start(context: Activity, quoteText: String?, reqCode: Int = REQ_CODE_QUOTE_TEXT_EDIT) {
            val intent = Intent(context, ActivityQuoteTextEdit::class.java)
            intent.putExtra(KEY_QUOTE_TEXT, quoteText)
            context.startActivityForResult(intent, reqCode)
        }

        fun getTextFromResult(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_RES_TEXT)
        }
    }
}
