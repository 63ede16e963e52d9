/*
 * Turns an image reference string into something shown in an ImageView or delivered as a Bitmap.
 * References starting with res_ map to drawable resources by name and can be tinted. Gif-tagged
 * and video-tagged strings lose their prefixes and go through Glide; videos prefer a local copy
 * reported by MediaVideoDownloader and are shown as a single frame. All other strings go through
 * Picasso. An http URL is tried from cache first and fetched again from the network if that fails.
 */
package com.cyterix.appbase.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cyterix.appbase.repositories.MediaVideoDownloader
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.GraphicsUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.io.File

object AppImageUtils {

    fun getDrawableImage(
        context: Context,
        imagePath: String?,
        imageOverlayColor: String? = null
    ): Drawable? {
        var imagePath = imagePath
        if (imagePath.isNullOrEmpty()) {
            return null
        }
        if (imagePath.startsWith("res_")) {
            // Drops the four-character prefix, so "res_ic_star" is looked up by the name
            // "ic_star".
            imagePath = imagePath.substring(4)
            val drawable = GraphicsUtils.getDrawableIDFromName(
                context.applicationContext,
                imagePath
            )
            if (imageOverlayColor.isNullOrEmpty()) {
                return drawable
            } else {
                if (drawable != null) {
                    val overlayColor = StringsHelper.toColor(imageOverlayColor, Color.WHITE)
                    return GraphicsUtils.drawColor(context, drawable, overlayColor)
                }
            }
        }
        return null
    }

    fun displayImageInImageView(
        imgURL: String?,
        iv: ImageView,
        shouldCropImage: Boolean = true
    ) {
        // Clearing the image keeps a reused view from still showing its previous picture.
        if (imgURL.isNullOrEmpty()) {
            iv.setImageBitmap(null)
            return
        }
        // Both flags are taken from the original string, before the prefix removal below changes
        // it.
        val isGif = FileUtils.isGif(imgURL)
        val isVideo = FileUtils.isVideo(imgURL)
        // If gif then remove those prefix
        var newImgUrl = FileUtils.removeGifPrefixIfExists(imgURL)
        newImgUrl = FileUtils.removeVideoPrefixIfExists(newImgUrl)
        newImgUrl = FileUtils.getFormattedImagePath(iv.context.applicationContext, newImgUrl)
        if (newImgUrl.isNullOrEmpty()) {
            iv.setImageBitmap(null)
            return
        }
        // Gif and video are handled before the res_ and Picasso paths, so a tagged reference never
        // reaches those paths.
        if (isGif) {
            Glide.with(iv)
                .asGif()
                .load(newImgUrl)
                .into(iv)
            return
        }
        if (isVideo) {
            newImgUrl = getFinalVideoLocation(iv.context, newImgUrl)
            val requestOptions = RequestOptions()
                .frame(2 * 1000)
            Glide.with(iv.context)
                .load(newImgUrl)
                .apply(requestOptions)
                .into(iv)
            return
        }
        // Prefix checks run after getFormattedImagePath, so they see the formatted string.
        if (newImgUrl.startsWith("res_")) {
            iv.setImageDrawable(getDrawableImage(iv.context, newImgUrl))
            return
        }
        val reqCreator = getPicassoReqCreator(newImgUrl, shouldCropImage)
        // OFFLINE limits the first attempt to Picasso's cache. The onError callback below then
        // retries over the network.
        if (newImgUrl.startsWith("http", ignoreCase = true)) {
            reqCreator.networkPolicy(NetworkPolicy.OFFLINE)
        }
        reqCreator.into(iv, object : Callback {

            override fun onSuccess() {

            }

            override fun onError(e: Exception?) {
                //Loading from cache might have failed. Load from the website link.
                Logger.e("AppImageUtils", "Image load failed offline, trying download $newImgUrl")
                // The retry is a fresh request with the default network policy and the same
                // cropping. It has no callback, so a second failure is not logged.
                val reqCreator = Picasso.get().load(newImgUrl)
                if (shouldCropImage) {
                    reqCreator.fit().centerCrop()
                }
                reqCreator.into(iv)
            }
        })
    }


    /**
     * Returns the absolute path of the downloaded file when one exists; otherwise it returns the
     * given URL unchanged.
     */
    private fun getFinalVideoLocation(context: Context, imgURL: String): String {
        val localFile = MediaVideoDownloader.checkIfVideoDownloaded(context, imgURL)
        var newImgUrl = imgURL
        if (localFile != null) {
            newImgUrl = localFile.absolutePath
        }
        return newImgUrl
    }

    fun loadVideoToCallback(
        context: Context,
        downloadCompleteCallback: ((Bitmap?) -> Unit)? = null,
        imgURL: String
    ) {
        // Same frame choice as displayImageInImageView, but the frame is delivered as a Bitmap to
        // the callback instead of into a view.
        val newImgUrl = getFinalVideoLocation(context, imgURL)
        val requestOptions = RequestOptions()
            .frame(2 * 1000)

        Glide.with(context)
            .asBitmap()
            .load(newImgUrl)
            .apply(requestOptions)
            .into(object : CustomTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    downloadCompleteCallback?.invoke(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    downloadCompleteCallback?.invoke(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Glide may clear the target after a successful load, so the callback can
                    // receive null after it has already received the bitmap. A null value
                    // therefore does not always mean failure.
                    downloadCompleteCallback?.invoke(null)
                }
            })
    }

    fun getPicassoReqCreator(imgURL: String, shouldCropImage: Boolean = true): RequestCreator {
        // This check is case-sensitive. A non-http string is loaded as a File when that file
        // exists; otherwise it is passed to Picasso as a plain string.
        val reqCreator: RequestCreator = if (imgURL.startsWith("http")) {
            Picasso.get().load(imgURL)
        } else {
            val imgFile = File(imgURL)
            if (imgFile.exists()) {
                Picasso.get().load(imgFile)
            } else {
                Picasso.get().load(imgURL)
            }
        }
        if (shouldCropImage) {
            reqCreator.fit().centerCrop()
        }
        return reqCreator
    }

}
