/*
 * Shows gallery images hosted in a ScreenAllImages view and returns the chosen photo's id and size
 * to the activity that started it. start opens it for a result, and the caller reads the reply
 * with getImageFromResult and getImageSizeResult. init attaches photoPickerListener to the view. A
 * picker request opens the image cropper, whose result comes back through onActivityResult and is
 * passed on to the view, and a chosen background sets the result and finishes the activity. Back
 * presses go first to the view's hideFullView.
 */
package com.cyterix.appbase.ui.quote.imageviewer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.utils.Utils
import com.cyterix.common.utils.NetworkUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import android.view.View

class GalleryActivity : BaseActivity() {

    companion object {
        const val KEY_RESULT_EXTRA_SELECTED_PHOTO_ID = "selected.photo.id"
        const val KEY_RESULT_EXTRA_SELECTED_PHOTO_WIDTH = "selected.photo.width"
        const val KEY_RESULT_EXTRA_SELECTED_PHOTO_HEIGHT = "selected.photo.height"

        /**
         * Default request code; a caller passing another code must check that same code when the
         * result arrives.
         */
        const val REQ_CODE_GALLERY_ACTIVITY = 406
        fun start(
            activity: Activity,

            requestCode: Int = REQ_CODE_GALLERY_ACTIVITY
        ) {
            val intent = Intent(activity, GalleryActivity::class.java)
            activity.startActivityForResult(
                intent,
                requestCode
            )
        }

        fun getImageFromResult(data: Intent?): String? {
            return data?.getStringExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_ID)
        }

        /**
         * With a null Intent both values are null; with an Intent lacking the extras both are 0.
         */
        fun getImageSizeResult(data: Intent?): Pair<Int?, Int?> {
            return Pair<Int?, Int?> (
                data?.getIntExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_WIDTH, 0),
                data?.getIntExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_HEIGHT, 0)
            )
        }
    }

    private var fullScreenAdHandler: FullScreenAdHandler? = null
    /**
     * Looked up by id on each access, so it only works after setContentView in onCreate.
     */
    private val photoEditor get() = findViewById<ScreenAllImages>(R.id.photoEditor)
    private val btnBack get() = findViewById<View>(R.id.btnBack)

    /**
     * Counts toward a full-screen ad only when AppAdsHelper allows ads and a handler exists;
     * otherwise nothing happens.
     */
    private fun increaseFullScreenCount(showIfReady: Boolean) {
        if (AppAdsHelper.adsAllowed(applicationContext)) {
            fullScreenAdHandler?.increaseCount(showIfReady)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        adInit()
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is passed to the view, including the cropper's.
        photoEditor.onActivityResult(requestCode, resultCode, data)
    }

    private val photoPickerListener = object : ScreenAllImages.ThemeBackgroundListener {
        override fun launchPhotoPicker() {
            launchCropper()
        }


        override fun onBackgroundImageChanged(photoID: String, imageData: GalleryImageData?) {
            loadBackgroundImage(photoID, imageData)
        }
    }

    private fun launchCropper() {
        // Starting the cropper from this activity makes its result arrive in onActivityResult
        // above.
        CropImage.activity(null)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityMenuIconColor(Color.CYAN)
            .start(this)
    }

    private fun loadBackgroundImage(photoID: String?, imageData: GalleryImageData?) {
        // A null or empty id finishes without calling setResult, so the caller gets the default
        // cancelled result.
        if (!photoID.isNullOrEmpty()) {
            val data = Intent()
            data.putExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_ID, photoID)
            data.putExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_ID, photoID)
            data.putExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_WIDTH, imageData?.imageWidth)
            data.putExtra(KEY_RESULT_EXTRA_SELECTED_PHOTO_HEIGHT, imageData?.imageHeight)
            setResult(Activity.RESULT_OK, data)
        }
        ActivityCompat.finishAfterTransition(this)
    }


    override fun onBackPressed() {
        // A true return means the view consumed the press, so the activity stays open.
        if (photoEditor.hideFullView()) {
            return
        }
        return super.onBackPressed()
    }

    private fun init() {
        photoEditor.show()
        photoEditor.themeBackgroundListener = photoPickerListener
        setTopMargins(btnBack)
        // Only warns; the screen still opens when offline.
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            Utils.showToast(applicationContext, R.string.question_edit_gallery_no_internet)
        }
    }

    private fun adInit() {

    }
}
