/*
 * Hosts an ImageEditor view full-screen to edit one image and returns the saved File to the
 * caller. start passes the image string and folder name as extras, and onCreate and init hand them
 * to the view with a completion callback. On success the File goes back in the result intent,
 * which the caller reads with getSavedFileFromResult. Back presses and some results are offered to
 * the view first.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.cyterix.appbase.R
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils
import java.io.File

class ActivityImageEditor : BaseActivity() {

    private val TAG = "ActivityImageEditor"
    private lateinit var mImageEditorView: ImageEditor
    private var mFolderName: String? = null
    private var mImgUrl: String? = null

    companion object {
        private const val KEY_IMG_URL = "img.url"
        private const val KEY_FOLDER_NAME = "folder.name"
        private const val KEY_RESULT_SAVED_FILE_PATH = "res.saved.file"
        const val REQ_CODE_ACTIVITY_EDIT_IMAGE = 3360

        /**
         * Resolves the hosting Activity from the context so the result returns to it under
         * REQ_CODE_ACTIVITY_EDIT_IMAGE; if none resolves, nothing is started.
         */
        fun start(context: Context, imgUrl: String, folderName: String) {
            val activity = ViewUtils.getActivity(context)
            val intent = Intent(context, ActivityImageEditor::class.java)
            intent.putExtra(KEY_IMG_URL, imgUrl)
            intent.putExtra(KEY_FOLDER_NAME, folderName)
            activity?.startActivityForResult(intent, REQ_CODE_ACTIVITY_EDIT_IMAGE)
        }

        /**
         * The cast to a non-null File fails when the extra is absent, as in the result a failed
         * edit produces.
         */
        fun getSavedFileFromResult(data: Intent) = data.getSerializableExtra(KEY_RESULT_SAVED_FILE_PATH) as File
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window = window
        if (Build.VERSION.SDK_INT >= 21) {
            window.setSharedElementsUseOverlay(false)
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_image_editor)

        mImageEditorView = findViewById(R.id.imageEditorView)

        mFolderName = intent.getStringExtra(KEY_FOLDER_NAME)
        mImgUrl = intent.getStringExtra(KEY_IMG_URL)
        init()
        val supportActionBar = supportActionBar
        supportActionBar?.hide()
    }

    private fun init() {
        // If either extra is missing or empty, the editor is never shown and the completion
        // callback never runs.
        if (mImgUrl.isNullOrEmpty() || mFolderName.isNullOrEmpty())
            return

        mImageEditorView.show(
            mImgUrl!!,
            mFolderName!!
        ) { isSuccess: Boolean, fileSaved: File? ->
            onImageEditComplete(
                isSuccess,
                fileSaved
            )
        }
    }

    private fun onImageEditComplete(isSuccess: Boolean, fileSaved: File?) {
        Logger.d("ImageEditor", "EditToolsDisplay : image edit crop complete, isSuccess = $isSuccess")
        if (isSuccess) {
            val intent = Intent()
            intent.putExtra(KEY_RESULT_SAVED_FILE_PATH, fileSaved)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // No setResult is called here, so the caller receives RESULT_CANCELED with no data.
            finish()
        }
    }

    override fun onBackPressed() {
        // The view gets the back press first; true means it consumed it, so the activity stays
        // open.
        if (mImageEditorView.onBackPress())
            return
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // results for request code 7109 are handed on to the editor view
        if (resultCode == Activity.RESULT_OK && (requestCode == 7109)) {
            if (data != null) {
                mImageEditorView.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

}
