/*
 * Saves a quote as a photo, GIF or video file and reports the outcome through optional callbacks.
 * downloadQuote first asks the QuoteView to handle its own media; otherwise it screenshots the
 * view, draws a drawable resource into it on an IO coroutine and saves the result. downloadGifType
 * looks through the overlay views for a GIF address and passes the first one it finds to
 * downloadGif, which fetches the file with Glide. downloadVideoType reuses a cached video file
 * when one exists, or downloads it on the shared scope. Callbacks started from coroutines run on
 * background threads.
 */
package com.cyterix.appbase.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.R
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.GraphicsUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import com.cyterix.common.utils.FileUtils as CommonFileUtils

object QuoteViewDownloader {

    private const val TAG = "QuoteViewDownloader"

    /**
     * destinationUri is null when skipDownloadToExternalFolder is set, and cacheInternalFile is
     * null for photos because they have no cache copy.
     */
    data class DownloadMediaResult(
        val mediaType: QuoteMediaType, val destinationUri: String?,
        val cacheInternalFile: String?
    )

    fun downloadQuote(context: Context, quoteView: QuoteView,
                      onDownloadComplete: ((result: DownloadMediaResult) -> Unit)? = null,
                      onDownloadFailure: (() -> Unit)? = null) {
        /**
         * A true result ends this method early, and neither callback is called from here because
         * both were handed to the view.
         */
        val isGif = quoteView.downloadMediaType(
            onDownloadComplete = onDownloadComplete,
            onDownloadFailure = onDownloadFailure)
        if (isGif) {
            Logger.d(TAG, "gif type")
            return
        }

        /**
         * The screenshot is taken on the caller's thread before the coroutine starts, so only the
         * bitmap is used off-thread.
         */
        val imageScreenShot = GraphicsUtils.getScreenshot(quoteView)
        GlobalScope.launch(Dispatchers.IO) {
            val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_tools_more_selected)
            val mergedBitmap =
                BitmapUtils.drawBitmapInBitmap(imageScreenShot, logoBitmap, false, 2, 97)
            // A null merge result is reported as a failure, and nothing is written to storage.
            if (mergedBitmap == null) {
                onDownloadFailure?.invoke()
                return@launch
            }
            val path = FileUtils.downloadQuote(
                context.applicationContext, mergedBitmap)
            // FileUtils.downloadQuote signals a failed save with an empty path rather than with
            // null.
            if (path.isEmpty()) {
                onDownloadFailure?.invoke()
                return@launch
            }
            Logger.d(TAG, "saved path : $path")
            onDownloadComplete?.invoke(DownloadMediaResult(
                QuoteMediaType.PHOTO, path, null))
        }
    }

    /**
     * Returns true once a GIF overlay is found, even if its formatted path is empty. In that case
     * none of the three callbacks is called.
     */
    fun downloadGifType(context: Context, quoteView: QuoteView, quoteData: QuoteData,
                        mapViewAndTypes: HashMap<String, Pair<View, IQuoteBase?>>,
                        skipDownloadToExternalFolder: Boolean = false,
                        onDownloadComplete: ((result: DownloadMediaResult) -> Unit)? = null,
                        onDownloadFailure: (() -> Unit)? = null,
                        onDownloadPreStart: (() -> Unit)? = null): Boolean {
        var result = false
        // HashMap iteration order is not defined, so if several overlays hold GIFs, which one gets
        // downloaded is not fixed.
        for (entry in mapViewAndTypes.entries) {
            if (entry.value.first !is FrameImageView)
                continue
            val baseData = entry.value.second
            val overlayView = baseData as OverlayViewData
            if (FileUtils.isGif(overlayView.imgURL)) {
                result = true
                val removePrefixUrl = FileUtils.removeGifPrefixIfExists(overlayView.imgURL)
                val downloadMediaUrl = FileUtils.getFormattedImagePath(context, removePrefixUrl)
                if (!downloadMediaUrl.isNullOrEmpty()) {
                    onDownloadPreStart?.invoke()
                    downloadGif(context, downloadMediaUrl, skipDownloadToExternalFolder, onDownloadComplete, onDownloadFailure)
                }
                // Only the first GIF found is handled.
                break
            }
        }
        return result
    }

    /**
     * Returns false without calling any callback when there is no video URL or the URL is not a
     * video. Returns true when background work has been launched.
     */
    fun downloadVideoType(context: Context, quoteData: QuoteData,
                          skipDownloadToExternalFolder: Boolean = false,
                          onDownloadComplete: ((result: DownloadMediaResult) -> Unit)? = null,
                          onDownloadFailure: (() -> Unit)? = null,
                          onDownloadPreStart: (() -> Unit)? = null): Boolean {
        val videoUrl = quoteData.videoUrl
        if (videoUrl.isNullOrEmpty())
            return false
        if (!FileUtils.isVideo(videoUrl))
            return false
        // Pre-start runs before the path is formatted. An empty formatted path then calls
        // pre-start and failure, and the method returns false.
        onDownloadPreStart?.invoke()

        val removePrefixUrl = FileUtils.removeVideoPrefixIfExists(videoUrl)
        val downloadMediaUrl = FileUtils.getFormattedImagePath(context, removePrefixUrl)
        Logger.d(TAG, "final video url = $downloadMediaUrl")
        if (downloadMediaUrl.isNullOrEmpty()) {
            onDownloadFailure?.invoke()
            return false
        }
        val checkCachedFile = MediaVideoDownloader.checkIfVideoDownloaded(context, downloadMediaUrl)
        // A null lookup or a file that has been deleted from disk both count as not cached.
        if (checkCachedFile == null || !checkCachedFile.exists()) {
            scope.launch(Dispatchers.IO) {
                // execute() is a blocking call, which is why it runs inside the IO-dispatched
                // coroutine and never on the caller's thread. The body streams into the cache file
                // here, so a network error part way through fails the download too.
                val cachedFile = MediaVideoDownloader.getVideoDownloadCacheFile(context, videoUrl)
                val body = try {
                    AppContext.getInstance(context).appApiService.download(downloadMediaUrl)
                        .execute().body()?.also { FileUtils.writeResponseToFile(it, cachedFile) }
                } catch (e: IOException) {
                    Logger.d(TAG, "video download failed : ${e.message}")
                    cachedFile.delete()
                    null
                }
                // A null body covers two cases: an empty response, and an IOException that has
                // already deleted the partial cache file.
                if (body == null) {
                    onDownloadFailure?.invoke()
                } else {
                    // The cache file is kept after it is copied, so a later call can take the
                    // cached branch.
                    val destinationUri = if (skipDownloadToExternalFolder) null else FileUtils.downloadVideo(context, FileInputStream(cachedFile))
                    onDownloadComplete?.invoke(DownloadMediaResult(
                        QuoteMediaType.VIDEO, destinationUri, cachedFile.toString()))
                }
            }
        } else {
            scope.launch(Dispatchers.IO) {
                val destinationUri = if (skipDownloadToExternalFolder) null else FileUtils.downloadVideo(context, FileInputStream(checkCachedFile))
                onDownloadComplete?.invoke(DownloadMediaResult(
                    QuoteMediaType.VIDEO, destinationUri, checkCachedFile.toString()))
            }
        }
        return true
    }

    /**
     * Glide fetches the GIF into its own disk cache and returns it as a File. That file's path
     * becomes cacheInternalFile.
     */
    private fun downloadGif(context: Context, gifUrl: String,
                    skipDownloadToExternalFolder: Boolean = false,
                    onDownloadComplete: ((result: DownloadMediaResult) -> Unit)? = null,
                    onDownloadFailure: (() -> Unit)? = null) {
        Glide.with(context)
            .download(gifUrl)
            .listener(object : RequestListener<File?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    onDownloadFailure?.invoke()
                    // Returning true tells Glide the failure has been handled, so the target is
                    // not notified.
                    return true
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // If Glide gives no file, or its bytes cannot be read, neither callback fires.
                    resource?.let {
                        val bytesFromFile = CommonFileUtils.getBytesFromFile(it)
                        bytesFromFile?.let { bytes ->
                            val destinationUri =
                                if (skipDownloadToExternalFolder) null else FileUtils.downloadGif(context, bytes)
                            onDownloadComplete?.invoke(DownloadMediaResult(QuoteMediaType.GIF, destinationUri, resource.toString()))
                        }
                    }
                    return true
                }
            }).submit()
    }
    /**
     * The scope has its own Job and is never cancelled here, so downloads outlive their callers.
     * Because the launches pass Dispatchers.IO, which replaces this pool dispatcher, their bodies
     * run on IO threads.
     */
    private val scope = CoroutineScope(Executors.newCachedThreadPool().asCoroutineDispatcher())
}
