/*
 * A ConstraintLayout that shows quotes one page at a time in a snapping RecyclerView and connects
 * the tag filter, quote tools, edit and create buttons, swipe tooltip and ad and rating counters
 * to it. Lists arrive through displayList, whose first call builds the binder and adapter and
 * whose later calls refresh and re-scroll, and through the batch callbacks, which pass chapter
 * batches to a ChapterDisplayerHandler. The helper objects are anonymous subclasses whose getters
 * read this container's fields at call time, so they see a replaced quotesList or a newly set
 * provider rather than a snapshot. Providers, the ad handler and the menu section are set after
 * construction and may be null. Page selections travel from the binder's dispatchPageSelection
 * through handlePageScroll to the screen displayer.
 */
package com.cyterix.appbase.ui.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.models.AppRater
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.activities.ActivityQuotesTemplate
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.quote.QuoteScreenSizeAligner
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.utils.CommonUtils
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger

import java.util.ArrayList

import kotlin.Pair

class QuotesContainer(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    internal val TAG = "QuotesContainer"


    /**
     * Supplies lists, tag filtering and batch fetches; it stays null until setQuotesProvider, so
     * every use is a safe call.
     */
    private var quotesProvider: QuotesProvider? = null
    private var progressMessageProvider: ProgressMessageProvider? = null
    private var commentsModel: CommentsModel? = null
    internal val recyclerContent: RecyclerView
    /**
     * displayList replaces this reference outright, and the helpers' getters read it on each call,
     * so they follow the replacement.
     */
    internal var quotesList: ArrayList<QuoteData> = ArrayList()
    /**
     * Null until the first displayList call creates it; the later code paths that use !! run only
     * after that.
     */
    internal var quoteScreenBinder: QuoteScreenBinder? = null
    /**
     * The tag listener stores "all" when a tag is removed and passes the same value to the
     * provider.
     */
    private var selectedTag: String = "all"
    internal var quotesAdapter: QuotesAdapter? = null
    /**
     * Becomes false once the full-screen ad has been shown, so dispatchPageSelection shows it at
     * most once per container.
     */
    private var isAdAllowed = true
    /**
     * Counts every dispatched page selection and is never reset; its value decides the rating and
     * ad steps.
     */
    private var currScrolledCountForAd = 0
    private var fullScreenAdHandler: FullScreenAdHandler? = null
    /**
     * Passed to updateChapterTitle; displayList clears it while it re-scrolls a refreshed list and
     * sets it again 200 ms after the last step.
     */
    internal var fetchNextChaptersIfAvailable = true
    private var chapterProvider: ChapterProvider? = null
    private val appConfigData: AppConfigData
    /**
     * Percentage of the list that one page covers, for example 5 quotes give 100 / 4 = 25.0; the
     * binder reads it through its getter.
     */
    private var heightSpan = 0.0
    /**
     * First position handled by handlePageScroll; the tooltip is shown only if the selection is
     * still on this page after the 3 s delay.
     */
    private var toolTipStartPos: Int? = null
    private var quoteMenuSectionView: QuoteMenuSection? = null
    /**
     * Set when the editor is launched, and consumed in onResume to highlight the My List button
     * once.
     */
    private var isQuoteEditClicked = false
    private val quoteTools: QuoteToolsView
    private val tagsContainer: TagsContainerView
    private val tagsHolder: View
    private val layoutManager : LinearLayoutManager
    internal lateinit var quotesScreenDisplayer: QuotesScreenDisplayer
    private val chapterDisplayerHandler :ChapterDisplayerHandler
    private val quoteItemClickListener: QuotesAdapter.QuoteItemClickListener

    /**
     * Each change shows a progress message, stores the tag locally and asks the provider to
     * filter, passing the message provider so it can report progress.
     */
    private val tagsContainerListener: TagsContainerView.TagsContainerListener = object : TagsContainerView.TagsContainerListener {
        override fun onTagChanged(tagData: TagData) {
            progressMessageProvider?.showMessage("Tags..")
            selectedTag = tagData.tag
            quotesProvider?.setSelectedTag(tagData.tag, progressMessageProvider)
        }

        override fun onTagRemoved() {
            progressMessageProvider?.showMessage("Tags..")

            selectedTag = "all"
            quotesProvider?.setSelectedTag("all", progressMessageProvider)
        }
    }

    /**
     * The layout must be inflated before the findViewById calls below, which would otherwise
     * return nothing for these ids.
     */
    init {
        appConfigData = MApplication.getAppConfig(context.applicationContext)
        LayoutInflater.from(context).inflate(R.layout.quotes_container, this, true)
        recyclerContent = findViewById(R.id.recyclerContent)
        quoteTools = findViewById(R.id.quoteTools)
        tagsContainer = findViewById(R.id.tagsContainer)
        tagsHolder = findViewById(R.id.tagsHolder)
        quoteTools.quoteToolsListener = getQuoteListenerImpl()
        tagsContainer.tagsContainerListener = tagsContainerListener
        quoteTools.initTools(appConfigData.quoteToolsConfigData)

        // Posted so that the alignment runs after layout, when recyclerContent has its measured
        // size.
        recyclerContent.post {
            QuoteScreenSizeAligner.alignScreenType(recyclerContent, appConfigData)
        }


        layoutManager = LinearLayoutManager(context)

        if(MApplication.getAppConfig(context.applicationContext).swipeMode == "horizontal")
            layoutManager.orientation = RecyclerView.HORIZONTAL
        else
            layoutManager.orientation = RecyclerView.VERTICAL
        // The snap helper makes each scroll settle on exactly one item, which turns the list into
        // pages.
        val snapHelper = PagerSnapHelper()

        snapHelper.attachToRecyclerView(recyclerContent)
        recyclerContent.layoutManager = layoutManager

        recyclerContent.setItemViewCacheSize(2)

        // The editor opens only when the displayer reports a non-empty selected quote ID; the flag
        // lets onResume react when the user returns.
        findViewById<MButton>(R.id.btnQuoteEdit).setOnClickListener {
            val quoteID = quotesScreenDisplayer.getCurrSelectedQuoteID()
            if(!quoteID.isNullOrEmpty()) {
                isQuoteEditClicked = true

                ActivityQuoteEditor.start(context, quoteID, false)
            }
        }

        findViewById<MButton>(R.id.btnQuoteCreateNew).setOnClickListener {
            ActivityQuotesTemplate.start(context)
        }

        // The button's label is loaded from the database text for the create-new button.
        QuoteViewUtils.displayTextFromDB(findViewById(R.id.btnQuoteCreateNew), context.applicationContext,
                CommentTextDBUtils.COLUMNVALUES.QuoteCreateNewButton)


        // Every override forwards to this container's current field, so values assigned later,
        // such as a new quotesList or adapter, are seen without rebuilding the displayer.
        quotesScreenDisplayer = object : QuotesScreenDisplayer(quoteTools, context, tagsContainer) {
            override val quotesProvider: QuotesProvider?
                get() = this@QuotesContainer.quotesProvider

            override val chapterProvider: ChapterProvider?
                get() = this@QuotesContainer.chapterProvider

            override val quotesScreenBinder: QuoteScreenBinder?
                get() = this@QuotesContainer.quoteScreenBinder

            override val quotesList: ArrayList<QuoteData>
                get() = this@QuotesContainer.quotesList

            override val quotesAdapter: QuotesAdapter?
                get() = this@QuotesContainer.quotesAdapter

            override val selectedTag: String
                get() = this@QuotesContainer.selectedTag

            override val commentsModel: CommentsModel?
                get() = this@QuotesContainer.commentsModel
        }

        // The handler gets the same live getters, plus scrolling, so chapter batches can be merged
        // into the list this container shows.
        chapterDisplayerHandler = object :ChapterDisplayerHandler(context,recyclerContent){
            override fun getQuotesMenuSectionView(): QuoteMenuSection? {
                return quoteMenuSectionView
            }

            override fun getQuotesProvider(): QuotesProvider? {
                return this@QuotesContainer.quotesProvider
            }

            override fun getChapterProvider(): ChapterProvider? {
                return this@QuotesContainer.chapterProvider
            }

            override fun getQuotesScreenBinder(): QuoteScreenBinder? {
                return this@QuotesContainer.quoteScreenBinder
            }

            override fun getQuotesList(): ArrayList<QuoteData> {
                return this@QuotesContainer.quotesList
            }

            override fun getPrevSelectedItemPos(): Int {
                return quotesScreenDisplayer.getPrevSelectedItemPos()
            }

            override fun getQuotesAdapter(): QuotesAdapter? {
                return this@QuotesContainer.quotesAdapter
            }

            // Linear search for the first quote with the given ID; when none matches, pos stays -1
            // and nothing scrolls. fetchNextChaptersIfAvailable is set again before scrolling so
            // chapter fetching resumes.
            override fun scrollToQuote(selectedQuoteID: String?) {
                var pos = -1

                for (i in 0 until quotesList.size)
                    if (quotesList[i].q_id == selectedQuoteID) {
                        pos = i
                        break
                    }


                Logger.d(TAG,"Scroll to pos $pos curr list size ${quotesList.size}")

                if (pos < 0)
                    return

                this@QuotesContainer.fetchNextChaptersIfAvailable = true
                Logger.d(TAG,"scrollToPos pos = $pos, prevPos = ${quotesScreenDisplayer.getPrevSelectedItemPos()} ")
                quotesScreenDisplayer.scrollToPos(pos, recyclerContent)

            }

        }

        // Positions come from an infinite adapter and can exceed the list size, which is why they
        // go through getDataFromPos to wrap around.
        quoteItemClickListener = object :QuotesAdapter.QuoteItemClickListener{
            override fun onQuoteClick(position: Int, quoteView: QuoteView) {

                val data = getDataFromPos(position)
                if(data == null)
                    return

                // Tapping an intro quote only hides the menu section, and the tools and buttons
                // are left as they are.
                if (isIntroQuote(data.q_id)) {
                    quoteMenuSectionView?.hide()
                    return
                }

                quoteTools.toggleVisibility(true)

                quoteScreenBinder?.onQuoteTap()
                quoteMenuSectionView?.toggleVisibility(true)

                // The buttons are toggled by inverting whether one of them is showing now; which
                // button decides depends on whether quotes are editable or only create-new is
                // enabled.
                if (appConfigData.isQuoteEditable)
                    setEditBtnVisibility(!findViewById<MButton>(R.id.btnQuoteEdit).isShown)
                else if (appConfigData.showCreateNew)
                    setEditBtnVisibility(!findViewById<MButton>(R.id.btnQuoteCreateNew).isShown)


            }

        }
    }

    //region Props

    fun getQuotesProvider(): QuotesProvider? {
        return quotesProvider
    }

    fun setQuotesProvider(quotesProvider: QuotesProvider?) {
        this.quotesProvider = quotesProvider
    }

    fun getProgressMessageProvider(): ProgressMessageProvider? {
        return progressMessageProvider
    }

    fun setProgressMessageProvider(progressMessageProvider: ProgressMessageProvider?) {
        this.progressMessageProvider = progressMessageProvider
    }

    fun getCommentsModel(): CommentsModel? {
        return commentsModel
    }

    fun setCommentsModel(commentsModel: CommentsModel?) {
        this.commentsModel = commentsModel
    }

    fun getSelectedTag(): String {
        return selectedTag
    }

    fun setSelectedTag(selectedTag: String) {
        this.selectedTag = selectedTag
    }

    fun getFullScreenAdHandler(): FullScreenAdHandler? {
        return fullScreenAdHandler
    }

    fun setFullScreenAdHandler(fullScreenAdHandler: FullScreenAdHandler?) {
        this.fullScreenAdHandler = fullScreenAdHandler
    }

    fun getQuoteMenuSectionView(): QuoteMenuSection? {
        return quoteMenuSectionView
    }

    fun setQuoteMenuSectionView(quoteMenuSectionView: QuoteMenuSection?) {
        this.quoteMenuSectionView = quoteMenuSectionView
    }

    fun getChapterProvider(): ChapterProvider? {
        return chapterProvider
    }

    fun setChapterProvider(chapterProvider: ChapterProvider?) {
        this.chapterProvider = chapterProvider
    }

    //endregion

    fun setFullScreenAd(fullScreenAdHandler: FullScreenAdHandler) {
        this.fullScreenAdHandler = fullScreenAdHandler
        quoteTools.fullScreenAdHandler = fullScreenAdHandler

    }

    /**
     * Returns the index of the first quote with itemID, or defaultPos when no quote matches, for
     * example for a null ID in a list without null IDs.
     */
    private fun getItemPosFromID(itemID: String?, defaultPos: Int): Int {
        val size = quotesList.size
        for (i in 0 until size) {
            if (quotesList[i].q_id == itemID)
                return i
        }

        return defaultPos
    }

    /**
     * The first call builds the binder and the adapter and fades the list in; later calls reuse
     * the adapter and re-scroll through a chain of delayed posts. An itemIDToScroll that is found
     * takes the place of _scrollToPos.
     */
    fun displayList(quotesListArg: ArrayList<QuoteData>, _scrollToPos: Int = 0, itemIDToScroll: String? = null) {
        this.quotesList = quotesListArg

        heightSpan = 100.0 / (quotesListArg.size - 1).toDouble()
        var scrollToPos = _scrollToPos

        if (!itemIDToScroll.isNullOrEmpty()) {
            scrollToPos = getItemPosFromID(itemIDToScroll, scrollToPos)
        }

        // Only the first-time path uses this clamped value: a position past the end starts at page
        // 0, for example 8 in a 5-item list. The refresh path uses scrollToPos unclamped.
        var pageIndexToShow = scrollToPos
        if (pageIndexToShow >= quotesList.size)
            pageIndexToShow = 0

        if (quotesAdapter == null) {
            quotesScreenDisplayer.fetchImagesInBackground()

            quoteScreenBinder = object : QuoteScreenBinder(recyclerContent, layoutManager) {
                override val quotesList: ArrayList<QuoteData>
                    get() = this@QuotesContainer.quotesList

                override val heightSpan: Double
                    get() = this@QuotesContainer.heightSpan

                // Trace of the counter: selections with count 0 and 1 bump the ad count and
                // rating, counts 2 to 8 do neither, and count 9 shows the ad and clears
                // isAdAllowed, so later selections only count and scroll.
                override fun dispatchPageSelection(position: Int) {

                    Logger.d(TAG, "dispatch selection $position")

                    // The first scrolls feed the ad and rating counters; after enough scrolls a full-screen ad is shown once
                    if (currScrolledCountForAd < 2) {
                        Logger.d(TAG, "increasing for ad isAllowed $isAdAllowed")
                        if (AppAdsHelper.adsAllowed(context))
                            fullScreenAdHandler?.increaseCount(false)

                        // The cast requires the container's context to be an Activity, and it
                        // throws a ClassCastException otherwise.
                        AppRater.showRating(context as Activity)
                        AppRater.increase(context)
                    }

                    if (currScrolledCountForAd >= 9 && isAdAllowed) {
                        Logger.d(TAG, "increasing for ad max $fullScreenAdHandler")
                        if (AppAdsHelper.adsAllowed(context))
                            fullScreenAdHandler?.show(context as Activity, true)
                        isAdAllowed = false
                        AppRater.increase(context)
                    }

                    currScrolledCountForAd++
                    handlePageScroll(position)
                }
            }
            quoteScreenBinder!!.attach()



            // The adapter is given the recycler's width and height as they are at this call.
            quotesAdapter = QuotesAdapter(quotesList, recyclerContent.width, recyclerContent.height)
            quotesAdapter!!.setHasStableIds(true)
            // With isInfinite the adapter can report positions beyond the list size;
            // getDataFromPos maps them back using modulo.
            quotesAdapter!!.isInfinite = true
            recyclerContent.adapter = quotesAdapter

            quotesAdapter!!.quoteItemClickListener = quoteItemClickListener
            // The list fades from 0.2 to full over 400 ms, then shows the page number, and 400 ms
            // later scrolls to the page and runs the page-scroll handling for it.
            recyclerContent.alpha = 0.2f

            recyclerContent.animate().alpha(1f).setDuration(400).withEndAction {

                quoteScreenBinder!!.showPageNumber(pageIndexToShow)

                recyclerContent.postDelayed({
                    quoteScreenBinder!!.onScrollToPosition(pageIndexToShow)
                    handlePageScroll(pageIndexToShow)

                }, 400)
            }.start()

        } else {

            // Refresh path: four posts 200 ms apart scroll to the top, show the page number,
            // scroll to the target, and finally turn chapter fetching back on, about 800 ms in
            // total.
            quotesAdapter!!.notifyDataSetChanged(quotesList)

            if(quotesList.isNotEmpty()) {
                fetchNextChaptersIfAvailable = false
                recyclerContent.postDelayed({
                    quoteScreenBinder!!.scrollToTop()

                    recyclerContent.postDelayed({
                        quoteScreenBinder!!.showPageNumber(scrollToPos)

                        recyclerContent.postDelayed({
                            quoteScreenBinder!!.onScrollToPosition(scrollToPos)
                            // The position wraps into the refreshed list, as the adapter's does.
                            getDataFromPos(scrollToPos)?.let { chapterProvider?.getChapterTitle(it.q_id) }
                            postDelayed({
                                fetchNextChaptersIfAvailable = true
                                // When the target is the last item or beyond it, the record of
                                // retrieved chapters is cleared and the scroll handling runs
                                // again, so the handler can look for further chapters.
                                if (scrollToPos >= quotesList.size - 1) {
                                    chapterDisplayerHandler.mapRetrievedChapterIDS.clear()
                                    handlePageScroll(scrollToPos)
                                }
                            }, 200)


                        }, 200)
                    }, 200)
                }, 200)
            }
        }
    }

    /**
     * In horizontal mode the text and the arrow rotation are changed to suit a sideways swipe.
     * After 3 s the tip fades in and bounces, unless the user has already left the first handled
     * page.
     */
    fun showTooltip(tipScrollDownContainer: View, tvSwipeToolText: TextView, ivSwipeTool: View) {
        tipScrollDownContainer.visibility = View.VISIBLE
        tipScrollDownContainer.alpha = 0f

        val density = DisplayConfig.getInstance(context.applicationContext)
        val isHorizontal = MApplication.getAppConfig(context.applicationContext).swipeMode == "horizontal"

        if (isHorizontal) {
            tvSwipeToolText.text = context.getString(R.string.tip_swipe_right)
            ivSwipeTool.rotation = -90f
        }

        tipScrollDownContainer.postDelayed({
            if (toolTipStartPos != null && toolTipStartPos != quotesScreenDisplayer.getPrevSelectedItemPos())
                return@postDelayed

            tipScrollDownContainer.animate().setDuration(1000).alpha(1f).start()

            val translateProp : Property<View, Float>
            val order : Float

            if(isHorizontal) {
                translateProp = View.TRANSLATION_X
                // The container is shifted back by 20 or 30 dp first; the animator then runs the
                // translation from its current value to 15 or 20 pixels and reverses it with no
                // end.
                tipScrollDownContainer.x = tipScrollDownContainer.x - density.getDensityValue(20f)
                order = 15f
            }
            else {
                translateProp = View.TRANSLATION_Y
                tipScrollDownContainer.y = tipScrollDownContainer.y - density.getDensityValue(30f)
                order = 20f
            }

            val animator = ObjectAnimator.ofFloat(tipScrollDownContainer, translateProp, order).setDuration(700).apply {
                repeatCount = -1
                repeatMode = ValueAnimator.REVERSE
            }
            animator.start()
            // The bounce repeats forever (repeatCount -1), so hideToolTip has to cancel it when
            // the tip fades out 3 s later.
            hideToolTip(tipScrollDownContainer, animator)

        }, 3000)

    }

    /**
     * A null container is ignored; otherwise the tip fades over 300 ms and is set to GONE so it
     * stops taking space, and its bounce stops.
     */
    private fun hideToolTip(tipScrollDownContainer: View?, animator: Animator) {
        // The cancel runs in the fade's end action, so the tip keeps bouncing while it fades.
        if (tipScrollDownContainer == null)
            return

        tipScrollDownContainer.postDelayed({
            tipScrollDownContainer.animate().alpha(0f).setDuration(300).withEndAction {
                tipScrollDownContainer.visibility = View.GONE
                animator.cancel()
            }
        }, 3000)

    }

    fun onChapterSelected(chapterID: String, selectedPos: Int?, prevSelectedChapterID: String?, selectedQuoteID: String?) {
            chapterDisplayerHandler.onChapterSelected(chapterID,selectedPos,prevSelectedChapterID,selectedQuoteID)
    }

    fun onLanguageChange() {
        // Only apps of the chapter type pass a chapter ID; the others pass null to the provider.
        val chapterID = if (CommonUtils.isChapterType(context)) ChapterDisplayerHandler.getLastOpenedChapterID(context) else null
        // Reloads the last opened chapter, positioned on the last opened item, or else the
        // library, in the new language.
        val extra = ChapterDisplayerHandler.getChapterChangeQuotesExtra(0,
                ChapterDisplayerHandler.getLastOpenedItemID(context))

        quotesProvider?.getQuotesList(chapterID, null, extra)
    }

    fun onNextBatchAvailable(newList: ArrayList<QuoteData>) {
        chapterDisplayerHandler.onNextBatchAvailable(newList)

    }

    fun onPrevBatchAvailable(newList: ArrayList<QuoteData>) {
        chapterDisplayerHandler.onPrevBatchAvailable(newList)
    }

    /**
     * Permission results are passed on to the quote tools.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        quoteTools.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    fun onPause() {
        quoteScreenBinder?.onPause()
    }

    /**
     * After coming back from the editor opened by the edit button, the My List button is
     * highlighted once and the flag is reset.
     */
    fun onResume() {
        quoteScreenBinder?.onResume()
        if (isQuoteEditClicked) {
            isQuoteEditClicked = false
            quoteTools.highlightAnimMyListBtn()
        }
    }

    /**
     * The overrides read quotesScreenDisplayer only when they are called; the object is built in
     * init before that lateinit field is assigned, so it must not call them during construction.
     */
    private fun getQuoteListenerImpl(): QuoteToolListenerImpl {
        return object : QuoteToolListenerImpl(tagsHolder) {
            override fun getPrevSelectedItemPos(): Int {
                return quotesScreenDisplayer.getPrevSelectedItemPos()
            }

            override fun getQuotesProvider(): QuotesProvider? {
                return this@QuotesContainer.quotesProvider
            }

            override fun getQuotesScreenBinder(): QuoteScreenBinder? {
                return this@QuotesContainer.quoteScreenBinder
            }

            override fun getProgressMessageProvider(): ProgressMessageProvider? {
                return this@QuotesContainer.progressMessageProvider
            }

            override fun getQuotesMenuSectionView(): QuoteMenuSection? {
                return quoteMenuSectionView
            }

            override fun quoteToolsToggle(isVisible: Boolean) {
                setEditBtnVisibility(isVisible)
            }

            override fun getQuotesList(): ArrayList<QuoteData> {
                return this@QuotesContainer.quotesList
            }
        }
    }

    /**
     * Each enabled button is made VISIBLE before it is animated, so the slide and fade run on a
     * view that can be seen; doShow picks the direction of both animations.
     */
    private fun setEditBtnVisibility(doShow: Boolean) {
        if (appConfigData.isQuoteEditable) {
            findViewById<MButton>(R.id.btnQuoteEdit).visibility = View.VISIBLE
            UiUtils.slideVerticalAnimation(findViewById(R.id.btnQuoteEdit), doShow, {}, 0, null)
            UiUtils.visibilityWithFade(findViewById(R.id.btnQuoteEdit), doShow, null, 0, 0)
        }

        if (appConfigData.showCreateNewInMainScreen) {
            findViewById<MButton>(R.id.btnQuoteCreateNew).visibility = View.VISIBLE
            UiUtils.slideVerticalAnimation(findViewById(R.id.btnQuoteCreateNew), doShow, {}, 0, null)
            UiUtils.visibilityWithFade(findViewById(R.id.btnQuoteCreateNew), doShow, null, 0, 0)
        }
    }

    /**
     * A quote is an intro quote when its ID appears in the app config's arrIntroQuotes list, which
     * is fetched again on each call.
     */
    private fun isIntroQuote(quoteID: String?): Boolean {
        return MApplication.getAppConfig(context.applicationContext).arrIntroQuotes.contains(quoteID)
    }


    /**
     * Hands the position to the displayer and records the first position ever handled, which is
     * the reference the tooltip checks against.
     */
    private fun handlePageScroll(position: Int) {
        quotesScreenDisplayer.handlePageScroll(position)
        if (toolTipStartPos == null)
            toolTipStartPos = position
    }


    /**
     * The Boolean picks the direction: true fetches the next batch for the chapter, and false
     * fetches the previous chapter.
     */
    fun doFetchNextBatch(pairNextSetInfo: Pair<ChapterRecyclerViewData, Boolean>) {
        if (pairNextSetInfo.second) {
            Logger.d(TAG, "Got next chapter id to fetch " + pairNextSetInfo.first.chapterDBObject.chapterID)
            quotesProvider?.fetchNextBatch(pairNextSetInfo.first.chapterDBObject.chapterID)

        } else {
            Logger.d(TAG, "Got previous chapter id to fetch " + pairNextSetInfo.first.chapterDBObject.chapterID)
            quotesProvider?.fetchPreviousChapter(pairNextSetInfo.first.chapterDBObject.chapterID)
        }
    }

    /**
     * The current fetch flag goes with the titles, so title updates made during displayList's
     * refresh scroll arrive with it set to false.
     */
    fun updateChapterTitle(arrChapterTitle: ArrayList<ChapterRecyclerViewData>) {
        chapterDisplayerHandler.updateChapterTitle(arrChapterTitle, fetchNextChaptersIfAvailable)
    }


    /**
     * The login state itself is not used; only the profile image is refreshed.
     */
    fun onLoginStatusChange(isLoggedIn: Boolean) {
        quoteTools.setProfileImage()
    }

    fun onProfileImageChange() {
        quoteTools.setProfileImage()
    }

    fun showCommentsScreen() {
        quoteTools.showComments()
    }

    fun onCommentsListReceived(commentDataNotification: CommentsModel.CommentDataNotification) {
        Logger.d(TAG, "comment list received for " + commentDataNotification.getContentID())

        // A negative position means nothing is selected yet, so the comment count is not updated.
        if (quotesScreenDisplayer.getPrevSelectedItemPos() < 0)
            return

        val data = getDataFromPos(quotesScreenDisplayer.getPrevSelectedItemPos())
        // The count is applied only when the notification is for the quote shown now, so late
        // replies for other quotes are ignored.
        if (data?.q_id == commentDataNotification.getContentID())
            quoteTools.setCommentsCount(commentDataNotification.getArrComments().size)

    }

    fun onLikesListReceived(likesDataNotification: QuotesProvider.LikesDataNotification) {
        Logger.d(TAG, "likes list received for " + likesDataNotification.getContentID() + ", size = " + likesDataNotification.getArrLikes().size)

        // On an empty list nothing is selected, so the notification is logged and dropped.
        if (quotesList.isEmpty()) {
            Logger.e(TAG, "QuotesList is empty")
            return

        }
        // A negative selected position yields null from getDataFromPos, so the comparison below
        // fails and the like state is not applied.
        val data = getDataFromPos(quotesScreenDisplayer.getPrevSelectedItemPos())

        if (data?.q_id == likesDataNotification.getContentID())
            quoteTools.setFavButtonStatus(likesDataNotification.isFavourite(), likesDataNotification.getArrLikes())
    }

    /**
     * Wraps an adapter position into the list: with 5 quotes, 7 gives 7 % 5 = 2. A negative
     * position keeps its sign under Kotlin's %, for example -1 % 5 = -1, so the result is null.
     */
    private fun getDataFromPos(positionIndex: Int): QuoteData? {
        if (quotesList.isEmpty())
            return null

        val i = positionIndex % quotesList.size

        if (i < 0 || i >= quotesList.size)
            return null
        return quotesList[i]

    }


}
