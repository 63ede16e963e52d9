/*
 * Shows a looping video for a quote whose media type is VIDEO and hides the video views for any
 * other type. playVideoType starts playback and then asks MediaVideoDownloader to fetch the file
 * in the background. playVideo resolves the URL, prefers an already cached file, and on
 * preparation stores the player in quoteView and scales the VideoView to fill its container.
 * handleOnPause and handleOnResume save and restore the playback position through
 * quoteView.videoCurrentSeekPos.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.repositories.MediaVideoDownloader
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.logging.Logger

object QuoteViewVideoHandler {

    private const val TAG = "QuoteViewVideoHandler"

    fun playVideoType(context: Context, quoteView: QuoteView, videoView: VideoView,
                      quoteData: QuoteData,
                      videoContainerView: View,
                      setVideoProgressVisibility: (Boolean) -> Unit) {

        if (quoteData.mediaType == QuoteMediaType.VIDEO) {
            videoContainerView.visibility = View.VISIBLE
            playVideo(context, videoView, quoteData.videoUrl, quoteView, setVideoProgressVisibility)

            // Fetch video in backgroud
            MediaVideoDownloader.fetchVideoInBackground(context, quoteData)

        } else {
            videoContainerView.visibility = View.GONE
            videoView.visibility = View.GONE
        }
    }

    // Method to play the video
    private fun playVideo(context: Context, videoView: VideoView, videoUrl: String?, quoteView: QuoteView,
                          setVideoProgressVisibility: (Boolean) -> Unit) {

        Logger.d(TAG, "Play video url = $videoUrl")

        // With no URL the container stays visible but the VideoView's visibility is not changed.
        if (videoUrl.isNullOrEmpty()) {
            return
        }

        // A URL that FileUtils does not recognise as video is ignored without any message.
        if (FileUtils.isVideo(videoUrl)) {

            videoView.visibility = View.VISIBLE
            val videoPathWithoutVideoPrefix = FileUtils.removeVideoPrefixIfExists(videoUrl)
            val finalVideoUrl = FileUtils.getFormattedImagePath(context, videoPathWithoutVideoPrefix)
            Logger.d(TAG, "final video url = $finalVideoUrl")

            if (finalVideoUrl.isNullOrEmpty()) {
                return
            }

            // Check if video local file is available in cache
            val fileCacheVideoFile = MediaVideoDownloader.checkIfVideoDownloaded(context, finalVideoUrl)
            Logger.d(TAG, "fileCacheVideoFile = $fileCacheVideoFile")

            // Show progress indicator
            setVideoProgressVisibility(true)
            
            // No cached file means streaming from the parsed URL; otherwise the local path is
            // played.
            if (fileCacheVideoFile == null) {
                videoView.setVideoURI(Uri.parse(finalVideoUrl))
            } else {
                videoView.setVideoPath(fileCacheVideoFile.absolutePath)
            }

            videoView.setOnPreparedListener { mp ->

                // Retain local reference to the player
                quoteView.currMediaPlayer = mp

                // Hide progress indicator
                setVideoProgressVisibility(false)

                mp.isLooping = true

                // Calculate the aspect ratio of the video
                val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()

                // Calculate the container size
                val containerRatio = videoView.width.toFloat() / videoView.height.toFloat()

                // Scale the video horizontally or vertically to fill the container
                val scale = videoRatio / containerRatio

                // Set the scale to the VideoView
                if (scale >= 1f) {
                    videoView.scaleX = scale
                } else {
                    videoView.scaleY = 1f / scale
                }

            }
            // Called right after the source is set; the listener above runs once the player is
            // prepared.
            videoView.start()
        }
    }

    fun handleOnPause(quoteView: QuoteView, videoView: VideoView, mp: MediaPlayer?) {
        videoView.pause()
        // Saved so handleOnResume can seek back to this position.
        quoteView.videoCurrentSeekPos = videoView.currentPosition
    }

    fun handleOnResume(quoteView: QuoteView, videoView: VideoView, mp: MediaPlayer?) {
        // Playback resumes only when a player is passed in; with null the video stays paused.
        if (mp != null) {
            Logger.d(TAG, "Resuming video, pos = ${quoteView.videoCurrentSeekPos}")
            videoView.seekTo(quoteView.videoCurrentSeekPos)
            videoView.start()
        }
    }
}
