package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.network.RealTimeLikes
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuotesTemplateData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.QuotesRepository
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The quotes of the screens, read from Room on one worker thread so that the requests of a screen
 * are answered in order. The feed pages through the library quotes of the selected tag,
 * BATCH_COUNT at a time; in chapter mode each chapter's quotes come whole.
 */
class QuotesProvider(application: Application) : AndroidViewModel(application) {

    /**
     * extraResultData is the extras given to getQuotesList, handed back unchanged.
     */
    class QuotesResult(val arrList: ArrayList<QuoteData>, val extraResultData: HashMap<String, String>?)

    /**
     * The likes of one content and whether the signed-in user is among them.
     */
    class LikesDataNotification(
        private val contentID: String,
        private val arrLikes: ArrayList<LikesDBObject>,
        private val favourite: Boolean
    ) {
        fun getContentID(): String = contentID
        fun getArrLikes(): ArrayList<LikesDBObject> = arrLikes
        fun isFavourite(): Boolean = favourite
    }

    val liveQuotesList = MutableLiveData<QuotesResult>()
    val liveQuotesListNextBatch = MutableLiveData<ArrayList<QuoteData>>()
    val liveQuotesListPreviousChapter = MutableLiveData<ArrayList<QuoteData>>()
    val liveQuotesTagsList = MutableLiveData<ArrayList<QuoteData>>()
    val liveContentLikesUserDetails = MutableLiveData<LikesDataNotification>()
    val liveQuotesListFavourites = MutableLiveData<ArrayList<QuoteData>>()
    val liveMyQuotesList = MutableLiveData<ArrayList<QuoteData>>()
    val liveQuoteData = MutableLiveData<QuoteData?>()
    val liveQuoteDeleteResult = MutableLiveData<String>()
    val liveQuoteSaveResult = MutableLiveData<String>()
    val liveQuotesTemplateList = MutableLiveData<ArrayList<QuotesTemplateData>>()

    /**
     * One thread, so requests run in order, and selectedTag, libraryOffset and pendingFirstPage
     * are only read and written on it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val scope = CoroutineScope(executor.asCoroutineDispatcher())
    private val quotesRepository by lazy {
        QuotesRepository(application).apply {
            setQuoteRepositoryCallBack(object : QuotesRepository.QuoteRepositoryCallBack {
                override fun onComplete(quoteId: String, isSuccess: Boolean, errorMsg: String?) {
                    // When no download is left, the waiting first page is read again on the worker
                    // thread.
                    if (!isDownloading()) scope.launch { pendingFirstPage?.invoke() }
                }
            })
        }
    }
    /** A first page that found no stored quote; it is read again when the download has ended. */
    private var pendingFirstPage: (() -> Unit)? = null

    private var selectedTag = Constants.TAGS_ALL
    /** Rows of the library already read for the selected tag. */
    private var libraryOffset = 0

    private val app: Application get() = getApplication()

    /**
     * The given quotes first, then those of the chapter, or, without one, the first batch of the
     * library. It also starts the sync of new quotes from the server; when nothing is stored yet,
     * as on a first launch, the list is posted once the sync has stored all that it asked for.
     */
    fun getQuotesList(chapterID: String?, quoteIDs: ArrayList<String>?, extras: HashMap<String, String>? = null) {
        // The sync starts before the read, so stored quotes are posted without waiting for it.
        quotesRepository.pullQuotesFromServer()
        scope.launch { postQuotesList(chapterID, quoteIDs, extras) }
    }

    private fun postQuotesList(chapterID: String?, quoteIDs: ArrayList<String>?, extras: HashMap<String, String>?) {
        val list = ArrayList<QuoteData>()
        // Given ids keep their order; an id that is not stored is skipped.
        quoteIDs?.forEach { id -> getQuoteDataFromID(app, id)?.let { list.add(it) } }
        val rest = if (chapterID != null) getChapterQuotes(chapterID) else {
            // A first page restarts the library from its first row.
            libraryOffset = 0
            getNextLibraryBatch()
        }
        // Quotes already in the list are dropped, so a given quote is not shown twice.
        rest.filterTo(list) { quote -> list.none { it.q_id == quote.q_id } }
        // An empty list posts nothing and waits for the download; a non-empty one clears any
        // waiting page.
        pendingFirstPage = if (list.isEmpty()) { { postQuotesList(chapterID, quoteIDs, extras) } } else null
        if (list.isNotEmpty()) liveQuotesList.postValue(QuotesResult(list, extras))
    }

