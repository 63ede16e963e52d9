package com.cyterix.appbase.models

import android.content.Context
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

/**
 * Brings the images of quotes stored as not ready into Picasso's cache, then marks each quote
 * ready. A quote whose image fails stays not ready and is tried again on the next run. It blocks,
 * so it runs off the main thread.
 */
class ImageDownloaderTask(private val context: Context) {
    private val TAG = "ImageDownloaderTask"

    fun fetchImages() {
        // Without a database nothing is fetched or marked.
        val quotesDAO = AppRoomDatabase.getDatabase(context)?.quotesDAO() ?: return
        // At most BATCH_LIMIT (50) quotes a run; the rest wait for later runs.
        for (quote in quotesDAO.getNotReadyItems(BATCH_LIMIT)) {
            val urls = ArrayList<String>()
            try {
                // Null content gives no URLs, and content that is not JSON gives none either, so
                // such a quote is marked ready.
                collectImageUrls(JSONObject(quote.jsonContent ?: "{}"), urls)
            } catch (e: Exception) {
                Logger.e(TAG, "Quote ${quote.qID} content is not json: ${e.message}")
            }
            var allFetched = true
            for (url in urls) {
                try {
                    // A blocking load, which is why the task runs off the main thread.
                    Picasso.get().load(url).get()
                } catch (e: Exception) {
                    Logger.e(TAG, "Failed fetching $url: ${e.message}")
                    allFetched = false
                }
            }
            // One failed URL keeps the whole quote not ready, and next run fetches all of its URLs
            // again.
            if (allFetched) quotesDAO.setIsReady(true, quote.qID)
        }
    }

    /**
     * Every http(s) value in the quote's layout, less videos; a gif keeps only its address.
     */
    private fun collectImageUrls(value: Any?, urls: ArrayList<String>) {
        when (value) {
            is JSONObject -> value.keys().forEach { collectImageUrls(value.opt(it), urls) }
            is JSONArray -> for (i in 0 until value.length()) collectImageUrls(value.opt(i), urls)
            is String -> if (!FileUtils.isVideo(value)) {
                val url = FileUtils.removeGifPrefixIfExists(value)
                // The check ignores case and also matches https.
                if (url != null && url.startsWith("http", true)) urls.add(url)
            }
        }
    }

    companion object {
        private const val BATCH_LIMIT = 50
    }
}
