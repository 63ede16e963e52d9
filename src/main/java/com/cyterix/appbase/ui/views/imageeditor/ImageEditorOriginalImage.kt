/*
 * A panel that shows the original image and lets the user choose to use it. show resets the state
 * from any earlier call, makes the panel visible and starts a Picasso load into a Target, and a
 * loaded bitmap is kept in mLoadedBitmap. The Use Original button passes whether a bitmap loaded,
 * and the bitmap, to the listener. Close only hides the panel and never calls the listener.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.MButton
import com.cyterix.common.logging.Logger
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ImageEditorOriginalImage(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "ImageEditor"
    }

    private var mImageEditorCompleteListener: ((Boolean, Bitmap?) -> Unit)? = null
    /**
     * Stays null until the current load succeeds, and show sets it back to null.
     */
    private var mLoadedBitmap: Bitmap? = null
    /**
     * Holds the target strongly for the whole load and marks which load is current.
     */
    private var mLoadTarget: Target? = null
    private var mIvOriginalImageSrc: ImageView;

    init {

        LayoutInflater.from(context).inflate(R.layout.view_image_editor_original_image, this, true)

        mIvOriginalImageSrc = findViewById(R.id.ivOriginalImageSrc)

        val btnClose = findViewById<ImageButton>(R.id.btnCloseOriginalImage)
        btnClose.setOnClickListener {
            hide()
        }

        val btnUseOriginal = findViewById<MButton>(R.id.btnUseOriginal)
        btnUseOriginal.setOnClickListener {

            // If pressed before loading ends or after a failed load, the listener gets false and
            // null.
            mImageEditorCompleteListener?.invoke(mLoadedBitmap != null, mLoadedBitmap)
        }
    }

    /**
     * Each call replaces the listener and drops the earlier target, so a late result from an
     * earlier load is ignored.
     */
    fun show(_imgURL: String, imageEditorCompleteListener: ((Boolean, Bitmap?) -> Unit)?) {
        mImageEditorCompleteListener = imageEditorCompleteListener
        mLoadedBitmap = null
        mLoadTarget = null
        mIvOriginalImageSrc.setImageDrawable(null)

        Logger.d(TAG, "Original Image : $_imgURL")


        visibility = View.VISIBLE

        var imgURL = _imgURL

        val formattedImagePath = FileUtils.getFormattedImagePath(context.applicationContext, imgURL)

        // If the path cannot be formatted, nothing loads and the panel stays visible with an empty
        // image.
        if(!formattedImagePath.isNullOrEmpty()) {
            val imgCreator = AppImageUtils.getPicassoReqCreator(formattedImagePath, false)
            if (imgURL.startsWith("http", true)) {
                // With the OFFLINE policy, an http image is only taken from Picasso's caches, so
                // an uncached image fails to load.
                imgCreator.networkPolicy(NetworkPolicy.OFFLINE) // this wont bring from network
            }
            if (imgURL.startsWith("file_")) {
                // Skip Picasso's memory cache for local files.
                imgCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
            }

            // Picasso holds Target objects weakly, so the target is held in mLoadTarget until the
            // load ends.
            imgCreator.into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // Identity check: a result for a target that a later show has replaced is
                    // ignored.
                    if (mLoadTarget !== this) return
                    mIvOriginalImageSrc.setImageBitmap(bitmap)
                    mLoadedBitmap = bitmap
                }

                // On failure mLoadedBitmap stays null, so Use Original reports false.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }.also { mLoadTarget = it })
        }
    }

    /**
     * Hiding keeps the listener and the loaded bitmap until the next show.
     */
    fun hide() {
        visibility = View.GONE
    }
}
