package com.cyterix.appbase.repositories

import com.cyterix.appbase.db.QuoteTextDBObject

/**
 * Told by the quotes source about the ids it holds and about each quote it fetched.
 */
interface QuoteLoadCompleteListener {
    fun onRetrieveQuoteIDs(arrQuoteIDs: ArrayList<String>)

    /**
     * One call per quote fetched, with its texts and its optional color, owner, notification type
     * and tags.
     */
    fun onQuoteDataFetch(
        quoteID: String,
        jsonContent: String,
        arrQuoteTextDBObject: ArrayList<QuoteTextDBObject>,
        color: String?,
        ownerID: String?,
        views: Int,
        notificationType: String?,
        tags: String?,
        isReady: Boolean
    )

    /**
     * Called in place of onQuoteDataFetch for a quote that could not be fetched.
     */
    fun onQuoteDataFetchFail(quoteID: String, msg: String)
}
