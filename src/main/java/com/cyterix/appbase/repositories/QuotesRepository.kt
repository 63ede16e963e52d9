/*
 * Keeps a local Room store of quotes in step with a remote source. pullQuotesFromServer always
 * runs a remote-config pass over the quotes library metadata, and it refreshes quote ids only once
 * enough time has passed since the last fetch. The listener gets the ids back, skips ids already
 * stored, tracks the rest in downloadingIDs and asks for each one's content. Each content result
 * is stored or dropped in the listener, removed from downloadingIDs and reported to the single
 * registered QuoteRepositoryCallBack.
 */
package com.cyterix.appbase.repositories

import android.content.Context
import com.google.gson.GsonBuilder
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.ImageDownloaderTask
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Picasso
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONArray

class QuotesRepository(private val context: Context) {

    private val TAG: String = "QuotesRepository"
    /**
     * Every coroutine this class launches runs on these three threads, so up to three quotes can
     * be parsed and stored at once.
     */
    private val dispatcher: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(3).asCoroutineDispatcher()
    private val scope = CoroutineScope(dispatcher)

    /**
     * Only one callback is held, and setting another replaces it. While it is null, results are
     * only logged.
     */
    private var quoteRepositoryCallBack: QuoteRepositoryCallBack? = null
    /** The quotes asked for by the last id refresh that are neither stored nor failed yet. */
    private val downloadingIDs: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * This listener is handed to RealTimeHelper when the helper is built. It reads
     * iQuotesRepository only inside callbacks, which come after construction has finished.
     */
    private val quoteLoadCompleteListener = object : QuoteLoadCompleteListener {
        override fun onRetrieveQuoteIDs(arrQuoteIDs: ArrayList<String>) {
            scope.launch {
                // The fetch time is saved as soon as ids arrive, before any content is loaded.
                // Later pulls within the delay therefore skip the id refresh even if some
                // downloads fail.
                SharedPrefStorage.setLastQuotesFetchedTime(context)
                val quotesDAO = AppRoomDatabase.getDatabase(context)?.quotesDAO()
                val arrCachedQuoteIDs = quotesDAO?.getAllQuoteIDs()
                // Ids are added before any request goes out, so isDownloading turns true at once.
                // If the database is null, every id counts as new. Example: ids [a, b, c] with [b]
                // cached adds a and c.
                downloadingIDs.addAll(arrQuoteIDs.filter { arrCachedQuoteIDs?.contains(it) != true })
                for (quoteID in arrQuoteIDs) {
                    if (arrCachedQuoteIDs != null && arrCachedQuoteIDs.contains(quoteID)) {
                        Logger.d(TAG, "Quote Id $quoteID already in cache")
                    } else {
                        Logger.d(TAG, "Fetching Quote Id $quoteID ")
                        // The answer comes back later through onQuoteDataFetch or
                        // onQuoteDataFetchFail.
                        iQuotesRepository.getQuoteContent(quoteID)
                    }
                }
                // Image fetching starts once the requests are issued, without waiting for them to
                // finish.
                ImageDownloaderTask(context).fetchImages()
            }
        }

        // A new Gson with QuotesSerializer registered for QuoteData, using the app's language
        // string, is built on every call. Any parse exception is logged and gives null.
        fun getQuoteData(quoteStringJson: String): QuoteData? {
            val gsonBuilder: GsonBuilder = GsonBuilder()
            val app_language = context.getString(R.string.app_language)
            gsonBuilder.registerTypeAdapter(
                QuoteData::class.java,
                QuotesSerializer("_ignore", null, null, app_language)
            )
            return try {
                gsonBuilder.create().fromJson(quoteStringJson, QuoteData::class.java)
            } catch (e: Exception) {
                Logger.e(TAG, e.message)
                null
            }
        }

        override fun onQuoteDataFetch(
            quoteID: String,
            jsonContent: String,
            arrQuoteTextDBObject: ArrayList<QuoteTextDBObject>,
            color: String?,
            ownerID: String?,
            views: Int,
            notificationType: String?,
            tags: String?,
            isReady: Boolean
        ) {
            scope.launch {
                val quoteData = getQuoteData(jsonContent)
                // Content is stored if it parses, or if it fails to parse but starts with "id_".
                // Example: an unparsable "id_42" is still saved as is, while other unparsable
                // content is reported as a failure.
                if (quoteData == null && !jsonContent.startsWith("id_")) {
                    Logger.e(TAG, "Unable to parse json content $jsonContent")
                    downloadingIDs.remove(quoteID)
                    quoteRepositoryCallBack?.onComplete(
                        quoteID,
                        false,
                        "Unable to parse json content $jsonContent"
                    )

                } else {
                    Logger.d(TAG, "On Quote content fetch for id $quoteID")
                    var quotesTextDAO = AppRoomDatabase.getDatabase(context)?.quotesTextDAO()
                    var contentInsertID: Long? = -1
                    // The quote's text rows are inserted before the quote row itself.
                    for (quoteTextDBObject in arrQuoteTextDBObject) {
                        contentInsertID = quotesTextDAO?.addQuoteContent(quoteTextDBObject)
                    }

                    val quotesDAO = AppRoomDatabase.getDatabase(context)?.quotesDAO()
                    // A freshly fetched quote is built as not favourite and not hidden.
                    val quoteDBObject = QuoteDBObject(
                        quoteID,
                        jsonContent,
                        color,
                        isReady,
                        views,
                        ownerID,
                        isFav = false,
                        isHidden = false,
                        notificationType = notificationType,
                        tags = tags
                    )
                    val insertID = quotesDAO?.addQuote(quoteDBObject)

                    Logger.d(TAG, "Quote inserted to db $insertID")
                    // The id is removed before the callback fires, so isDownloading checked inside
                    // onComplete already counts this quote as done.
                    downloadingIDs.remove(quoteID)
                    quoteRepositoryCallBack?.onComplete(quoteID, true, null)
                }
            }
        }

        // A failed fetch is logged and the repository callback told, so a waiting caller goes on.
        override fun onQuoteDataFetchFail(quoteID: String, msg: String) {
            Logger.e(TAG, "Error fetching quote $quoteID, msg = $msg")
            // This removal comes before the callback for the same reason as on success.
            downloadingIDs.remove(quoteID)
            quoteRepositoryCallBack?.onComplete(quoteID, false, msg)
        }

    }

