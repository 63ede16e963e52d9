/*
 * Downloads the video attached to a quote into an internal cache folder, naming each file by the
 * MD5 of its final URL. fetchVideoInBackground acts only on video-type quotes whose URL FileUtils
 * accepts as a video. It normalises that URL and skips it when the cached file exists or its hash
 * is already marked in progress. downloadVideo claims the hash, runs the streaming request in a
 * coroutine and writes the body to the cache file. The in-progress set is shared by all callers,
 * and every access locks on the set itself.
 */
package com.cyterix.appbase.repositories

import android.content.Context

import com.cyterix.appbase.AppContext
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils

import java.io.File
import java.util.HashSet
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MediaVideoDownloader {

    private const val TAG = "MediaVideoDownloader"
    const val VIDEO_MEDIA_CACHE_FOLDER = "videos_cache"

    fun fetchVideoInBackground(context: Context, quoteData: QuoteData) {

        Logger.d(TAG, "Fetch video in background id:${quoteData.q_id}")
        if (quoteData.mediaType == QuoteMediaType.VIDEO) {
            var url: String? = quoteData.videoUrl
            Logger.d(TAG, "Media type video, url = $url")
            if (FileUtils.isVideo(url)) {
                // The hash and the cache file name are both taken from this final URL, so the
                // existence check and the download agree on one file.
                url = FileUtils.removeVideoPrefixIfExists(url)
                url = FileUtils.getFormattedImagePath(context, url)
                Logger.d(TAG, "final url = $url")


                if (url.isNullOrEmpty()) {
                    Logger.e(TAG, "url formatted empty")
                    return
                }

                val urlHash = StringsHelper.md5(url)
                val file = checkIfVideoDownloaded(context, url)
                // The file's existence alone marks the video as downloaded.
                if (file != null) {
                    Logger.d(TAG, "Video already downloaded")
                    return
                }

                // The set is a plain HashSet guarded by its own lock; the add in downloadVideo
                // decides which call starts the download.
                if (synchronized(setVideosDownloadInProgress) { setVideosDownloadInProgress.contains(urlHash) }) {
                    Logger.d(TAG, "Video download in progress")
                    return
                }

                downloadVideo(context, url, urlHash)

            }


        }
    }

    /**
     * Holds the URL hashes whose download has been claimed and has not yet finished. Any reader
     * must lock on the set.
     */
    internal val setVideosDownloadInProgress = HashSet<String>()
    private val dispatcher: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()
    /**
     * This scope has its own Job, so downloads are not tied to any caller's lifecycle.
     */
    private val scope = CoroutineScope(dispatcher)


    private fun downloadVideo(context: Context, videoUrl: String, urlHash: String) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.e(TAG, "No internet")
            return
        }

        // add returns false when the hash is already present, so when two calls overlap only one
        // goes on. The earlier contains check only avoids needless work.
        if (!synchronized(setVideosDownloadInProgress) { setVideosDownloadInProgress.add(urlHash) }) {
            Logger.d(TAG, "Video download in progress")
            return
        }

        scope.launch(Dispatchers.IO) {
            Logger.d(TAG, "Downloading video $videoUrl")
            try {
                // The blocking execute runs inside the coroutine, and
                // FileUtils.writeResponseToFile streams the body into the file.
                val response = AppContext.getInstance(context).appApiService.download(videoUrl).execute()
                val videoCacheFile = getVideoDownloadCacheFile(context, videoUrl)
                response.body()?.let {
                    Logger.d(TAG, "Downloading video completed, $videoUrl")
                    FileUtils.writeResponseToFile(it, videoCacheFile)
                    // The hash is removed only after the write, so a call made during the write
                    // still sees the download as in progress.
                    synchronized(setVideosDownloadInProgress) { setVideosDownloadInProgress.remove(urlHash) }
                }
            } catch (ex: Exception) {
                Logger.d(TAG, "Exception Downloading video completed, $ex")
                // Releasing the hash on failure lets a later fetchVideoInBackground call retry.
                synchronized(setVideosDownloadInProgress) { setVideosDownloadInProgress.remove(urlHash) }
            }
        }
    }

    fun checkIfVideoDownloaded(context: Context, videoUrl: String): File? {
        val cachedFile = getVideoDownloadCacheFile(context, videoUrl)
        // Callers treat null as not yet downloaded.
        return if (cachedFile.exists()) cachedFile else null

    }

    fun getVideoDownloadCacheFile(context: Context, videoUrl: String): File {
        // The same URL always maps to the same path: the cache folder plus the MD5 of the URL.
        val internalStorage = FileUtils.getInternalFolder(context, VIDEO_MEDIA_CACHE_FOLDER)
        return File(internalStorage, StringsHelper.md5(videoUrl))
    }
}
