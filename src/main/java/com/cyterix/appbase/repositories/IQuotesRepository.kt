/*
 * Declares loading of quote IDs and content, plus a suspending fetch of notification history.
 */
package com.cyterix.appbase.repositories

import java.util.HashMap

interface IQuotesRepository {
    fun getQuoteIDs()
    fun getQuoteContent(quoteID:String)
    suspend fun getNotificationHistory() : HashMap<String, Any>?
}