    /**
     * With a chapter, that chapter's quotes; without, the next batch of the library.
     */
    fun fetchNextBatch(chapterID: String?) {
        scope.launch {
            // In chapter mode the caller passes the next chapter's id and gets all its quotes.
            liveQuotesListNextBatch.postValue(if (chapterID != null) getChapterQuotes(chapterID) else getNextLibraryBatch())
        }
    }

    fun fetchPreviousChapter(chapterID: String) {
        scope.launch {
            liveQuotesListPreviousChapter.postValue(getChapterQuotes(chapterID))
        }
    }

    /**
     * Restarts the library from its first batch for the tag; null, empty or "all" means every
     * tag. The progress message is cleared once the list is posted.
     */
    fun setSelectedTag(tag: String?, progress: ProgressMessageProvider? = null) {
        scope.launch {
            // Changed on the worker thread, so a fetchNextBatch queued before still reads the old
            // tag.
            selectedTag = if (tag.isNullOrEmpty()) Constants.TAGS_ALL else tag
            libraryOffset = 0
            liveQuotesTagsList.postValue(getNextLibraryBatch())
            // Called from the worker thread, hence postValue in showMessage.
            progress?.showMessage(null)
        }
    }

    /**
     * Adds one view to each quote seen since the last call. It blocks, so callers run it off the
     * main thread.
     */
    fun updateViewsCount() {
        val ids = SharedPrefStorage.getViewsCountToUpdateIDs(app)
        if (ids.isNullOrEmpty()) return
        AppRoomDatabase.getDatabase(app)?.quotesDAO()?.updateViewsCount(ids.toList())
        SharedPrefStorage.removeViewCountSet(app)
    }

    /**
     * Posts the stored likes at once; they are fetched again from the server when the last fetch
     * for this content is older than LIKES_REFRESH_DELAY, and posted again after it.
     */
    fun getFavouritesCount(quoteID: String) {
        scope.launch {
            postLikes(quoteID)
            // Stored likes are posted first; the server is asked only after LIKES_REFRESH_DELAY
            // and with a network.
            if (canFetchLikes(app, quoteID) && NetworkUtils.isNetworkAvailable(app)) {
                RealTimeLikes(app).getContentLikes(quoteID, object : RealTimeHelperBase.CompleteListener {
                    override fun onComplete(success: Boolean, extra: Any?) {
                        // The time is stored only on success, so a failed fetch is tried again on
                        // the next call; the likes are posted either way.
                        if (success) SharedPrefStorage.setLikesContentLastFetchedTime(app, quoteID)
                        scope.launch { postLikes(quoteID) }
                    }
                })
            }
        }
    }

    /**
     * Stores the favourite mark, and for a signed-in user also the like, here and on the server.
     */
    fun updateFavourite(isSelected: Boolean, quoteID: String) {
        scope.launch {
            val db = AppRoomDatabase.getDatabase(app) ?: return@launch
            db.quotesDAO().setFav(isSelected, quoteID)
            val userID = AppSharedPref.signedInUserID.get(app)
            // A guest keeps only the favourite mark on this device.
            if (userID.isEmpty()) return@launch
            if (isSelected) {
                db.likesDAO().saveLike(LikesDBObject(CONTENT_LIKE_COMMENT_ID, quoteID, userID, System.currentTimeMillis().toString()))
            } else {
                db.likesDAO().deleteContentLike(userID, quoteID, CONTENT_LIKE_COMMENT_ID)
            }
            RealTimeLikes(app).likeContent(isSelected, quoteID, userID)
        }
    }

    fun getFavourites() {
        scope.launch {
            val favourites = AppRoomDatabase.getDatabase(app)?.quotesDAO()?.getFavourites() ?: emptyList()
            // false: favourites show in whichever language they have.
            liveQuotesListFavourites.postValue(favourites.mapNotNullTo(ArrayList()) { toQuoteData(app, it, false) })
        }
    }

    fun fetchMyQuotes() {
        scope.launch {
            val mine = AppRoomDatabase.getDatabase(app)?.quotesDAO()?.getQuotes(-1, 0, OWNER_ID_MY_QUOTES) ?: emptyList()
            liveMyQuotesList.postValue(mine.mapNotNullTo(ArrayList()) { toQuoteData(app, it, false) })
        }
    }

    /**
     * Posts null when the quote is not stored.
     */
    fun getQuoteDataLive(quoteID: String) {
        scope.launch { liveQuoteData.postValue(getQuoteDataFromID(app, quoteID)) }
    }

