/*
 * Shows the chapter tree as pages in a ViewPager2 and returns the reader's choice to the calling
 * activity as a result. Chapter data comes from the ChapterProvider view model's live list. Each
 * emission runs displayChapters, which reads the app's chapter view config, builds a
 * ChapterPagesAdapter and, when tabs are on, selects the tab whose chapter matches the ID passed
 * in by start. Clicks reach chapterClickListener, which either finishes with a result Intent built
 * by getResultIntent or opens ChapterChildrenActivity, whose answer comes back through
 * onActivityResult and is forwarded the same way.
 */
package com.cyterix.appbase.ui.chapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.multilevelview.models.RecyclerViewItem
import com.cyterix.ads.BannerAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.baseui.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChapterActivity : BaseActivity() {
    private lateinit var chapterProvider: ChapterProvider
    private var chapterPagesAdapter: ChapterPagesAdapter? = null
    /**
     * Null until displayChapters first runs; the click listener reads it with a safe call, so a
     * null config counts as not showing children.
     */
    private var chapterViewConfig: ChapterViewConfig? = null

    /**
     * Chapter ID passed in by start; it picks the initial tab and is echoed in every result
     * Intent.
     */
    private var prevSelectedChapterID: String? = null

    private val chapterClickListener = object : ChapterClickListener {
        override fun onChapterClick(
            chapterRecyclerViewData: ChapterRecyclerViewData,
            pos: Int
        ) {
            // A chapter with no children is a leaf: the result names its parent chapter, the
            // clicked position and its quote ID. With an empty parent ID no result is set, so the
            // caller gets the default RESULT_CANCELED, but the screen still closes.
            if (chapterRecyclerViewData.children.isNullOrEmpty()) {
                val parentChapterID = chapterRecyclerViewData.chapterDBObject.parentChapterID
                if (!parentChapterID.isNullOrEmpty()) {
                    val intent = getResultIntent(
                        parentChapterID,
                        pos,
                        chapterRecyclerViewData.chapterDBObject.quoteID
                    )
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            } else {
                // A chapter with children either opens its own child screen or, when that option
                // is off, is returned itself with position 0 and no quote ID.
                if (chapterViewConfig?.viewChildrenListIfAvailable == true) {
                    ChapterChildrenActivity.start(
                        this@ChapterActivity,
                        chapterRecyclerViewData,
                        chapterRecyclerViewData.chapterDBObject.chapterID
                    )
                } else {
                    setResult(
                        Activity.RESULT_OK,
                        getResultIntent(chapterRecyclerViewData.chapterDBObject.chapterID, 0, null)
                    )
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are built again from the intent: a FragmentChapterPage holds its data in
        // fields, so the framework can't re-create the saved ones (the pager saves no state either).
        super.onCreate(null)
        setContentView(R.layout.activity_chapters)

        prevSelectedChapterID = intent.getStringExtra(KEY_PREV_CHAPTER_ID)

        init()
    }

    private fun init() {
        chapterProvider = ViewModelProvider(this).get(ChapterProvider::class.java)
        chapterProvider.getAllChapters()
        // Each non-null emission rebuilds the pages and tabs from scratch; the display call is
        // posted to the main dispatcher rather than run inline.
        chapterProvider.liveChapterList.observe(this, {
            GlobalScope.launch(Dispatchers.Main) { it?.let { displayChapters(it) } }
        })
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            ActivityCompat.finishAfterTransition(this@ChapterActivity)
        }

        initAd()
    }

    private fun initAd() {
        val context = applicationContext
        val adView = findViewById<AdView>(R.id.adView)
        val bannerAdHandler = BannerAdHandler(
            context,
            "chapter_screen",
            adView
        )
            .apply {
                setAdFreeLimit(1)
                setResetAfterLimit(5)
            }
        // The banner count is only increased when ads are allowed; otherwise nothing more is asked
        // of the handler.
        if (AppAdsHelper.adsAllowed(context)) {
            bannerAdHandler.increaseCount(true)
        }
    }

    fun displayChapters(chapterRecyclerViewData: ChapterRecyclerViewData) {
        this@ChapterActivity.chapterViewConfig = MApplication.getAppConfig(applicationContext).chapterViewConfig

        // Without a config nothing is shown and clicks can't happen, since no adapter is built.
        this@ChapterActivity.chapterViewConfig ?: return

        // Copied so the single-parent wrapping below can clear and refill the list without
        // touching the provider's data; if the children are null or not an ArrayList, the screen
        // stays empty.
        val viewList = (chapterRecyclerViewData.children as? ArrayList<ChapterRecyclerViewData>)?.let { ArrayList(it) }

        if (!viewList.isNullOrEmpty()) {

            // Wrap all chapters into a single parent page built from the first chapter
            if(this@ChapterActivity.chapterViewConfig!!.includeParentChaptersToChildren) {
                // Example: children A, B and C become one page with ID 0 that carries A's chapter
                // and text objects and holds A, B and C as children, so the pager shows a single
                // tab.
                val firstChapter = viewList.get(0)
                val parentRecyclerViewData = ChapterRecyclerViewData(
                    0, firstChapter.chapterDBObject, firstChapter.chapterTextDBObject, null
                )
                val children = arrayListOf<RecyclerViewItem>()
                viewList.forEach { children.add(it) }
                viewList.clear()
                parentRecyclerViewData.addChildren(children)
                viewList.add(parentRecyclerViewData)
            }

            // Set by the tab strategy, which TabLayoutMediator runs for each tab during attach(),
            // so it is only read after attach and stays 0 when tabs are hidden. If several tabs
            // match, the last one wins.
            var prevChapterTabPos = 0

            val viewType = this@ChapterActivity.chapterViewConfig!!.chapterChildItemType

            chapterPagesAdapter = ChapterPagesAdapter(this, viewList, this.chapterViewConfig!!, chapterClickListener, viewType)

            findViewById<ViewPager2>(R.id.pagerChapter).adapter = chapterPagesAdapter
            // Tab titles come from each page's chapter text; a page without a text object gets an
            // untitled tab.
            TabLayoutMediator(findViewById<TabLayout>(R.id.chapterTabs), findViewById<ViewPager2>(R.id.pagerChapter),
                TabLayoutMediator.TabConfigurationStrategy { tab, pos ->
                    val chapterRecyclerViewData: ChapterRecyclerViewData? = chapterPagesAdapter?.getItemAt(pos)
                    chapterRecyclerViewData?.chapterTextDBObject?.let {
                        tab.text = it.text

                        if (it.chapterID == prevSelectedChapterID) {
                            prevChapterTabPos = pos
                        }
                    }
                }).apply {
                if (this@ChapterActivity.chapterViewConfig!!.displayTabs) {
                    attach()
                    findViewById<ViewPager2>(R.id.pagerChapter)
                        .setCurrentItem(prevChapterTabPos)
                } else {
                    // When tabs are hidden the mediator is never attached, so the pager opens on
                    // the first page.
                    findViewById<TabLayout>(R.id.chapterTabs).visibility = View.GONE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A result from the child screen is forwarded to this screen's caller only when it
            // names a chapter; otherwise this screen stays open. A missing position defaults to 0.
            3962 -> {
                val selectedChapterID = data?.getStringExtra(RES_SELECTED_CHAPTER_ID)
                val selectedQuoteID = data?.getStringExtra(RES_SELECTED_ITEM_QUOTE_ID)
                val selectedItemPos = data?.getIntExtra(RES_SELECTED_ITEM_POS, 0) ?: 0
                if (!selectedChapterID.isNullOrEmpty()) {
                    setResult(
                        Activity.RESULT_OK,
                        getResultIntent(selectedChapterID, selectedItemPos, selectedQuoteID)
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Builds the result that every exit path uses; null IDs are stored as null extras.
     */
    private fun getResultIntent(selectedChapterID: String?, itemPos: Int, selectedQuoteID: String?): Intent {
        val intent = Intent()
        intent.putExtra(RES_SELECTED_CHAPTER_ID, selectedChapterID)
        intent.putExtra(RES_SELECTED_ITEM_POS, itemPos)
        intent.putExtra(KEY_PREV_CHAPTER_ID, prevSelectedChapterID)
        intent.putExtra(RES_SELECTED_ITEM_QUOTE_ID, selectedQuoteID)
        return intent
    }

    companion object {
        const val KEY_PREV_CHAPTER_ID = "prev.chapter.id"
        const val REQ_CODE = 3951


        /**
         * Starts the screen for a result under REQ_CODE; parentChapterID becomes
         * prevSelectedChapterID there.
         */
        fun start(context: Activity, chapterRecyclerViewData: ChapterRecyclerViewData, parentChapterID: String?) {
            val intent = Intent(context, ChapterActivity::class.java).apply {
                putExtra(KEY_PREV_CHAPTER_ID, parentChapterID)
            }
            context.startActivityForResult(intent, REQ_CODE)
        }

        /**
         * Extra keys of the result Intent, read back by the caller and, for the child screen's
         * answer, by onActivityResult.
         */
        const val RES_SELECTED_CHAPTER_ID = "selected.chapter.id"
        const val RES_SELECTED_ITEM_POS = "selected.item.pos"
        const val RES_SELECTED_ITEM_QUOTE_ID = "selected.item.quote.id"
    }

}
