/*
 * Handles the moment a quote page becomes current on a scrolling quotes screen. Subclasses supply
 * the list, adapter, providers and binder, and this class keeps the selection state. Positions are
 * taken modulo the list size, so an index past the end wraps to the start. handlePageScroll first
 * removes the intro quote shown last, then updates the tools and tags, records a view, and asks
 * for favourite and comment counts. In non-chapter mode it fetches the next batch when fewer than
 * 20 items remain. Every call also moves a prefetch window forward, so media for the quotes ahead
 * loads in the background.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.view.View
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.MediaVideoDownloader
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.utils.CommonUtils
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Picasso
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class QuotesScreenDisplayer(
    private val quoteTools: QuoteToolsView,
    private val context: Context,
    private val tagsContainer: TagsContainerView
) {

    private val TAG = "QuotesScreenDisplayer"
    /**
     * Index of the first quote not yet prefetched. It only grows, up to the list size.
     */
    private var fetchImagesIndex = 0
    /**
     * Wrapped position of the last handled page, or -1 before the first one.
     */
    private var prevSelectedItemPos = -1
    private var currSelectedQuoteID: String? = null
    fun getPrevSelectedItemPos() = prevSelectedItemPos
    fun getCurrSelectedQuoteID() = currSelectedQuoteID
    /**
     * Wrapped position of an intro quote still in the list, or -1. The next page change removes
     * that item.
     */
    private var prevIntroQuotePos = -1

    abstract val quotesList: ArrayList<QuoteData>

    abstract val selectedTag: String


    abstract val quotesAdapter: QuotesAdapter?

    abstract val quotesProvider: QuotesProvider?

    abstract val commentsModel: CommentsModel?

    abstract val quotesScreenBinder: QuoteScreenBinder?

    abstract val chapterProvider: ChapterProvider?

    fun scrollToPos(scrollToPos: Int, recyclerContent: View) {
        // Jumps to the top and shows the page number at once. The scroll waits 200 ms, and the
        // end-of-list check waits a further 200 ms.
        quotesScreenBinder!!.scrollToTop()
        quotesScreenBinder!!.showPageNumber(scrollToPos)
        recyclerContent.postDelayed({
            quotesScreenBinder!!.onScrollToPosition(scrollToPos)
            chapterProvider?.getChapterTitle(getDataFromPos(scrollToPos).q_id)
            recyclerContent.postDelayed({
                // Only a target at or past the last index is treated as a page change here. For
                // example, with 10 items, target 9 triggers it and target 5 does not.
                if (scrollToPos >= quotesList.size - 1) {
                    handlePageScroll(scrollToPos)
                }
            }, 200)
        }, 200)
    }

    fun handlePageScroll(position: Int) {
        // Keeps one reference to the list, because the abstract getter could return a different
        // instance on each read.
        val quotesList = quotesList

        val quoteData = getDataFromPos(position)

        // The intro quote shown last time is removed from both the list and the adapter, so it
        // appears only once. quoteData was read before this removal.
        if (prevIntroQuotePos != -1) {
            quotesList.removeAt(prevIntroQuotePos)

            quotesAdapter?.removeItem(prevIntroQuotePos)

            quotesScreenBinder?.scrollToTop()
        }
        val isIntroQuote = isIntroQuote(quoteData.q_id)

        if (isIntroQuote) {
            quoteTools.hide(false)
            // Stored wrapped. For example, position 12 in a list of 10 stores 2.
            prevIntroQuotePos = position % quotesList.size
            SharedPrefStorage.setIsIntroShown(context, true)
        } else {
            prevIntroQuotePos = -1
            quoteTools.startShowTask()

            tagsContainer.bindTags(quoteData.arrTags, selectedTag)
        }

        currSelectedQuoteID = quoteData.q_id
        // The view count is written on the IO dispatcher, off the calling thread.
        GlobalScope.launch(Dispatchers.IO) {
            SharedPrefStorage.increaseViewCount(context.applicationContext, quoteData.q_id)
        }

        // Resets the favourite button and sets the comment count to -1 until the providers answer
        // for the new quote.
        quoteTools.setFavButtonStatus(false, null)

        quotesProvider?.getFavouritesCount(quoteData.q_id)

        quoteTools.setCommentsCount(-1)
        commentsModel?.getCommentsForContent(quoteData.q_id, "-1", false, true)

        prevSelectedItemPos = position % quotesList.size
        Logger.d(TAG, "Selected Position $prevSelectedItemPos")

        var lastItem = false
        val chapterType = CommonUtils.isChapterType(context)
        if (chapterType) {
            if (!isIntroQuote) {
                chapterProvider?.getChapterTitle(quoteData.q_id)
            }
        } else {
            // Example: with 50 items and position 35, 15 are left, which is under 20, so the next
            // batch is requested. In chapter mode lastItem stays false and no batch is fetched.
            val quotesLeft = quotesList.size - prevSelectedItemPos
            lastItem = quotesLeft < 20
        }
        if (lastItem) {
            Logger.d(TAG, "fetching next")
            quotesProvider?.fetchNextBatch(null)
        }
        fetchImagesInBackground()
    }

    fun fetchImagesInBackground() {
        val quotesList = quotesList
        // prefetch media for the quotes between the previous and the new fetch index
        val startIndex = fetchImagesIndex
        // The first call prefetches indices 0 to 3, and each later call adds one more, capped at
        // the list size. With 3 items, the first call covers 0 to 2 and later calls find an empty
        // range.
        val nextIndex = if (startIndex == 0) 4 else startIndex + 1
        fetchImagesIndex =
                if (nextIndex < quotesList.size) nextIndex else quotesList.size

        var i = startIndex
        val count = fetchImagesIndex

        while (i < count) {
            val quoteData = quotesList[i]
            fetchURLIfHttp(quoteData.bgImage)
            fetchURLIfHttp(quoteData.bgImageData?.imgURL)
            fetchURLIfHttp(quoteData.iconImage?.imgURL)
            fetchURLIfHttp(quoteData.overlayViewData?.imgURL)
            fetchURLIfHttp(quoteData.bgLevel1Data?.imgURL)

            MediaVideoDownloader.fetchVideoInBackground(context, quoteData)
            ++i
        }
    }

    private fun fetchURLIfHttp(bgdURL: String?) {
        // Only URLs starting with "http" in any case are prefetched through Picasso. Null values
        // and other schemes are skipped.
        if (bgdURL != null && bgdURL.startsWith("http", true)) {
            Logger.d(TAG, "Fetching url :$bgdURL")
            Picasso.get().load(bgdURL).fetch()
        }
    }

    private fun isIntroQuote(quoteID: String): Boolean {
        val appConfig = MApplication.getAppConfig(context.applicationContext)
        return appConfig.arrIntroQuotes.contains(quoteID)
    }

    private fun getDataFromPos(position: Int): QuoteData {
        val quotesList = quotesList
        // The list must not be empty, because the modulo by zero throws ArithmeticException.
        val correctedPos = position % quotesList.size
        return quotesList[correctedPos]
    }
}