    fun deleteQuote(quoteData: QuoteData) {
        scope.launch {
            val db = AppRoomDatabase.getDatabase(app)
            db?.quotesDAO()?.deleteQuote(quoteData.q_id)
            // The quote's text rows go with it.
            db?.quotesTextDAO()?.deleteQuoteText(quoteData.q_id)
            liveQuoteDeleteResult.postValue(quoteData.q_id)
        }
    }

    /**
     * An edit overwrites the quote under its own id; otherwise the quote is stored as a new quote
     * of the user's. Posts the id it was stored under.
     */
    fun saveQuote(quoteData: QuoteData, isEdit: Boolean) {
        scope.launch {
            val db = AppRoomDatabase.getDatabase(app) ?: return@launch
            // A new quote gets a random id, never one given in quoteData.
            val quoteID = if (isEdit) quoteData.q_id else StringsHelper.getRandomId()
            // An edit keeps the views and the favourite mark already stored.
            val existing = if (isEdit) db.quotesDAO().getQuoteForId(quoteID) else null
            // The colour as 8-digit ARGB hex, e.g. 0xFF112233 gives "#FF112233".
            val themeColor = quoteData.themeColor?.let { String.format("#%08X", it) }
            db.quotesDAO().addQuote(
                QuoteDBObject(
                    quoteID, Gson().toJson(quoteData), themeColor, true, existing?.views ?: 0,
                    OWNER_ID_MY_QUOTES, existing?.isFav ?: false, false, null, null
                )
            )
            // A quote without a language is stored in the quotes language.
            val language = quoteData.language.ifEmpty { SharedPrefStorage.getQuotesLanguage(app) }
            val fontResizeRatio = quoteData.quoteLabel?.textProperties?.fontResizeRatio ?: 1f
            // The earlier text is removed before the new one is added.
            db.quotesTextDAO().deleteQuoteText(quoteID)
            db.quotesTextDAO().addQuoteContent(
                QuoteTextDBObject(
                    quoteID, quoteData.quoteTitleText, quoteData.quoteText, quoteData.quoteAuthorText,
                    language, fontResizeRatio.toString(), quoteData.quoteMeaning
                )
            )
            liveQuoteSaveResult.postValue(quoteID)
        }
    }

