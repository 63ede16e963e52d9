/*
 * Reads a JSON array of library items and, for each item not yet marked processed in shared
 * preferences, decides whether to download a patch file and run its queries against the Room
 * database. process drives the loop. downloadAndExecPatchFile fetches one file. parseJsonContent
 * treats each top-level key of that file as a table name with a list of decoded query strings, and
 * execTransaction passes the list to the DAO for that table. An item is marked processed once its
 * handling returns without throwing, so later calls skip it.
 */
package com.cyterix.appbase.repositories

import android.content.Context
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class QuotesLibraryJsonHandler(private val context: Context) {

    private val TAG = "QuotesLibraryJsonHandler"
    /**
     * Read once at construction and compared with each item's version to decide whether its data
     * is already bundled.
     */
    private val appVersion: Long = StringUtils.getVersionCode(context)

    /**
     * Keys looked up in each object of the array passed to process.
     */
    private object QuotesLibrary {
        const val COLUMN_ITEM_NAME: String = "item_name"
        const val COLUMN_DOWNLOAD_PATH: String = "path"
        const val COLUMN_VERSION: String = "version"
        const val COLUMN_AVAILABLE_IN_DB: String = "available_in_db"
        const val COLUMN_SHOULD_NOTIFY_USER: String = "notify_user"
        const val COLUMN_NOTIFICATION_ACTION: String = "notif_action"
    }

    /**
     * Top-level keys a patch file may use; execTransaction ignores any other key.
     */
    private object TransactionTableNames {
        const val TB_QUOTES_TEMPLATE: String = "tb_quotes_template"
        const val TB_QUOTES_TEXT: String = "tb_quotes_text"
        const val TB_COMMON_TEXT: String = "tb_common_text"
        const val TB_CHAPTERS_TEXT: String = "tb_chapter_text"
        const val TB_CHAPTERS: String = "tb_chapters"
        const val TB_PHOTOS: String = "tb_photos"
        const val TB_QUOTES: String = "tb_quotes"
    }

    /**
     * getJSONObject and getString throw JSONException if an entry is not an object or lacks
     * item_name. An IOException from the download also propagates, which stops the loop and leaves
     * that item unmarked, so it is tried again on the next call.
     */
    @Throws(IOException::class, JSONException::class)
    fun process(jsonMetaInfo: JSONArray) {
        Logger.d(TAG, "App version = $appVersion")
        val jsonArrLen = jsonMetaInfo.length()
        for (index in 0 until jsonArrLen) {
            val jsonQuotesLibItem = jsonMetaInfo.getJSONObject(index)
            Logger.d(TAG, "Json item = $jsonQuotesLibItem")
            val libItemName = jsonQuotesLibItem.getString(
                QuotesLibrary.COLUMN_ITEM_NAME
            )
            // The item name is the only key for the processed flag, so a later item with the same
            // name is skipped once the first has been marked.
            val isItemAlreadyProcessed = SharedPrefStorage.isQuotesLibraryItemProcessed(
                context, libItemName
            )

            // no need to proceed further.
            if (isItemAlreadyProcessed) {
                Logger.d(TAG, "$libItemName is already processed")
                continue
            }

            // get item attributes from json
            val downloadPath = jsonQuotesLibItem.optString(
                QuotesLibrary.COLUMN_DOWNLOAD_PATH, ""
            )
            val version = jsonQuotesLibItem.optLong(
                QuotesLibrary.COLUMN_VERSION, 0
            )
            val availableInDB = jsonQuotesLibItem.optBoolean(
                QuotesLibrary.COLUMN_AVAILABLE_IN_DB, false
            )
            val shouldNotifyUser = jsonQuotesLibItem.optBoolean(
                QuotesLibrary.COLUMN_SHOULD_NOTIFY_USER, false
            )
            val jsonNotifAction = jsonQuotesLibItem.optString(
                QuotesLibrary.COLUMN_NOTIFICATION_ACTION, ""
            )

            // skip when already available in db for the installed app version.
            val shouldProcess = if (availableInDB && (version <= appVersion)) {
                // Skipped only when both conditions hold. For example, with appVersion 7, an item
                // with available_in_db true and version 5 is skipped, while version 8 is
                // processed. A missing version defaults to 0, so such an item is skipped whenever
                // available_in_db is true.
                false
            } else {
                true
            }
            Logger.d(TAG, "Should process = $shouldProcess")
            if (shouldProcess) {
                // A missing or empty path leaves nothing to download, but the item is still marked
                // processed below.
                val shouldDownloadAndExecQuery = if (downloadPath.isNotEmpty()) {
                    true
                } else {
                    false
                }
                if (shouldDownloadAndExecQuery) {
                    downloadAndExecPatchFile(downloadPath)
                }
            }
            // create entry in preferences for the json item processed
            // and consider the entry henceforth to decide should reprocess or skip.
            SharedPrefStorage.setQuotesLibraryItemProcessed(context, libItemName)
        }
    }

    /**
     * execute() blocks the calling thread until the response arrives. A null body makes the method
     * return without doing anything.
     */
    @Throws(IOException::class)
    fun downloadAndExecPatchFile(path: String) {
        // request to fetch json content
        val response = AppContext.getInstance(context)
            .appApiService
            .download(path)
            .execute()
        // parse content to json if json exists or successful.
        val content = response.body()
        if (content != null) {
            val jsonString = StringUtils.getStringFromStream(content.byteStream())
            if (!jsonString.isNullOrEmpty()) {
                try {
                    // will return the json only if its a valid json
                    // if find any error in processing prints the error message.
                    val jsonObject = JSONObject(jsonString)

                    // Any exception from parsing or from running the queries is caught below. A
                    // bad file therefore does not stop the remaining items, and its item is still
                    // marked processed.
                    parseJsonContent(jsonObject)
                } catch (e: Exception) {
                    Logger.e(TAG, "Error in parsing content Json ${e.message}")
                    // hiding exception to continue processing next data set.
                }
            }
        }
    }

    /**
     * Each key's array is decoded entry by entry in array order, and the whole list for one key
     * goes to the database in a single call.
     */
    private fun parseJsonContent(jsonContent: JSONObject) {
        jsonContent.keys().forEach { tableName ->
            val jsonQueries = jsonContent.getJSONArray(tableName)
            val arrQueries = arrayListOf<String>()
            val queriesArrLen = jsonQueries.length()
            for (i in 0 until queriesArrLen) {
                val encodedQuery = jsonQueries.getString(i)
                val query = StringUtils.decode(encodedQuery)
                arrQueries.add(query)
            }
            execTransaction(tableName, arrQueries)
        }
    }

    /**
     * A table name with no matching branch does nothing. If getDatabase returns null, the safe
     * calls skip the queries without any error.
     */
    private fun execTransaction(tableName: String, arrQueries: ArrayList<String>) {
        when (tableName) {
            TransactionTableNames.TB_QUOTES_TEMPLATE -> {
                AppRoomDatabase.getDatabase(context)?.quoteTemplateDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_QUOTES_TEXT -> {
                AppRoomDatabase.getDatabase(context)?.quotesTextDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_COMMON_TEXT -> {
                AppRoomDatabase.getDatabase(context)?.commentsDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_CHAPTERS_TEXT -> {
                AppRoomDatabase.getDatabase(context)?.chapterTextDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_CHAPTERS -> {
                AppRoomDatabase.getDatabase(context)?.chaptersDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_PHOTOS -> {
                AppRoomDatabase.getDatabase(context)?.galleryDAO()
                    ?.executeTransaction(arrQueries)
            }

            TransactionTableNames.TB_QUOTES -> {
                AppRoomDatabase.getDatabase(context)?.quotesDAO()
                    ?.executeTransaction(arrQueries)
            }
        }
    }

}
