/*
 * Shows the child chapters of one parent chapter in a pager and returns the tapped chapter to the
 * calling activity. start() launches it for a result, passing the parent's ID and display name.
 * onCreate reads those, and init asks ChapterProvider for the children and observes
 * liveChapterList; each value sets the background and rebuilds the pager with one page that holds
 * every child. Taps go through chapterClickListener, which fills the result intent via
 * getResultIntent and finishes. A missing or empty parent ID finishes the activity before anything
 * is loaded.
 */
package com.cyterix.appbase.ui.chapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.AdView
import com.multilevelview.models.RecyclerViewItem
import com.cyterix.ads.BannerAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.db.ChapterDBObject
import com.cyterix.appbase.db.ChapterTextDBObject
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChapterChildrenActivity : BaseActivity() {
    private lateinit var chapterProvider: ChapterProvider
    /**
     * Parent chapter whose children are shown; it is read from the intent and written back into
     * every result intent under KEY_PARENT_CHAPTER_ID.
     */
    private var prevSelectedChapterID: String? = null
    private var chapterPagesAdapter: ChapterPagesAdapter? = null
    /**
     * Set in init; displayChapters does nothing while it is still null.
     */
    private var chapterViewConfig: ChapterViewConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are built again from the intent: a FragmentChapterPage holds its data in
        // fields, so the framework can't re-create the saved ones (the pager saves no state either).
        super.onCreate(null)
        setContentView(R.layout.activity_chapters_children)

        prevSelectedChapterID = intent.getStringExtra(KEY_PARENT_CHAPTER_ID)
        val chapterName = intent.getStringExtra(KEY_CHAPTER_NAME)
        findViewById<MTextView>(R.id.tvTitle).text = chapterName
        init()
    }

    private fun init() {
        chapterViewConfig = MApplication.getAppConfig(applicationContext).chapterViewConfig
        chapterProvider = ViewModelProvider(this)[ChapterProvider::class.java]

        // Finishing here sets no result, so the caller receives Android's default RESULT_CANCELED.
        if (prevSelectedChapterID.isNullOrEmpty()) {
            finish()
            return
        }
        // The request is made before observing; LiveData hands its current value to an observer
        // once it becomes active, so a value set before observe() is still shown.
        chapterProvider.getChildrenForChapter(prevSelectedChapterID!!)
        chapterProvider.liveChapterList.observe(this) { chapterData ->
            GlobalScope.launch(Dispatchers.Main) {
                setUpBG(chapterData?.chapterDBObject?.img)
                chapterData?.let { displayChapters(it) }
            }
        }


        // finishAfterTransition lets a shared-element return transition run before the activity
        // closes.
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }
        initAd()
    }

    /**
     * The handler is configured under this screen's key, and its count is raised only when
     * AppAdsHelper.adsAllowed permits ads; otherwise nothing more is asked of it.
     */
    private fun initAd() {
        val adView = findViewById<AdView>(R.id.adView)
        val adsHandler = BannerAdHandler(applicationContext, "chapter_screen_children", adView)
        adsHandler.setAdFreeLimit(1)
        adsHandler.setResetAfterLimit(5)
        if (AppAdsHelper.adsAllowed(applicationContext)) {
            adsHandler.increaseCount(true)
        }
    }

    /**
     * The config's secondaryScreenBG picks the case: null or empty changes nothing; a value such
     * as "#FF0000" is parsed by StringsHelper.toColor with -1 as the fallback; "show_main_bg"
     * loads the chapter image only when the path is non-empty; any other value does nothing.
     */
    internal fun setUpBG(bgImagePath: String?) {
        val secondaryScreenBG = MApplication.getAppConfig(applicationContext).chapterViewConfig.secondaryScreenBG
        if (secondaryScreenBG.isNullOrEmpty())
            return
        if (secondaryScreenBG.startsWith("#")) {
            findViewById<ImageView>(R.id.ivBG).setBackgroundColor(StringsHelper.toColor(secondaryScreenBG, -1))
        } else if (secondaryScreenBG == "show_main_bg") {
            if (!bgImagePath.isNullOrEmpty()) {
                AppImageUtils.displayImageInImageView(
                    bgImagePath,
                    findViewById<ImageView>(R.id.ivBG)
                )
            }
        }
    }

    /**
     * The children are wrapped in a made-up parent at level 0 with chapter ID "-1" and empty
     * texts, so the pager gets one page listing them all. Each call replaces the pager's adapter.
     */
    internal fun displayChapters(chapterRecyclerViewData: ChapterRecyclerViewData) {
        if (chapterViewConfig == null)
            return
        val arrChapters = ArrayList<ChapterRecyclerViewData>()
        // The safe cast yields null when children is null or not an ArrayList, and then the pager
        // is left untouched.
        val arrChildren = chapterRecyclerViewData.children as? ArrayList<RecyclerViewItem>
        if (arrChildren != null) {
            // populate data into new ChapterRecyclerViewData for pager
            var chapterData = ChapterRecyclerViewData(
                0,
                ChapterDBObject("-1", "", "", "", "", 0, 0, "", true)
                ,
                ChapterTextDBObject("", "", "", ""),
                null
            )
            chapterData.addChildren(arrChildren)
            arrChapters.add(chapterData)
            // Items on this screen use chapterChildItemTypeSecondary as their view type.
            chapterPagesAdapter = ChapterPagesAdapter(
                this,
                arrChapters,
                chapterViewConfig!!,
                chapterClickListener,
                chapterViewConfig!!.chapterChildItemTypeSecondary
            )
            findViewById<ViewPager2>(R.id.pagerChapter).adapter = chapterPagesAdapter
        }

    }

    /**
     * For a leaf, the result carries its parentChapterID, its position and its quoteID, and the
     * activity finishes even when no result was set. For a chapter with children, the result
     * carries its own chapterID with position -1, unless viewChildrenListIfAvailable is true, in
     * which case this listener does nothing.
     */
    private val chapterClickListener = object : ChapterClickListener {
        override fun onChapterClick(chapterRecyclerViewData: ChapterRecyclerViewData, pos: Int) {
            if (chapterRecyclerViewData.children.isNullOrEmpty()) {
                // The ID returned for a leaf is its parentChapterID, not its chapterID; if that is
                // empty, no result is set and the caller sees a cancel.
                val selectedChapterIDHasContent =
                    chapterRecyclerViewData.chapterDBObject.parentChapterID
                if (!selectedChapterIDHasContent.isNullOrEmpty()) {
                    setResult(
                        Activity.RESULT_OK,
                        getResultIntent(
                            selectedChapterIDHasContent,
                            pos,
                            chapterRecyclerViewData.chapterDBObject.quoteID
                        )
                    )
                }
                finish()
            } else if (!(chapterViewConfig?.viewChildrenListIfAvailable ?: false)) {
                setResult(
                    Activity.RESULT_OK,
                    getResultIntent(
                        chapterRecyclerViewData.chapterDBObject.chapterID,
                        -1,
                        null
                    )
                )
                finish()
            }
        }
    }

    /**
     * The parent ID always comes from prevSelectedChapterID, whatever was tapped, so the caller
     * gets back the ID it passed in.
     */
    private fun getResultIntent(
        selectedChapterID: String?,
        itemPos: Int,
        selectedQuoteID: String?
    ): Intent {
        val returnIntent = Intent()
        returnIntent.putExtra(RES_CHAPTER_CHILDREN_SELECTED_CHAPTER_ID, selectedChapterID)
        returnIntent.putExtra(RES_CHAPTER_CHILDREN_SELECTED_ITEM_POS, itemPos)
        returnIntent.putExtra(KEY_PARENT_CHAPTER_ID, prevSelectedChapterID)
        returnIntent.putExtra(RES_CHAPTER_CHILDREN_SELECTED_ITEM_QUOTE_ID, selectedQuoteID)
        return returnIntent
    }

    companion object {
        const val KEY_PARENT_CHAPTER_ID = "parent.chapter.id"
        const val KEY_CHAPTER_NAME = "parent.chapter.name"

        /**
         * start() uses this code, and the caller matches it in onActivityResult.
         */
        const val REQ_CODE = 3962
        const val RES_CHAPTER_CHILDREN_SELECTED_CHAPTER_ID = "selected.chapter.id"
        const val RES_CHAPTER_CHILDREN_SELECTED_ITEM_POS = "selected.item.pos"
        const val RES_CHAPTER_CHILDREN_SELECTED_ITEM_QUOTE_ID = "selected.item.quote.id"


        /**
         * The title comes from the passed chapter's text, while the ID is a separate argument, so
         * the two need not describe the same chapter. Only these two extras are sent.
         */
        fun start(
            context: Activity,
            chapterRecyclerViewData: ChapterRecyclerViewData,
            parentChapterID: String?
        ) {
            val intent = Intent(context, ChapterChildrenActivity::class.java)
            intent.putExtra(KEY_PARENT_CHAPTER_ID, parentChapterID)
            intent.putExtra(KEY_CHAPTER_NAME, chapterRecyclerViewData.chapterTextDBObject.text)
            context.startActivityForResult(intent, REQ_CODE)
        }
    }


}
