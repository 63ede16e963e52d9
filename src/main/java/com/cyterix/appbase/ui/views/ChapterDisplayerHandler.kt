/*
 * Coordinates a chapter's quote list on screen: it saves the last opened chapter and quote,
 * decides when to ask the chapter provider for neighbouring chapters, and merges batches of quotes
 * that arrive before or after the current list. Subclasses supply the list, adapter, binder and
 * providers through the abstract getters, and this handler changes the list they return in place.
 * A set of keys, each a chapter ID joined with the fetch direction, stops the same neighbour from
 * being requested twice. clearAndRefreshQuotes empties that set before reloading. The companion
 * builds and reads the string map of extras sent with a quotes request.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger

abstract class ChapterDisplayerHandler(
        private val context: Context,
        private val recyclerContent: RecyclerView,
) {
    private val TAG = "ChapterDisplayerHandler"

    /**
     * Holds keys made of a parent chapter ID followed by "true" for next or "false" for previous,
     * such as "c12true"; it is cleared on every reload.
     */
    var mapRetrievedChapterIDS: HashSet<String> = hashSetOf()


    companion object {
        private const val KEY_CHAPTER_CHANGE_ITEM_POS = "item.pos"
        private const val KEY_CHAPTER_CHANGE_RESET_ADAPTER = "adapter.reset"
        private const val KEY_ITEM_ID_TO_OPEN = "item.id.open"

        // A null map gives 0, and 0 is also the default passed to StringsHelper.toInt when the key
        // has no value.
        fun getChapterChangeKeyValFromExtraItemPos(map: HashMap<String, String>?): Int {
            if (map == null) return 0
            return StringsHelper.toInt(map[KEY_CHAPTER_CHANGE_ITEM_POS], 0)
        }

        fun getChapterChangeKeyValFromExtraDoReset(map: HashMap<String, String>?): Boolean {
            if (map == null) return false
            return StringsHelper.toBoolean(map[KEY_CHAPTER_CHANGE_RESET_ADAPTER], false)
        }

        fun getLastOpenItemIDExtra(map: HashMap<String, String>?): String? {
            if (map == null) return null
            return map[KEY_ITEM_ID_TO_OPEN]
        }

        // Builds the extras read by the three getters above. The reset flag is always "true", and
        // a null item ID is stored as an empty string. For example, (5, null) gives item.pos="5",
        // item.id.open="" and adapter.reset="true".
        fun getChapterChangeQuotesExtra(itemPos: Int, itemIdToOpen: String? = ""): HashMap<String, String> {
            return hashMapOf(
                    KEY_CHAPTER_CHANGE_ITEM_POS to itemPos.toString(),
                    KEY_ITEM_ID_TO_OPEN to (itemIdToOpen ?: ""),
                    KEY_CHAPTER_CHANGE_RESET_ADAPTER to true.toString(),
            )
        }

        // Writes both preference values and the per-chapter history entry, which
        // clearAndRefreshQuotes later reads back as the item to open.
        fun updateLastOpenedChapterInfo(context: Context, chapterID: String, itemID: String) {
            AppSharedPref.lastOpenedChapterId.set(context, chapterID)
            AppSharedPref.lastOpenedChapterItemId.set(context, itemID)
            SharedPrefStorage.updateChapterAndQuotesViewHistory(context, chapterID, itemID)
        }

        // Falls back to the app config's start chapter when nothing is stored or the stored value
        // is empty.
        fun getLastOpenedChapterID(context: Context): String? {
            var lastOpenedChapterId: String? = AppSharedPref.lastOpenedChapterId.get(context)
            if (lastOpenedChapterId.isNullOrEmpty()) {
                lastOpenedChapterId = MApplication.getAppConfig(context.applicationContext).appStartChapterID
            }

            return lastOpenedChapterId
        }

        fun getLastOpenedItemID(context: Context): String? {
            return AppSharedPref.lastOpenedChapterItemId.get(context)
        }
    }

    fun updateChapterTitle(
            arrChapterTitle: ArrayList<ChapterRecyclerViewData>,
            fetchNextChaptersIfAvailable: Boolean
    ) {
        getQuotesMenuSectionView()?.updateTitleInfo(arrChapterTitle)

        // The chapter ID comes from the second-to-last entry and the quote ID from the last entry,
        // so at least two entries are needed. With three entries, the chapter comes from index 1
        // and the quote from index 2. Nothing is saved when the quote ID is null.
        if (arrChapterTitle.size > 1) {
            val chapterID = arrChapterTitle[arrChapterTitle.size - 2].chapterDBObject.chapterID
            val quoteID = arrChapterTitle[arrChapterTitle.size - 1].chapterDBObject.quoteID
            if (quoteID != null) {
                updateLastOpenedChapterInfo(
                        context,
                        chapterID,
                        quoteID
                )
            }
        }

        Logger.d(
                TAG, "fetchNextIfAvailable " + fetchNextChaptersIfAvailable + ", prev pos = " + getPrevSelectedItemPos()
        )

        // fetch next and previous chapters if not fetched already.
        if (arrChapterTitle.isNotEmpty() && fetchNextChaptersIfAvailable) {
            val parentChapterID = arrChapterTitle[arrChapterTitle.size - 1].chapterDBObject.parentChapterID
            if (!parentChapterID.isNullOrEmpty()) {

                // A neighbour is requested when the selected position is within 20 items of either
                // end. With 100 quotes and position 85, 100 - 85 = 15 < 20, so the next chapter is
                // fetched; position 10 fetches the previous one. In a short list, both can fire in
                // one call.
                val positionsToCheck = 20
                if (getQuotesList().size - getPrevSelectedItemPos() < positionsToCheck) {
                    if (!isChapterNextOrPrevFetched(parentChapterID, true)) {
                        Logger.d(
                                TAG,
                                "Fetching next chapter $parentChapterID"
                        )
                        getChapterProvider()?.getNextChapterIDOf(
                                arrChapterTitle,
                                true
                        )
                        // The request is marked as sent right after it is made, keyed by the
                        // parent chapter ID. Later calls for the same parent and direction skip
                        // the fetch until the set is cleared.
                        setChapterNextOrPrevFetched(parentChapterID, true)
                    }
                }

                if (getPrevSelectedItemPos() < positionsToCheck) {
                    if (!isChapterNextOrPrevFetched(parentChapterID, false)) {
                        Logger.d(
                                TAG,
                                "Fetching previous chapter $parentChapterID"
                        )
                        getChapterProvider()?.getNextChapterIDOf(
                                arrChapterTitle,
                                false
                        )
                        setChapterNextOrPrevFetched(parentChapterID, false)
                    }
                }
            }
        }
    }

    fun onNextBatchAvailable(newList: ArrayList<QuoteData>) {
        if (newList.isEmpty()) {
            Logger.d(
                    TAG,
                    "on next batch is empty"
            )
            return
        }

        Logger.d(
                TAG,
                "on next batch available " + newList.size
        )
        // New quotes are appended at the end, and the adapter is handed the whole list again.
        this.getQuotesList().addAll(newList)
        getQuotesAdapter()?.notifyDataSetChanged(
                this.getQuotesList()
        )
    }

    fun onPrevBatchAvailable(newList: ArrayList<QuoteData>) {
        if (newList.isEmpty()) {
            Logger.d(
                    TAG,
                    "on next batch is empty"
            )
            return
        }

        Logger.d(
                TAG,
                "on previous batch available " + newList.size
        )
        // Prepending shifts every existing item down by newList.size, so the selected index is
        // offset to match: position 3 with 10 new quotes becomes 13. The scroll is posted to the
        // RecyclerView's queue, so it runs after this call returns and the refreshed data is in
        // place.
        this.getQuotesList().addAll(0, newList)
        getQuotesAdapter()?.let { adapter ->
            val itemIndexBeforeRefresh = newList.size + getPrevSelectedItemPos()
            adapter.notifyDataSetChanged(
                    this.getQuotesList(),
                    true
            )
            getQuotesScreenBinder()!!.showPageNumber(itemIndexBeforeRefresh)

            recyclerContent.post {
                getQuotesScreenBinder()!!.onScrollToPosition(itemIndexBeforeRefresh)
            }
        }
    }

    /**
     * If the chapter is already shown, scrolls to selectedQuoteID; otherwise reloads the quotes.
     */
    fun onChapterSelected(
            chapterID: String,
            selectedPos: Int?,
            prevSelectedChapterID: String?,
            selectedQuoteID: String?,
    ) {
        Logger.d(
                TAG, "selected chapter id " + chapterID + ", pos = " + selectedPos + ", prev chapter id = " + prevSelectedChapterID
        )

        // A null position starts at 0. Selecting the chapter already shown keeps the list and
        // ignores the position; it scrolls only when a quote ID is given.
        val startItemPos = selectedPos ?: 0
        if (chapterID == prevSelectedChapterID) {
            if (!selectedQuoteID.isNullOrEmpty()) {
                scrollToQuote(selectedQuoteID)
            }
        } else {
            clearAndRefreshQuotes(chapterID, startItemPos)
        }
    }

    /**
     * Clears the fetch keys so the new chapter can fetch its own neighbours. It then requests the
     * chapter's quotes with extras holding the start position and the item last viewed in that
     * chapter.
     */
    fun clearAndRefreshQuotes(chapterID: String, itemPos: Int) {
        mapRetrievedChapterIDS.clear()
        getQuotesProvider()?.getQuotesList(
                chapterID,
                null,
                getChapterChangeQuotesExtra(
                        itemPos,
                        SharedPrefStorage.getChapterAndQuotesViewHistory(context, chapterID)
                )
        )
    }

    /**
     * The ID and direction are joined into one key: "42" with true gives "42true".
     */
    private fun isChapterNextOrPrevFetched(chapterID: String, isNext: Boolean): Boolean {
        return mapRetrievedChapterIDS.contains(chapterID + isNext)
    }

    private fun setChapterNextOrPrevFetched(chapterID: String, isNext: Boolean): Boolean {
        // Returns false when the key was already present.
        return mapRetrievedChapterIDS.add(chapterID + isNext)
    }

    /**
     * The calls made here through ?. on these nullable getters skip their step when the getter
     * returns null.
     */
    abstract fun getQuotesMenuSectionView(): QuoteMenuSection?
    abstract fun getQuotesAdapter(): QuotesAdapter?
    abstract fun getQuotesList(): ArrayList<QuoteData>
    abstract fun getPrevSelectedItemPos(): Int
    abstract fun getQuotesScreenBinder(): QuoteScreenBinder?
    abstract fun getQuotesProvider(): QuotesProvider?
    abstract fun getChapterProvider(): ChapterProvider?

    abstract fun scrollToQuote(scrollToQuoteID: String?)
}
