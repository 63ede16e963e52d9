/*
 * Shares a quote from a QuoteView through an Android send intent. shareQuote first asks the view
 * to handle media itself; when downloadMediaType returns true, the completion callback copies the
 * cached media file to a share file and posts share on the main thread with a video or GIF MIME
 * type. Otherwise the view is screenshotted and optionally watermarked, then saved as a JPEG on an
 * IO coroutine before share is posted back to the main thread. share builds the ACTION_SEND
 * intent, and getShareQuoteContent supplies share text holding the market URL.
 */
package com.cyterix.appbase.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.repositories.QuoteViewDownloader
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.FileUtils
import com.cyterix.common.utils.GraphicsUtils
import com.cyterix.common.utils.Navigator
import com.cyterix.common.utils.StringUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareUtils {
    private const val TAG: String = "ShareUtils"

    fun getShareQuoteContent(context: Context) : String {
        // Fills the share_quote_content string resource's format placeholder with the market URL,
        // looked up through the application context.
        return String.format(context.resources.getString(R.string.share_quote_content),
                Navigator.getMarketUrl(context.applicationContext))
    }

    // Should be called from UI thread.
    fun shareQuote(quoteView : QuoteView,
                   progressMessageProvider: ProgressMessageProvider?,
                   shareContent : String?,
                   packageName: String? = null, shareSubject : String? = null, showWatermark : Boolean = true) {
        // Passed to downloadMediaType so a short toast appears once a media download begins.
        val startDownloadCallback = {
            Toast.makeText(quoteView.context, R.string.share_quote_media_start, Toast.LENGTH_SHORT).show()
        }

        // Only acts when the result carries a cached internal file; a null file ends the flow with
        // no share and no message.
        val completionCallback = { result : QuoteViewDownloader.DownloadMediaResult ->
            if (result.cacheInternalFile != null)
            {
                val destFileName : String
                val mimeType : String
                // Any media type other than VIDEO is shared as a GIF.
                if (result.mediaType == QuoteMediaType.VIDEO)
                {
                    destFileName = Constants.IMAGE_PATH.VIDEO_FILE_NAME
                    mimeType = "video/mp4"
                }
                else
                {
                    destFileName = Constants.IMAGE_PATH.GIF_FILE_NAME
                    mimeType = "image/gif"
                }

                val shareFile = Constants.IMAGE_PATH.getShareFile(quoteView.context, destFileName)
                // The copy runs on the thread that invokes this callback, before the main-thread
                // launch below.
                FileUtils.copyFile(File(result.cacheInternalFile!!), shareFile)

                // URI creation and share are posted to Main because share starts an activity.
                GlobalScope.launch(Dispatchers.Main) {
                    val shareURI = FileUtils.getSharableUri(quoteView.context, shareFile, Constants.IMAGE_PATH.getAuthority(quoteView.context.applicationContext))
                    share(quoteView.context, shareURI, shareContent, mimeType, packageName, shareSubject)
                }
            }
        }

        // Download failures are passed an empty callback, so nothing is shown for them.
        val errorCallback = {

        }

        // media quotes are shared from the downloaded file instead of a screenshot
        if (quoteView.downloadMediaType(true, completionCallback, errorCallback, startDownloadCallback) == true)
        {
            Logger.d(TAG, "It is media type")
            return
        }

        if (progressMessageProvider != null) {
            progressMessageProvider.showMessage(quoteView.resources.getString(R.string.share_quote_progress))
        }

        // If the screenshot or the watermarked bitmap is null, the else branch below only clears
        // the progress message.
        var bmpQuoteView = GraphicsUtils.getScreenshot(quoteView)
        if (showWatermark) {
            bmpQuoteView = BitmapUtils.drawBitmapInBitmap(bmpQuoteView,
                    BitmapFactory.decodeResource(quoteView.resources, R.drawable.ic_share_watermark), false, 2, 97)
        }
        if (bmpQuoteView != null) {
            // Writing the JPEG at quality 100 into the cache folder is kept off the UI thread.
            GlobalScope.launch(Dispatchers.IO) {
                val shareURI = FileUtils.saveImageToCacheFolder(quoteView.context.applicationContext, bmpQuoteView, Constants.IMAGE_PATH.SCREENSHOT_FILE_NAME,
                        Constants.IMAGE_PATH.IMAGES_FOLDER_NAME, 100, Constants.IMAGE_PATH.getAuthority(quoteView.context.applicationContext), Bitmap.CompressFormat.JPEG)
                GlobalScope.launch(Dispatchers.Main) {
                    share(quoteView.context, shareURI, shareContent, "image/jpg", packageName, shareSubject)
                }

                // Clears the progress message right after the share is queued on Main, without
                // waiting for it to run.
                progressMessageProvider?.showMessage(null)
            }
        } else {
            progressMessageProvider?.showMessage(null)
        }
    }

    /**
     * With a package name the intent goes straight to that app; without one a chooser is shown.
     */
    internal fun share(context: Context, shareImageURI: Uri?, shareContent: String?,
                       mimeType: String?, packageName : String? = null, shareSubject : String? = null) {

        Logger.d(TAG, "Share Uri = $shareImageURI")
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND

        if (packageName != null)
            shareIntent.setPackage(packageName)

        shareIntent.putExtra(Intent.EXTRA_TITLE, StringUtils.getApplicationName(context))

        // A null or empty subject falls back to the application name.
        if (shareSubject.isNullOrEmpty())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.getApplicationName(context))
        else
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)

        if (shareContent != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
        }

        // The MIME type is set only when a stream is attached, so a text-only intent carries no
        // type.
        if (shareImageURI != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageURI)
            shareIntent.type = mimeType
        }

        // Lets the receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        if (packageName == null) {
            context.startActivity(Intent.createChooser(shareIntent, "send"))
        } else {
            // When no activity in the named package handles the intent, the exception is caught
            // and the call returns without any feedback.
            try {
                context.startActivity(shareIntent)
            } catch (e : ActivityNotFoundException){

            }
        }
    }
}
