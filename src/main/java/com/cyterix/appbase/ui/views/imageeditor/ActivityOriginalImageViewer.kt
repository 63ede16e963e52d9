/*
 * Shows one image full-screen and lets the user either close it or choose to use it. The image
 * string arrives as an extra through start. The use button returns that same string with
 * RESULT_OK, which the caller reads with getOriginalImage, while the close button finishes with no
 * result.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.baseui.customviews.MButton
import com.cyterix.common.logging.Logger

class ActivityOriginalImageViewer : Activity() {

    companion object {
        private const val KEY_IMAGE_TO_DISPLAY = "image.to.display"
        const val RESULT_USE_ORIGINAL_IMG_URL = "image.original.url"
        const val REQ_CODE_ORIGINAL_IMAGE_ACTIVITY = 8920

        /**
         * reqCode defaults to REQ_CODE_ORIGINAL_IMAGE_ACTIVITY, so the caller's onActivityResult
         * must check whichever code it passed.
         */
        fun start(mContext: Activity, imgToDisplay: String, reqCode: Int = REQ_CODE_ORIGINAL_IMAGE_ACTIVITY) {
            val intent = Intent(mContext, ActivityOriginalImageViewer::class.java)
            intent.putExtra(KEY_IMAGE_TO_DISPLAY, imgToDisplay)
            mContext.startActivityForResult(intent, reqCode)
        }

        fun getOriginalImage(resultData: Intent?): String? =
            resultData?.getStringExtra(RESULT_USE_ORIGINAL_IMG_URL)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_original_image_viewer)

        init()
    }

    private fun init() {
        val imgToDisplay = intent.getStringExtra(KEY_IMAGE_TO_DISPLAY)
        Logger.d(
            "ActivityOriginalImageViewer",
            "Image to display = $imgToDisplay"
        )

        // With no image string, neither button gets a listener, so only system back leaves the
        // screen.
        if (imgToDisplay.isNullOrEmpty())
            return

        findViewById<FrameImageView>(R.id.ivOriginalImageSrc).displayImage(imgToDisplay, 0, false)
        findViewById<ImageButton>(R.id.btnCloseOriginalImage).setOnClickListener {
            finish()
        }

        findViewById<MButton>(R.id.btnUseOriginal).setOnClickListener {
            // A fresh intent carries back exactly the string that was displayed.
            val intent = Intent()
            intent.putExtra(RESULT_USE_ORIGINAL_IMG_URL, imgToDisplay)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


}
