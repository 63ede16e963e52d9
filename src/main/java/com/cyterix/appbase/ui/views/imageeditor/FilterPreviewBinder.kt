/*
 * Builds one tappable preview row per photo filter and adds it to the given container. The filter
 * list is built once, when the object is constructed. Each call to bind shrinks the source bitmap
 * to one thumbnail and inflates a row for every filter. Each row shows that thumbnail with its
 * filter applied, plus a readable name. A tap on a row hands that row's PhotoFilter to the
 * listener.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.views.imageeditor.filters.FilterListener
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.utils.ImageUtils
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter

class FilterPreviewBinder(
    private val context: Context,
    private val mFilterPreviewContainer: LinearLayout,
    private val mFilterListener: FilterListener
) {

    /**
     * Holds the asset path and filter for each entry; setupFilters reads no other fields, so it
     * can run before displayConfig is set.
     */
    private val mPairList: List<Pair<String, PhotoFilter>> = setupFilters()
    private val displayConfig: DisplayConfig = DisplayConfig.getInstance(context.applicationContext)
    /**
     * Width and height use the same density value, so the thumbnail box is square.
     */
    private val bmpWidth: Int = displayConfig.getDensityValue(80f).toInt()
    private val bmpHeight: Int = displayConfig.getDensityValue(80f).toInt()

    /**
     * Rows are only appended, never cleared, so calling bind twice puts two full sets of rows in
     * the container.
     */
    fun bind(bitmap: Bitmap) {
        // A mutable copy of the input goes to the thumbnail step, so the caller's bitmap is not
        // handed on.
        val originalFilterPhotoView = bitmap.copy(bitmap.config, true)
        // One thumbnail is shared by every row; each PhotoEditorView sets its own filter effect on
        // it.
        val thumbnail = ImageUtils.getThumbNail(originalFilterPhotoView, bmpWidth, bmpHeight)
        for (pair in mPairList) {
            val filterView: View = LayoutInflater.from(context)
                .inflate(R.layout.row_filter_view, mFilterPreviewContainer, false)
            val imageFilterView: PhotoEditorView = filterView.findViewById(R.id.imgFilterViewPreview)
            val textViewName = filterView.findViewById<TextView>(R.id.txtFilterName)
            mFilterPreviewContainer.addView(filterView)
            imageFilterView.source.setImageBitmap(thumbnail)
            imageFilterView.setFilterEffect(pair.second)
            // Makes enum names readable, for example GRAY_SCALE becomes "GRAY SCALE".
            textViewName.text = pair.second.name.replace("_", " ")
            // The tag keeps the pair so the click handler can read it back from the clicked view;
            // the cast there is unchecked and relies on this assignment.
            filterView.tag = pair
            filterView.setOnClickListener {  v ->
                (v.tag as Pair<String, PhotoFilter>).let {
                    mFilterListener.onFilterSelected(it.second)
                }
            }
        }
    }

    /**
     * The order of these calls is the order the rows appear, starting with NONE; this class never
     * reads the path strings.
     */
    private fun setupFilters(): List<Pair<String, PhotoFilter>> {
        val mFilters: MutableList<Pair<String, PhotoFilter>> = ArrayList()
        mFilters.add(Pair("filters/original.jpg", PhotoFilter.NONE))
        mFilters.add(Pair("filters/auto_fix.png", PhotoFilter.AUTO_FIX))
        mFilters.add(Pair("filters/brightness.png", PhotoFilter.BRIGHTNESS))
        mFilters.add(Pair("filters/contrast.png", PhotoFilter.CONTRAST))
        mFilters.add(Pair("filters/documentary.png", PhotoFilter.DOCUMENTARY))
        mFilters.add(Pair("filters/dual_tone.png", PhotoFilter.DUE_TONE))
        mFilters.add(Pair("filters/fill_light.png", PhotoFilter.FILL_LIGHT))
        mFilters.add(Pair("filters/fish_eye.png", PhotoFilter.FISH_EYE))
        mFilters.add(Pair("filters/grain.png", PhotoFilter.GRAIN))
        mFilters.add(Pair("filters/gray_scale.png", PhotoFilter.GRAY_SCALE))
        mFilters.add(Pair("filters/lomish.png", PhotoFilter.LOMISH))
        mFilters.add(Pair("filters/negative.png", PhotoFilter.NEGATIVE))
        mFilters.add(Pair("filters/posterize.png", PhotoFilter.POSTERIZE))
        mFilters.add(Pair("filters/saturate.png", PhotoFilter.SATURATE))
        mFilters.add(Pair("filters/sepia.png", PhotoFilter.SEPIA))
        mFilters.add(Pair("filters/sharpen.png", PhotoFilter.SHARPEN))
        mFilters.add(Pair("filters/temprature.png", PhotoFilter.TEMPERATURE))
        mFilters.add(Pair("filters/tint.png", PhotoFilter.TINT))
        mFilters.add(Pair("filters/vignette.png", PhotoFilter.VIGNETTE))
        mFilters.add(Pair("filters/cross_process.png", PhotoFilter.CROSS_PROCESS))
        mFilters.add(Pair("filters/b_n_w.png", PhotoFilter.BLACK_WHITE))
        mFilters.add(Pair("filters/flip_horizental.png", PhotoFilter.FLIP_HORIZONTAL))
        mFilters.add(Pair("filters/flip_vertical.png", PhotoFilter.FLIP_VERTICAL))
        mFilters.add(Pair("filters/rotate.png", PhotoFilter.ROTATE))
        return mFilters
    }
}
