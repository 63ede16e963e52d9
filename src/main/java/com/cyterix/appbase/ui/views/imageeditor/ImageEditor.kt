/*
 * Shows a full-screen photo editor over the app: it loads an image through Picasso, backs up the
 * loaded bitmap, lets the user edit it with the PhotoEditor library and saves the result through
 * ImageEditorFileHelper. show() must run first, since it stores the folder name, image URL and
 * completion listener that the later steps read. Data flows from loadBitmap into the editor's
 * source view, then from saveAsBitmap through the file helper into onSaveComplete. A separate
 * ImageEditorOriginalImage screen can bring back the backed-up original, and images picked through
 * onActivityResult are added on top as overlays.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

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

import ja.burhanrashid52.photoeditor.OnSaveBitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageEditor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var mPhotoEditor: PhotoEditor
    private lateinit var mPhotoEditorView: PhotoEditorView
    private lateinit var imageEditorToolsActionHandler: ImageEditorToolsActionHandler
    private lateinit var mProgressLayout: View

    /**
     * Set by show and read by the backup, original-image and save paths, each of which does
     * nothing while this or mFolderName is null or empty.
     */
    private var mImageURL: String? = null
    /**
     * Receives (false, null) when the close button is pressed, or the result of a save, after
     * which the editor hides.
     */
    private var mImageEditorCompleteListener: ((isSuccess : Boolean, savedFile : File?) -> Unit)? = null
    private var mFolderName : String? = null
    private var mLoadTarget: Target? = null

    companion object {
        private const val TAG = "ImageEditor"
        /**
         * Matched in onActivityResult to read the picked image's path from the result Intent.
         */
        const val REQ_CODE_IMAGE_EDITOR_GALLERY = 7109
    }

    init {
        // Inflating with attachToRoot true places the layout inside this view, so the findViewById
        // lookups below and in the listeners search this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_image_editor, this, true)
        mPhotoEditorView = view.findViewById(R.id.photoEditorView)
        mProgressLayout = view.findViewById(R.id.progressLayout)

        mPhotoEditor = PhotoEditor.Builder(context, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build()

        // The cast requires the view's context to be a FragmentActivity; any other context throws
        // here during inflation.
        imageEditorToolsActionHandler = ImageEditorToolsActionHandler((context as FragmentActivity),
            mPhotoEditor, mPhotoEditorView,
            view.findViewById(R.id.imageEditorTools))

        setUp()
        initListener()
    }


    private fun setUp() {

    }

    /**
     * Stores the listener, folder and URL before any loading starts, because the load callback and
     * the button check read those fields.
     */
    fun show(_imgURL: String, folderName: String, imageEditorCompleteListener: (Boolean, File?) -> Unit) {

        Logger.d(TAG, "Image Editor : folder name = $folderName, img url = $_imgURL")

        visibility = View.VISIBLE

        UiUtils.slideVerticalAnimation(this, animationListener = null)

        mImageEditorCompleteListener = imageEditorCompleteListener
        mFolderName = folderName
        mImageURL = _imgURL

        // The tools handler is reset before the new image loads, so nothing chosen in the previous
        // session is carried over.
        imageEditorToolsActionHandler.reInit()
        displayImage(_imgURL)
        showOriginalImgButtonIfExists()
    }

    private fun showOriginalImgButtonIfExists() {
        // The backup path depends on both folder and URL, so with either missing the button is
        // hidden without touching the file system.
        val isExist = if (mFolderName.isNullOrEmpty() || mImageURL.isNullOrEmpty()) false
        else ImageEditorFileHelper.getBackUpFile(context, mFolderName!!, mImageURL!!).exists()

        findViewById<MButton>(R.id.btnShowOriginal).visibility =
                if (isExist) View.VISIBLE else View.GONE

    }

    private fun initListener() {
        findViewById<MButton>(R.id.btnSaveImage).setOnClickListener { saveImage() }

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            hide()
            mImageEditorCompleteListener?.invoke(false, null)
        }

        findViewById<MButton>(R.id.btnShowOriginal).setOnClickListener {
            if (!mImageURL.isNullOrEmpty() && !mFolderName.isNullOrEmpty()) {
                val backupFile = ImageEditorFileHelper.getBackUpFileIfExists(context, mFolderName!!, mImageURL!!)
                // The backup path gets a "file_" prefix; the same prefix makes loadBitmap skip
                // Picasso's memory cache, so a changed file is read again.
                findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreen).show(
                    "file_$backupFile") { isSuccess, bitmap ->
                    onUseOriginalImage(isSuccess, bitmap)
                }
            }
        }
    }

    /**
     * The original screen is hidden whether or not a bitmap came back, while the editor source
     * changes only on success.
     */
    internal fun onUseOriginalImage(isSuccess: Boolean, bitmap: Bitmap?) {
        if(isSuccess && bitmap != null) {
            setBitmapSrc(bitmap)
        }

        findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreen).hide()
    }


    private fun saveImage() {
        mProgressLayout.visibility = VISIBLE

        // The progress layout stays visible until onSaveComplete hides the whole editor.
        mPhotoEditor.saveAsBitmap(object : OnSaveBitmap {
            override fun onBitmapReady(saveBitmap: Bitmap?) {

                // Saving goes ahead only when a bitmap, folder and URL are all present.
                if(saveBitmap != null && !mFolderName.isNullOrEmpty() && !mImageURL.isNullOrEmpty()) {
                    Logger.d(TAG, "Editor : Before Save")
                    ImageEditorFileHelper.saveEditedImage(context,
                            saveBitmap, mFolderName!!, mImageURL!!) { isSuccess, savedFile ->
                        onSaveComplete(isSuccess, savedFile)
                    }
                }
            }

            // A failed save is logged and reported as unsuccessful with no file.
            override fun onFailure(e: Exception?) {
                Logger.e(TAG, "Editor : Save failed ${e?.message}")
                onSaveComplete(false, null)
            }
        })
    }

    internal fun onSaveComplete(isSuccess: Boolean, savedFile: File?) {
        Logger.d(TAG, "Editor : On save complete, isSuccess $isSuccess, saved file = $savedFile")

        // Both the listener call and hide() run on the main dispatcher, so the view changes happen
        // on the UI thread whatever thread the save callback used.
        GlobalScope.launch(Dispatchers.Main) {
            mImageEditorCompleteListener?.invoke(isSuccess, savedFile)
            hide()
        }
    }


    private fun displayImage(_imgURL: String) {
        loadBitmap(_imgURL) { isSuccess, bitmap ->
            if(bitmap != null) {
                // The loaded bitmap is backed up under the folder and the original URL, the same
                // key that getBackUpFile uses for the show-original button.
                if (!mFolderName.isNullOrEmpty()) {
                    ImageEditorFileHelper.backUpBitmap(context, bitmap, mFolderName!!, _imgURL)
                }

                setBitmapSrc(bitmap)
            }
        }
    }


    private fun loadBitmap(_imgURL: String,
                           onBitmapLoadCompleteCallback: (Boolean, Bitmap?) -> Unit) {

        // If the formatted path is null or empty, nothing is loaded and the callback is never
        // called.
        val formattedImagePath =
            FileUtils.getFormattedImagePath(context.applicationContext, _imgURL)

        if(!formattedImagePath.isNullOrEmpty()) {
            val picassoRequestCreator = AppImageUtils.getPicassoReqCreator(formattedImagePath,
                false)

            if(formattedImagePath.startsWith("http", true))
                picassoRequestCreator.networkPolicy(NetworkPolicy.OFFLINE)

            // This checks the raw argument, not the formatted path, so only callers that pass the
            // "file_" prefix bypass the memory cache.
            if(_imgURL.startsWith("file_"))
                picassoRequestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)


            // Picasso keeps targets weakly, so the target is held in mLoadTarget until its load ends.
            picassoRequestCreator.into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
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
        mPhotoEditorView.source.setImageBitmap(bitmap)
    }


    /**
     * Returns true only when the original-image screen was showing and has now been hidden; in
     * every other case it returns false.
     */
    fun onBackPress() : Boolean {
        if(findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreen).isShown) {
            findViewById<ImageEditorOriginalImage>(R.id.imageEditorOriginalScreen).hide()
            return true
        } else if(isShown) {
        }

        return false
    }

    /**
     * The progress layout is hidden first, so a later show() does not open with the spinner still
     * visible.
     */
    private fun hide() {
        if (mProgressLayout.isShown) {
            mProgressLayout.visibility = View.GONE
        }
        visibility = View.GONE
    }

    private fun hideVisibility() {
        visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if(requestCode == REQ_CODE_IMAGE_EDITOR_GALLERY) {
            // The picked image's path is read from the "selected.photo.id" extra; a missing or
            // empty value adds nothing.
            val imgPath = data.getStringExtra("selected.photo.id")

            if(!imgPath.isNullOrEmpty()) {
                addImage(imgPath)
            }
        }
    }

    /**
     * The bitmap goes through the same loadBitmap rules and is added as a PhotoEditor overlay
     * rather than replacing the source image.
     */
    private fun addImage(imgPath: String) {
        loadBitmap(imgPath) { isSuccess, bitmap ->
            if(bitmap != null) {
                mPhotoEditor.addImage(bitmap)
            }
        }
    }

}
