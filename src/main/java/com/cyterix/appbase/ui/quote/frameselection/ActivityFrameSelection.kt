/*
 * Shows a two-column grid of frames taken from the app config, with a "no image" entry first, each
 * previewing the image path passed in. Picking an entry returns its frame image and two spacing
 * rects, as comma-joined strings, through the activity result, and closes the screen. Callers
 * start it with start(), which uses startActivityForResult with REQ_CODE_FRAME_SELECT, and read
 * the EXTRA_* keys in onActivityResult.
 */
package com.cyterix.appbase.ui.quote.frameselection

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteFrameData
import com.cyterix.baseui.BaseActivity

class ActivityFrameSelection : BaseActivity() {

    private var imgPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window: Window = this.window
        // setSharedElementsUseOverlay exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setSharedElementsUseOverlay(false)
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend beyond the screen bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setContentView(R.layout.activity_frames_selection)

        // The path may be null when the caller passes none. It is handed unchanged to every grid
        // cell.
        imgPath = intent.getStringExtra(KEY_IMG_PATH)

        init()
        setAdapter()

        supportActionBar?.hide()
    }

    private fun init() {
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    private fun setAdapter() {
        // When the config has no frame list, the grid shows only the "no image" entry.
        val arrFrames = MApplication.getAppConfig(applicationContext).arrFrames
        val newArrFrames = ArrayList<QuoteFrameData>()
        arrFrames?.forEach {
            it.formatVariables()
            newArrFrames.add(it)
        }

        val initialFrameToDisplay = QuoteFrameData(NO_IMAGE_RES, null, null)

        // The placeholder must sit at index 0, because FramesAdapter treats POSITION_NO_IMAGE (0)
        // as the "no image" choice.
        newArrFrames.add(0, initialFrameToDisplay)
        val adapter = FramesAdapter(newArrFrames, imgPath) { selectedFrameData ->
            onFrameSelected(selectedFrameData)
        }
        findViewById<RecyclerView>(R.id.recyclerFrames).layoutManager = GridLayoutManager(applicationContext, 2)
        findViewById<RecyclerView>(R.id.recyclerFrames).adapter = adapter
    }

    /**
     * frameImg is null for the "no image" entry, so EXTRA_FRAME_IMG can be null.
     */
    private fun onFrameSelected(selectedFrameData: QuoteFrameData) {

        val data = Intent()
        data.putExtra(EXTRA_FRAME_IMG, selectedFrameData.frameImg)
        val rectFrameSpacing = selectedFrameData.rectFrameSpacing
        val rectImageSpacing = selectedFrameData.rectImageSpacing
        // Both rects are written in left,top,right,bottom order, for example "10,20,10,20".
        val rectFrameSpaceStr =
            "${rectFrameSpacing.left},${rectFrameSpacing.top},${rectFrameSpacing.right},${rectFrameSpacing.bottom}"
        val rectImageSpaceStr =
            "${rectImageSpacing.left},${rectImageSpacing.top},${rectImageSpacing.right},${rectImageSpacing.bottom}"
        data.putExtra(EXTRA_FRAME_SPACE, rectFrameSpaceStr)
        data.putExtra(EXTRA_FRAME_SRC_SPACE, rectImageSpaceStr)

        setResult(RESULT_OK, data)
        finish()
    }


    companion object {

        private const val KEY_IMG_PATH = "img.path"
        private const val NO_IMAGE_RES = "res_img_qt_edit_no_image"

        const val EXTRA_FRAME_IMG = "extra.frame.img"
        const val EXTRA_FRAME_SPACE = "extra.frame.space"
        const val EXTRA_FRAME_SRC_SPACE = "extra.frame.src.space"
        const val REQ_CODE_FRAME_SELECT = 355

        fun start(context: Activity, imgPath: String?) {
            val intent = Intent(context, ActivityFrameSelection::class.java)
            intent.putExtra(KEY_IMG_PATH, imgPath)
            context.startActivityForResult(intent, REQ_CODE_FRAME_SELECT)
        }

    }
}