    private val iQuotesRepository: IQuotesRepository =
        RealTimeHelper(context, quoteLoadCompleteListener)

    fun getQuoteRepositoryCallBack(): QuoteRepositoryCallBack? {
        return quoteRepositoryCallBack
    }

    /** Whether quotes asked for by the last id refresh are still being downloaded. */
    fun isDownloading(): Boolean = downloadingIDs.isNotEmpty()

    fun setQuoteRepositoryCallBack(quoteRepositoryCallBack: QuoteRepositoryCallBack?) {
        this.quoteRepositoryCallBack = quoteRepositoryCallBack
    }

    /**
     * The id is not added to downloadingIDs here, so isDownloading ignores this request. Its
     * result still reaches the callback, and the later remove does nothing.
     */
    fun downloadQuote(quoteID: String) {
        Logger.d(TAG, "Download Quote $quoteID ")
        iQuotesRepository.getQuoteContent(quoteID)
    }

    /**
     * Only URLs starting with "http", in any letter case, are prefetched into Picasso's cache.
     * Null, empty and other URLs are ignored.
     */
    private fun fetchImage(imageURL: String?) {
        if (imageURL.isNullOrEmpty()) {
            return
        }
        if (imageURL.startsWith("http", true)) {
            Logger.d(TAG, "Fetching image $imageURL")
            Picasso.get().load(imageURL).fetch()
        }
    }

    fun pullQuotesFromServer() {
        Logger.d(TAG, "pullQuotesFromServer")
        // The metadata pass runs on every call, whatever the delay check decides.
        fetchQuotesLibraryMetaInfo()
        // Refresh the quote ids only once the delay since the last fetch has passed
        if (System.currentTimeMillis() - SharedPrefStorage.getLastQuotesFetchedTime(context) > 8640000) {
            scope.launch {
                iQuotesRepository.getQuoteIDs()
            }
        } else {
            Logger.d(TAG, "Already up to date. Time delay not over")
            scope.launch {
                ImageDownloaderTask(context).fetchImages()
            }
        }
    }

    //Fetch all the meta information about the quotes library
    fun fetchQuotesLibraryMetaInfo() {
        // The block runs after remote config has been fetched. The empty default means a missing
        // "quotes_library" key skips processing.
        RemoteAppInfoFetcher.fetchConfig(context) {
            //proceed only if fetch has any data
            val jsonStr =
                RemoteAppInfoFetcher.getConfigValue(
                    context,
                    "quotes_library",
                    ""
                )
            Logger.d(TAG, "From remote config quotes library = $jsonStr")
            if (jsonStr.isNotEmpty()) {
                scope.launch {
                    // Bad JSON or a processing error is only logged, so the id flow is not
                    // affected.
                    try {
                        val jsonArr = JSONArray(jsonStr)
                        QuotesLibraryJsonHandler(context).process(jsonArr)
                    } catch (e: Exception) {
                        Logger.e(TAG, "Error in processing meta info ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * onComplete fires once per finished content request. errorMsg is null on success and holds
     * the reason on failure.
     */
    interface QuoteRepositoryCallBack {
        fun onComplete(quoteId: String, isSuccess: Boolean, errorMsg: String?)
    }
}
