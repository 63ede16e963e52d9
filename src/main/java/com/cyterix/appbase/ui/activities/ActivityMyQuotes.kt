/*
 * Shows the user's saved quotes in a two-column grid and opens one when it is tapped. init gets a
 * QuotesProvider ViewModel, observes its liveMyQuotesList and asks it to fetch. Each emission
 * rebuilds the adapter in setAdapter. If the list is empty on the first load and the config allows
 * it, the screen jumps to the template screen instead. onActivityResult fetches again only after
 * request code 5011 while the shared IS_QUOTE_EDITED flag is set. Banner and full-screen ad
 * handlers are set up after the content is built.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.cyterix.ads.AdManager
import com.cyterix.ads.BannerAdHandler
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuotesTemplateData
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.adapters.MyQuotesAdapter
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.baseui.customviews.MTextView

class ActivityMyQuotes : BaseActivity() {


    /**
     * This flag decides whether an empty list redirects to the template screen. It is cleared
     * before a refresh after editing, so that refresh never redirects.
     */
    private var isFromOnCreate: Boolean = false
    private lateinit var quotesProvider: QuotesProvider
    private lateinit var appConfigData: AppConfigData

    private var adapterQuotes: MyQuotesAdapter? = null

    companion object {
        /**
         * This is a process-wide flag. onCreate resets it, and onActivityResult refetches only
         * while it is true, then clears it.
         */
        var IS_QUOTE_EDITED = false

        fun start(context: Context) {
            context.startActivity(Intent(context, ActivityMyQuotes::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        appConfigData = MApplication.getAppConfig(applicationContext)
        // The reset stops a true value left over from an earlier visit from causing an extra
        // refetch.
        IS_QUOTE_EDITED = false
        setContentView(R.layout.activity_my_quotes)
        this.init()
        supportActionBar?.hide()
        isFromOnCreate=true
        adInit()
    }

    private fun adInit() {
        AdManager.init(applicationContext)
        val adHandler: BannerAdHandler? = BannerAdHandler(
            applicationContext,
            "my_quotes_banner",
            findViewById(R.id.adView)
        )
        // The banner gets an ad-free limit of 1 and a reset after 6. Its count is increased only
        // when AppAdsHelper allows ads.
        adHandler!!.setAdFreeLimit(1)
        adHandler.setResetAfterLimit(6)
        if(AppAdsHelper.adsAllowed(applicationContext))
            adHandler.increaseCount(true)

        // The full-screen handler uses its own key with an ad-free limit of 6, and its counter
        // resets after an ad is shown. Its count is increased under the same ads check.
        val adHandlerFull = FullScreenAdHandler(this, "ad_full_my_list", getString(R.string.ad_unit_id_full_my_quotes_list))
        adHandlerFull.setAdFreeLimit(6)
        adHandlerFull.setResetCounterAfterShowing(true)
        if(AppAdsHelper.adsAllowed(applicationContext))
            adHandlerFull.increaseCount(true)
    }

    private fun setAdapter(arrQuotes: ArrayList<QuoteData>) {
        // An empty list shows the empty-state text. On the first load only, with showCreateNew on,
        // it leaves for the template screen instead.
        if (arrQuotes.isEmpty()){
            findViewById<MTextView>(R.id.tvListEmpty).visibility=View.VISIBLE
            if(isFromOnCreate){
                if(MApplication.getAppConfig(applicationContext).showCreateNew)
                {
                    ActivityQuotesTemplate.start(this)
                    finish()
                    // The return skips building an adapter for an activity that is already
                    // finishing.
                    return
                }
            }
        }
        else
            findViewById<MTextView>(R.id.tvListEmpty).visibility=View.GONE
        val config = DisplayConfig.getInstance(applicationContext)
        // Each cell is half the display width and the height divided by 3.2. For example,
        // 1080×1920 gives 540×600.
        val imgWidth = (config.currentDisplayWidth / 2)

        val imgHeight = (config.currentDisplayHieght.toDouble() / 3.2).toInt()
        val arrQuotesData = ArrayList<QuotesTemplateData>()
        for (quote in arrQuotes) {
            // Each quote is wrapped with its two other template parts set to null.
            arrQuotesData.add(QuotesTemplateData(quote, null, null))
        }

        // A new adapter is built on every emission and replaces the old one, and taps go to
        // onQuoteItemSelect.
        adapterQuotes = MyQuotesAdapter(arrQuotesData, imgWidth, imgHeight
        ) { quoteData: QuoteData, view: View ->
            this.onQuoteItemSelect(
                quoteData, view
            )
        }

        findViewById<RecyclerView>(R.id.recyclerQuotes).setLayoutManager(
            GridLayoutManager(
                applicationContext,
                2
            )
        )
        findViewById<RecyclerView>(R.id.recyclerQuotes).setAdapter(adapterQuotes)
    }

    private fun onQuoteItemSelect(quoteData: QuoteData, view: View) {
        ActivityMyQuoteItemDisplayer.start(this,view,quoteData.q_id)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5011: request code used when opening a quote from this list
        if (requestCode == 5011 && IS_QUOTE_EDITED) {
            IS_QUOTE_EDITED = false
            // Clearing this means an empty result from the refetch shows the empty-state text
            // instead of redirecting.
            isFromOnCreate=false
            quotesProvider.fetchMyQuotes()
        }
    }

    private fun init() {
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { v: View? -> this.finish() }
        // The AndroidViewModelFactory builds a QuotesProvider scoped to this activity, so the same
        // instance survives configuration changes.
        val factory: ViewModelProvider.Factory =
            ViewModelProvider.AndroidViewModelFactory(applicationContext!! as Application)
        val quotesProvider = ViewModelProvider(
            this,
            factory
        )[QuotesProvider::class.java]
        this.quotesProvider = quotesProvider
        // The observer is tied to this activity's lifecycle, and every list it receives goes
        // through setAdapter.
        quotesProvider.liveMyQuotesList.observe(this) { quotes: ArrayList<QuoteData> ->
            setAdapter(
                quotes
            )
        }

        // This is the first load; later loads happen only from onActivityResult.
        quotesProvider.fetchMyQuotes()

        // The create button is shown only when showCreateNewInMyList is set, and its label is read
        // from the comment-text database.
        if (appConfigData.showCreateNewInMyList) {
            val btnCreate = findViewById<MaterialButton>(
                R.id.btnCreateNew
            )
            btnCreate.visibility = View.VISIBLE
            QuoteViewUtils.displayTextFromDB(
                btnCreate, applicationContext,
                CommentTextDBUtils.COLUMNVALUES.QuoteCreateNewButton
            )
        }

        // The click listener is attached whether or not the button was made visible.
        findViewById<MaterialButton>(R.id.btnCreateNew).setOnClickListener { v: View? ->
            ActivityQuotesTemplate.start(
                this
            )
        }
    }
}
