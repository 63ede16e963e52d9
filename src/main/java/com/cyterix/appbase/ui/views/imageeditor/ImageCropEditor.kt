/*
 * Shows a crop overlay: loads an image through Picasso, lets the user crop and rotate it in a
 * CropImageView, and writes the result through ImageEditorFileHelper. show must run first, because
 * it stores the folder name, image URL and completion listener that saving, backup and the
 * original-image button all read. A freshly loaded bitmap is backed up under that folder and URL
 * before it is displayed. When the helper reports that saving has finished, the result is moved to
 * the main thread, passed to the listener, and the view is hidden.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.slider.Slider
import com.isseiaoki.simplecropview.CropImageView
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Inflates its own layout in init, so it can be declared in XML with attributes like any
 * ConstraintLayout.
 */
class ImageCropEditor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Receives the save result and the saved file; it is replaced on every show call.
     */
    private var mImageEditorCropCompleteListener: ((Boolean, File) -> Unit)? = null

    private lateinit var mProgressLayout: View

    private var mFolderName: String? = null

    private var mImageURL: String? = null

    private lateinit var mCropImageSrc: CropImageView

    private var mLoadTarget: Target? = null

    init {
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_image_editor_crop, this, true)
        mProgressLayout = findViewById(R.id.progressLayoutCrop)
        mCropImageSrc = findViewById(R.id.ivCropImageSrc)

        setUp()
        initListener()
    }

    /**
     * Resets the crop mode to FREE with a 0.75 frame scale each time, so a circle mode or the 0.5
     * scale from an earlier session does not carry over.
     */
    fun show(_imgURL: String, folderName: String, _imageEditorCropCompleteListener: (Boolean, File) -> Unit) {
        Logger.d(TAG, "Image Editor : folder name = $folderName, img url = $_imgURL")
        this.visibility = View.VISIBLE
        mCropImageSrc.cropMode = CropImageView.CropMode.FREE
        mCropImageSrc.setInitialFrameScale(0.75f)
        this.mImageEditorCropCompleteListener = _imageEditorCropCompleteListener
        UiUtils.slideVerticalAnimation(this, true)
        mFolderName = folderName
        mImageURL = _imgURL

        displayImage(_imgURL)
        showOriginalImgButtonIfExists()
    }

    private fun showOriginalImgButtonIfExists() {
        // A backup is looked up only when both folder and URL are set; otherwise the button stays
        // hidden.
        val backupFile = if (!mFolderName.isNullOrEmpty() && !mImageURL.isNullOrEmpty()) {
            ImageEditorFileHelper.getBackUpFile(context, mFolderName!!, mImageURL!!)
        } else {
            null
        }
        val isBackupExist = backupFile?.exists() == true
        findViewById<MButton>(R.id.btnShowOriginalCrop).isVisible = isBackupExist
    }

    private fun setUp() {
        // Range is set in code, so the layout's own slider bounds are overridden.
        findViewById<Slider>(R.id.seekBarRotation).valueFrom = 0F
        findViewById<Slider>(R.id.seekBarRotation).valueTo = 360F

        mCropImageSrc.cropMode = CropImageView.CropMode.FREE
        mCropImageSrc.setInitialFrameScale(0.75f)
    }

    private fun initListener() {
        findViewById<Slider>(R.id.seekBarRotation).addOnChangeListener { _, value, fromUser ->
            if (fromUser) Logger.d("rotation_degree", "degree $value")
        }
        findViewById<MButton>(R.id.btnSaveCropImage).setOnClickListener {
            saveImage()
        }
        findViewById<ImageButton>(R.id.btnCloseCrop).setOnClickListener {
            hide()
        }
        findViewById<MButton>(R.id.btnShowOriginalCrop).setOnClickListener {
            // Without both values no backup path can be built, so the tap is ignored.
            if (mImageURL.isNullOrEmpty() || mFolderName.isNullOrEmpty()) return@setOnClickListener
            val origURL = ImageEditorFileHelper.getBackUpFileIfExists(context, mFolderName!!, mImageURL!!)
            // The path gets the same "file_" prefix that loadBitmap checks for local files.
            findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreenCrop).show("file_$origURL") { isSuccess, bitmap ->
                onUseOriginalImage(isSuccess, bitmap)
            }
        }
        findViewById<ImageButton>(R.id.btnCropRotate).setOnClickListener {
            mCropImageSrc.rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
        }
        findViewById<ImageButton>(R.id.btnCropShapeOval).setOnClickListener {
            mCropImageSrc.cropMode = CropImageView.CropMode.CIRCLE
        }

        findViewById<ImageButton>(R.id.btnCropShapeRect).setOnClickListener {
            mCropImageSrc.cropMode = CropImageView.CropMode.FREE
            // The rectangle button starts from a smaller frame than the 0.75 used by show.
            mCropImageSrc.setInitialFrameScale(0.5f)
        }
    }

    /**
     * The crop source is replaced only on success, but the overlay is hidden either way.
     */
    internal fun onUseOriginalImage(isSuccess: Boolean, bitmap: Bitmap?) {
        if (isSuccess && bitmap != null) {
            setBitmapSrc(bitmap)
        }
        findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreenCrop).hide()
    }

    private fun saveImage() {
        val croppedBitmap = mCropImageSrc.croppedBitmap
        // When no cropped bitmap is available or folder or URL is missing, saving does nothing and
        // no progress is shown.
        if (croppedBitmap == null || mFolderName.isNullOrEmpty() || mImageURL.isNullOrEmpty()) return
        mProgressLayout.visibility = View.VISIBLE
        Logger.d(TAG, "Editor : Before Save")
        // The progress overlay stays up until onSaveComplete hides the whole view.
        ImageEditorFileHelper.saveEditedImage(context, croppedBitmap, mFolderName!!, mImageURL!!,
                ::onSaveComplete)
    }

    private fun onSaveComplete(isSuccess: Boolean, savedFile: File) {
        Logger.d(TAG, "Editor : On save complete, isSuccess $isSuccess, saved file = $savedFile")
        // The helper's callback can arrive off the main thread, and the listener and view changes
        // must run on it.
        GlobalScope.launch(Dispatchers.Main) {
            mImageEditorCropCompleteListener?.invoke(isSuccess, savedFile)
            hide()
        }
    }

    private fun displayImage(_imgURL: String) {
        loadBitmap(_imgURL) { isSuccess, bitmap ->
            if (isSuccess && bitmap != null) {
                // The backup is keyed by the unformatted _imgURL, which matches the key that
                // showOriginalImgButtonIfExists and the original button use.
                if (!mFolderName.isNullOrEmpty()) {
                    ImageEditorFileHelper.backUpBitmap(context, bitmap, mFolderName!!, _imgURL)
                }
                setBitmapSrc(bitmap)
            }
        }
    }

    private fun loadBitmap(_imgURL: String, onBitmapLoadCompleteCallback: (Boolean, Bitmap?) -> Unit) {
        val context = this.context.applicationContext
        val imgPath = FileUtils.getFormattedImagePath(context, _imgURL)

        // If the formatted path is null or empty, nothing loads and the callback is never invoked.
        if (!imgPath.isNullOrEmpty()) {
            val builder = AppImageUtils.getPicassoReqCreator(imgPath, shouldCropImage = false)
            if (imgPath.startsWith("http", ignoreCase = true)) {
                // Remote images are served only from Picasso's caches, and no network request is
                // made.
                builder.networkPolicy(NetworkPolicy.OFFLINE)
            }

            if (_imgURL.startsWith("file_")) {
                // Local files skip the memory cache, so a file rewritten under the same path is
                // read again rather than taken from memory.
                builder.memoryPolicy(MemoryPolicy.NO_CACHE)
            }

            // Picasso holds Target objects weakly, so the target is held in mLoadTarget until the
            // load finishes.
            builder.into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // A null bitmap is reported as a failure.
                    onBitmapLoadCompleteCallback(bitmap != null, bitmap)
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    Logger.e(TAG, "Image load failed ${e?.message}")
                    onBitmapLoadCompleteCallback(false, null)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }
            }.also { mLoadTarget = it })
        }
    }

    private fun setBitmapSrc(bitmap: Bitmap) {
        this.mCropImageSrc.setImageBitmap(bitmap)
    }

    /**
     * Returns true when the back press was consumed. It first closes the original-image overlay if
     * it is showing, otherwise it hides the editor. It returns false when the editor is not shown,
     * so the caller can handle the press.
     */
    fun onBackPress(): Boolean {
        if (this.isShown) {
            if (findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreenCrop).isShown) {
                findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreenCrop).hide()
                return true
            }
            hide()
            return true
        }
        return false
    }

    private fun hide() {
        // Clears the progress overlay so the next show does not open with it still visible.
        if (mProgressLayout.isShown) mProgressLayout.visibility = View.GONE
        this.visibility = View.GONE
    }

    companion object {
        private const val TAG = "ImageEditorCrop"
    }
}