    /**
     * The templates whose quote is stored, each with its label read from the text table.
     */
    fun fetchQuotesTemplate() {
        scope.launch {
            val templates = AppRoomDatabase.getDatabase(app)?.quoteTemplateDAO()?.getQuotes() ?: emptyList()
            val list = ArrayList<QuotesTemplateData>()
            for (template in templates) {
                // Templates whose quote is not stored are left out.
                val quoteData = template.quoteID?.let { getQuoteDataFromID(app, it) } ?: continue
                val label = template.label?.let { CommentTextDBUtils.getTextFromDB(app, it, it) }
                list.add(QuotesTemplateData(quoteData, template, label))
            }
            liveQuotesTemplateList.postValue(list)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the worker thread once the owner is gone.
        executor.shutdown()
    }

    private fun postLikes(quoteID: String) {
        val likes = AppRoomDatabase.getDatabase(app)?.likesDAO()
            ?.getContentLikedUsers(quoteID, CONTENT_LIKE_COMMENT_ID) ?: emptyList()
        val userID = AppSharedPref.signedInUserID.get(app)
        // A guest is never shown as a favourite.
        val isFavourite = userID.isNotEmpty() && likes.any { it.userID == userID }
        liveContentLikesUserDetails.postValue(LikesDataNotification(quoteID, ArrayList(likes), isFavourite))
    }

    /**
     * The chapter's quotes in display order; entries without a quote are sub-chapters and skipped.
     */
    private fun getChapterQuotes(chapterID: String): ArrayList<QuoteData> {
        val ids = AppRoomDatabase.getDatabase(app)?.chaptersDAO()?.getQuoteIDs(chapterID) ?: emptyList()
        // Null, empty and CHAPTER_ID_PARENT entries are dropped; a repeated id keeps its first
        // place.
        return ids.filter { !it.isNullOrEmpty() && it != Constants.CHAPTER_ID_PARENT }.distinct()
            .mapNotNullTo(ArrayList()) { getQuoteDataFromID(app, it) }
    }

    /**
     * The next BATCH_COUNT library rows of the selected tag, less those the tag or the language
     * leave out; the offset moves by the rows read, so those left out are not read again.
     */
    private fun getNextLibraryBatch(): ArrayList<QuoteData> {
        val quotesDAO = AppRoomDatabase.getDatabase(app)?.quotesDAO() ?: return ArrayList()
        val rows = if (selectedTag == Constants.TAGS_ALL) {
            quotesDAO.getQuotes(Constants.BATCH_COUNT, libraryOffset, OWNER_ID_LIBRARY)
        } else {
            // The LIKE pattern also matches longer tags, e.g. "love" matches "lovely", so rows are
            // checked again for the exact tag; hidden rows are dropped too.
            quotesDAO.getQuotes(Constants.BATCH_COUNT, libraryOffset, "%$selectedTag%", OWNER_ID_LIBRARY)
                .filter { it.isHidden != true && getTags(it.tags).contains(selectedTag) }
        }
        // The offset moves by BATCH_COUNT, not by the rows kept, so a batch can come back short or
        // empty while more rows remain.
        libraryOffset += Constants.BATCH_COUNT
        // true: a library quote must have text in the quotes language or English.
        return rows.mapNotNullTo(ArrayList()) { toQuoteData(app, it, true) }
    }

    companion object {
        private const val TAG = "QuotesProvider"
        /**
         * Library quotes are stored with this owner id; the user's own with OWNER_ID_MY_QUOTES.
         */
        private const val OWNER_ID_LIBRARY = "-1"
        const val OWNER_ID_MY_QUOTES = "self"
        /** A like of the content itself is stored with this comment id. */
        private const val CONTENT_LIKE_COMMENT_ID = "-"
        /**
         * 10 × 60 × 1000 = 600,000 ms, ten minutes.
         */
        const val LIKES_REFRESH_DELAY = 10 * 60 * 1000L

        /**
         * The stored quote with the given id in the quotes language, or in any language it has;
         * null when it is not stored or its content does not parse.
         */
        fun getQuoteDataFromID(context: Context, id: String): QuoteData? {
            val quote = AppRoomDatabase.getDatabase(context)?.quotesDAO()?.getQuoteForId(id) ?: return null
            return toQuoteData(context, quote, false)
        }

        fun canFetchLikes(context: Context, quoteID: String): Boolean =
            System.currentTimeMillis() - SharedPrefStorage.getLikesContentLastFetchedTime(context, quoteID) > LIKES_REFRESH_DELAY

        /**
         * The quote's text is taken in the quotes language, else in English. With onlyInLanguage,
         * a quote that has text only in other languages is left out (null); otherwise it shows
         * whichever text it has. Content "id_<other id>" stands for the content of that quote.
         */
        private fun toQuoteData(context: Context, quote: QuoteDBObject, onlyInLanguage: Boolean): QuoteData? {
            val db = AppRoomDatabase.getDatabase(context) ?: return null
            var content = quote.jsonContent ?: return null
            // The id runs from the prefix to the separator; the other quote's content is used with
            // this quote's own text, colour and tags.
            if (content.startsWith(Constants.KEY_QUOTE_IS_ID)) {
                val refID = content.removePrefix(Constants.KEY_QUOTE_IS_ID)
                    .substringBefore(Constants.KEY_QUOTE_IS_ID_CONTENT_SEPERATOR)
                content = db.quotesDAO().getQuoteContentForId(refID) ?: return null
            }
            val language = SharedPrefStorage.getQuotesLanguage(context)
            val textDAO = db.quotesTextDAO()
            var text: QuoteTextDBObject? = textDAO.getQuotesText(quote.qID, language)
            // English when the quotes language has no text.
            if (text == null) text = textDAO.getQuotesText(quote.qID, Constants.LANGUAGE_ENGLISH)
            if (text == null) {
                val anyText: QuoteTextDBObject? = textDAO.getQuotesText(quote.qID)
                // A quote with no text at all is still kept, with null text.
                if (anyText != null && onlyInLanguage) return null
                text = anyText
            }
            // A missing or unreadable ratio is 1.
            val fontResizeRatio = StringsHelper.toFloat(text?.fontResizeRatio, 1f)
            val gson = GsonBuilder().registerTypeAdapter(
                QuoteData::class.java,
                QuotesSerializer(quote.qID, text, quote.themeColor, language, fontResizeRatio)
            ).create()
            val quoteData = try {
                gson.fromJson(content, QuoteData::class.java)
            } catch (e: Exception) {
                Logger.e(TAG, "Quote ${quote.qID} does not parse: ${e.message}")
                null
            } ?: return null
            // A null mark counts as not favourite.
            quoteData.isFavourite = quote.isFav == true
            quoteData.arrTags = getTags(quote.tags).mapTo(ArrayList()) { TagsProvider.getTagData(context, it) }
            return quoteData
        }

        /**
         * Tags are stored as a comma list.
         */
        private fun getTags(tags: String?): List<String> =
            tags?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
    }
}
