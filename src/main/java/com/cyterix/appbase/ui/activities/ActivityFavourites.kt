/*
 * Shows one quote, taken from the shared ActivityProfile.quotesList at the index passed in the
 * intent extra "position", inside a drag-to-dismiss screen. onCreate reads that index and then
 * calls init. init closes the screen if the list is null or empty. Otherwise it sets up the
 * ViewModels, then the tools bar, then draws the quote once the view has been laid out. When the
 * favourite flag is toggled, the change goes to QuotesProvider and is also made directly in
 * ActivityProfile's static list and refreshAdapter flag, which that activity reads.
 */
package com.cyterix.appbase.ui.activities

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.ProgressBarHelper
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.ui.views.QuoteScreenBinder
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity

/**
 * The layout comes from onCreateContent, which DragDismissActivity calls to get the content view
 * instead of using setContentView.
 */
class ActivityFavourites : DragDismissActivity() {
    private val TAG = "ActivityFavourites"

    private var activity = this
    private var quotesAdapter: QuotesAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var quotesProvider: QuotesProvider
    private lateinit var progressMsgProvider: ProgressMessageProvider

    private var quoteTools: QuoteToolsView? = null
    private var heightSpan: Double = 0.0

    /**
     * The quote on screen. It stays null until init picks it from the shared list, and every tool
     * callback reads it.
     */
    private var currQuoteData: QuoteData? = null
    private var quoteScreenBinder: QuoteScreenBinder? = null
    /**
     * This is both the index read from the shared list and the place where a re-favourited quote
     * is inserted back into it.
     */
    private var startPos: Int = 0

    override fun onCreateContent(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_favourites, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setSharedElementsUseOverlay exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen and system-bar bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // This must be set before init(), which indexes the shared list with it.
        startPos = intent.getIntExtra("position", 0)
        init()
        supportActionBar?.hide()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The tools view asks for its own permissions, so the results are passed on to it.
        quoteTools?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun registerObserver() {
        val factory =
            ViewModelProvider.AndroidViewModelFactory(applicationContext as Application)
        // Scoping to this activity keeps the same ViewModel instances across configuration
        // changes.
        quotesProvider = ViewModelProvider(this, factory)[QuotesProvider::class.java]

        val factory2 =
            ViewModelProvider.AndroidViewModelFactory(applicationContext as Application)
        progressMsgProvider = ViewModelProvider(this, factory2)[ProgressMessageProvider::class.java]
        // Each progress message shows or hides the progress overlay through ProgressBarHelper.
        progressMsgProvider.liveProgressMessage.observe(this) {
            GlobalScope.launch(Dispatchers.Main) {
                ProgressBarHelper.progressBarVisibility(
                    it,
                    findViewById(R.id.progressLayout),
                    findViewById(R.id.progressView)
                )
            }
        }
    }

    private fun initToolsView() {
        quoteTools = findViewById(R.id.quoteTools)
        // This screen shows only one quote, so the categories and profile buttons are removed.
        quoteTools!!.run {
            removeCategoriesBtn()
            removeProfileBtn()
            startShowTask()
            quoteToolsListener = object : QuoteToolsView.QuoteToolsListener {
                override fun dispatchShowTaskTriggered(isQuoteToolsShown: Boolean) {
                }

                // Example: if the quote at position 3 is unfavourited, it is removed from the
                // shared list and ActivityProfile is told to refresh. If it is favourited again,
                // it goes back in at index 3 with refreshAdapter left false.
                override fun onFavouriteStatusChanged(isSelected: Boolean) {
                    currQuoteData?.let {
                        quotesProvider.updateFavourite(isSelected, it.q_id)
                        it.isFavourite = isSelected
                        if (isSelected) {
                            ActivityProfile.refreshAdapter = false
                            ActivityProfile.quotesList?.add(startPos, it)
                        } else {
                            ActivityProfile.refreshAdapter = true
                            ActivityProfile.quotesList?.remove(it)
                        }
                    }
                }

                override fun getShareView(): QuoteView {
                    return this@ActivityFavourites.findViewById(R.id.quoteView)
                }

                override fun onVisibilityChange(visible: Boolean) {
                }

                override fun getCurrentData(): QuoteData? = currQuoteData

                override fun getProfileMessageProvider(): ProgressMessageProvider {
                    return progressMsgProvider
                }

                override fun getQuoteID(): String? = currQuoteData?.q_id
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun init() {
        // The activity finishes early here, before any ViewModel or view is set up.
        if (ActivityProfile.quotesList == null || ActivityProfile.quotesList!!.isEmpty()) {
            Logger.e(TAG, "List empty")
            ActivityCompat.finishAfterTransition(this)
            return
        }
        // This must run before initToolsView. The listener's callbacks read the lateinit
        // providers, and reading them before they are assigned would throw
        // UninitializedPropertyAccessException.
        this.registerObserver()
        this.initToolsView()
        val quoteView = findViewById<QuoteView>(R.id.quoteView)
        this.currQuoteData = ActivityProfile.quotesList!![startPos]

        // Posting delays displayQuote until the view's layout pass can run, so width and height
        // are not read as zero.
        quoteView.post {
            currQuoteData!!.let {
                quoteView.displayQuote(
                    it,
                    quoteView.width,
                    quoteView.height,
                    false,
                    false,
                    true,
                    0,
                    false
                )
                // The highlight runs 200 ms after the quote is drawn.
                quoteView.postDelayed({
                    quoteView.onHighlight(currQuoteData!!)
                }, 200)
            }
        }
        // A tap on the quote shows or hides the tools bar.
        quoteView.setOnClickListener {
            quoteTools!!.toggleVisibility(true)
        }
    }
}
