/*
 * Shows quote templates in a horizontal list with previous/next arrows and opens the quote editor
 * for the one the user picks. init fills the title from a background coroutine, wires the back
 * button, the arrows and a scroll listener, then creates the QuotesProvider and observes its
 * template list. The fetch is posted to the RecyclerView, so it runs after layout, once
 * quotesProvider is assigned and the list height is known. setAdapter builds the adapter from each
 * emitted list, or skips the list when there is a single template. currItemIndex is written
 * through setArrowsVisibility from the scroll listener and read by scrollItem.
 */
package com.cyterix.appbase.ui.activities

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuotesTemplateData
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.adapters.MyQuotesAdapter
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.quote.QuoteScreenSizeAligner
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.concurrent.AppCoroutineHelper
import kotlinx.coroutines.launch

class ActivityQuotesTemplate : BaseActivity() {
    /**
     * Null until the first template list arrives; itemCount reads fall back to 0 while it is null.
     */
    private var adapterQuotes: MyQuotesAdapter? = null
    /**
     * Index of the item the list last rested on, the base for arrow steps in scrollItem.
     */
    private var currItemIndex = 0
    private lateinit var quotesProvider: QuotesProvider


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.sharedElementsUseOverlay = false
            }
        }

        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_quotes_template)
        init()
        supportActionBar?.hide()
    }

    private fun setAdapter(arrQuotes: ArrayList<QuotesTemplateData>) {

        // With exactly one template there is nothing to choose, so the editor opens directly and
        // this screen closes without showing the list.
        if (arrQuotes.size == 1) {
            onQuoteItemSelect(arrQuotes[0].quoteData, null)
            this@ActivityQuotesTemplate.finish()
            return
        }

        // Each item is half the display width; the height comes from the laid-out list, which is
        // valid because the fetch feeding this runs from a post on that view.
        val quoteWidth = DisplayConfig.getInstance(applicationContext).currentDisplayWidth / 2
        val recyclerViewHeight = findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).height
        adapterQuotes =
                MyQuotesAdapter(
                        arrQuotes,
                        quoteWidth,
                        recyclerViewHeight,
                        this::onQuoteItemSelect
                )

        findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).layoutManager =
            LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).adapter = adapterQuotes

    }

    private fun onQuoteItemSelect(quoteData: QuoteData, view: View?) {
        // Only the template's q_id is handed to the editor; the view argument is unused.
        ActivityQuoteEditor.start(this@ActivityQuotesTemplate, quoteData.q_id, false)
        this@ActivityQuotesTemplate.finish()
    }

    private fun setArrowsVisibility(currIndex: Int) {
        currItemIndex = currIndex

        var itemCount = adapterQuotes?.itemCount ?: 0

        // Covers both an empty list and the call from init before any adapter exists, where
        // itemCount is 0.
        if (itemCount <= 1) {
            findViewById<ImageView>(R.id.ivPrevTemplate).visibility = View.GONE
            findViewById<ImageView>(R.id.ivNextTemplate).visibility = View.GONE
            return
        }

        // For 3 items: index 0 shows only next, index 1 shows both, index 2 shows only previous.
        if (currIndex == 0) {
            findViewById<ImageView>(R.id.ivPrevTemplate).visibility = View.GONE
            findViewById<ImageView>(R.id.ivNextTemplate).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivPrevTemplate).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivNextTemplate).visibility = View.VISIBLE

            if (currIndex == itemCount - 1) findViewById<ImageView>(R.id.ivNextTemplate).visibility =
                View.GONE
        }
    }


    private fun scrollItem(toNext: Boolean) {
        val itemIndex = if (toNext) currItemIndex + 1 else currItemIndex - 1
        val itemCount = adapterQuotes?.itemCount ?: 0

        // Out-of-range steps are ignored, e.g. previous at index 0 gives -1 and returns without
        // scrolling.
        if (itemIndex < 0 || itemIndex >= itemCount) return
        findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).smoothScrollToPosition(itemIndex)
    }

    private fun init() {

        // The title is read from the database off the main thread and set back on the UI thread.
        AppCoroutineHelper.singleThreadScope.launch {
            val title = CommentTextDBUtils.COLUMNVALUES.QuoteTemplateScreenTitle.getTextFromDB(
                    applicationContext
            )
            AppCoroutineHelper.runOnUI {
                findViewById<MTextView>(R.id.tvTitle).text = title
            }
        }

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).post {
            QuoteScreenSizeAligner.alignScreenType(findViewById(R.id.recyclerQuotesTemplate),
                    MApplication.getAppConfig(applicationContext),
                    true)
            // Runs after onCreate returns, so quotesProvider, assigned further down in init, is
            // already set.
            quotesProvider.fetchQuotesTemplate()
        }

        // No adapter exists yet, so this hides both arrows until scrolling updates them.
        setArrowsVisibility(0)
        findViewById<ImageView>(R.id.ivPrevTemplate).setOnClickListener { scrollItem(false) }
        findViewById<ImageView>(R.id.ivNextTemplate).setOnClickListener { scrollItem(true) }

        // Update the arrows only once the list rests exactly on a page boundary
        findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val x = findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).computeHorizontalScrollOffset()
                // Offset over list width gives the index: with width 1080, offset 2160 gives index
                // 2, while offset 540 leaves the arrows unchanged.
                if (x % findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).width == 0) {
                    val index =
                        x / findViewById<RecyclerView>(R.id.recyclerQuotesTemplate).width
                    setArrowsVisibility(index)
                }
            }
        })



        quotesProvider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(applicationContext as Application))
            .get(QuotesProvider::class.java)

        // setAdapter runs on every emitted list, replacing the adapter each time.
        quotesProvider.liveQuotesTemplateList.observe(this, this::setAdapter)

    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ActivityQuotesTemplate::class.java)
            context.startActivity(intent)

        }

    }
}
